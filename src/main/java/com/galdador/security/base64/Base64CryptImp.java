/*
 * Implements Crypt by passing each string unchanged to the package's Base64 encode and decode.
 */
package com.galdador.security.base64;

import com.galdador.security.Crypt;

public class Base64CryptImp extends Crypt {

    public String encrypt(String s) {
        return Base64.encode(s);
    }

    public String decrypt(String s) {
        return Base64.decode(s);
    }
}
