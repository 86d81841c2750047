package com.galdador.security.md5;

import org.apache.commons.codec.digest.DigestUtils;

/** MD5 摘要 (UTF-8 文字, 十六進位小寫輸出) */
public class MD5 {

    public MD5() {}

    public String encode(String s) throws Exception {
        return DigestUtils.md5Hex(s);
    }
}
