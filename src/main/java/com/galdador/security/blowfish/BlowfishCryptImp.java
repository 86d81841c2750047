/*
 * Adapts BlowfishCipher's hex-string methods to the Crypt interface, so a failed encryption or
 * decryption comes back as null instead of an exception.
 */
package com.galdador.security.blowfish;

import com.galdador.security.Crypt;

public class BlowfishCryptImp extends Crypt{

    /* (non-Javadoc)
     * @see com.galdador.security.Crypt#encrypt(java.lang.String)
     */
    public String encrypt(String s) {
        return BlowfishCipher.encryptString(s);
    }

    /* (non-Javadoc)
     * @see com.galdador.security.Crypt#decrypt(java.lang.String)
     */
    public String decrypt(String s) {
        return BlowfishCipher.decryptString(s);
    }
}
