/*
 * Maps a method name to one of three shared Crypt instances, each created once when this class
 * initializes, so every caller asking for the same name gets the same object.
 */
package com.galdador.security;

import com.galdador.security.base64.Base64CryptImp;
import com.galdador.security.blowfish.BlowfishCryptImp;
import com.galdador.security.md5.Md5CryptImp;

public abstract class Crypt {

    private static Crypt blowfishCrypt = new BlowfishCryptImp();
    private static Crypt base64Crypt = new Base64CryptImp();
    private static Crypt md5Crypt = new Md5CryptImp();

    public final static String CRYPT_METHOD_BLOWFISH = "blowfish";
    public final static String CRYPT_METHOD_BASE64 = "base64";
    public final static String CRYPT_METHOD_MD5 = "md5";

    /**
     * Names match exactly and case-sensitively, so a null or unknown name such as "Blowfish" falls
     * through and returns null.
     */
    public static Crypt getInstance(String cryptType) {
        if (CRYPT_METHOD_BLOWFISH.equals(cryptType)) {
            return blowfishCrypt;
        } else if (CRYPT_METHOD_BASE64.equals(cryptType)) {
            return base64Crypt;
        } else if (CRYPT_METHOD_MD5.equals(cryptType)) {
            return md5Crypt;
        }
        return null;
    }

    public abstract String encrypt(String s);

    public abstract String decrypt(String s);
}
