/*
 * Converts text to and from Base64 through UTF-8 bytes, with the encoded form kept on one line.
 */
package com.galdador.security.base64;

import org.apache.commons.codec.binary.StringUtils;

/** Base64 編碼/解碼 (UTF-8, 不斷行) */
public class Base64 {

    public static String encode(String s) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(StringUtils.getBytesUtf8(s));
    }

    public static String decode(String s) {
        return StringUtils.newStringUtf8(org.apache.commons.codec.binary.Base64.decodeBase64(s));
    }
}
