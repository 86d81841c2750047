/*
 * Crypt whose encrypt delegates to one shared MD5 instance and returns null on failure; decrypt
 * always returns a fixed message.
 */
package com.galdador.security.md5;

import com.galdador.security.Crypt;

public class Md5CryptImp extends Crypt {

    private MD5 md5 = new MD5();

    public String encrypt(String s) {
        try {
            return md5.encode(s);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decrypt(String s) {
        return "MD5:can't decrypt!!";
    }
}
