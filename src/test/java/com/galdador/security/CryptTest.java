/*
 * Checks the Crypt factory and two Blowfish helpers through round trips. Each reversible cipher
 * must change a Chinese string and then restore it, md5 must refuse to decrypt, and an unknown
 * type yields null. Files are sealed and unsealed on disk under target/blowfish.
 */
package com.galdador.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.util.Base64Encoder;
import com.galdador.util.BlowfishCipher;

public class CryptTest {

	@Test
	public void cryptInstancesRoundTrip() {
		// Only these two types are expected to be reversible; md5 is checked on its own below
		// because its decrypt returns a fixed message.
		for (String type : new String[] {"blowfish", "base64"}) {
			Crypt crypt = Crypt.getInstance(type);
			String secret = crypt.encrypt("中文密碼");
			assertFalse("中文密碼".equals(secret));
			assertEquals("中文密碼", crypt.decrypt(secret));
		}
		assertEquals("MD5:can't decrypt!!", Crypt.getInstance("md5").decrypt("x"));
		assertNull(Crypt.getInstance("rot13"));
		// setSource replaces the constructor's "a", so the result must equal the encoding of "b".
		Base64Encoder encoder = new Base64Encoder("a");
		encoder.setSource("b");
		assertEquals(Base64Encoder.encodeString("b"), encoder.getResult());
		assertEquals("", Base64Encoder.encodeString(new byte[0]));
	}

	@Test
	public void utilBlowfishCipherStringsAndFiles() throws Exception {
		String hex = BlowfishCipher.encryptString("帳號 user");
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals("帳號 user", BlowfishCipher.decryptString(hex));
		// Both BlowfishCipher classes must give the same hex for the same text, so either one can
		// decrypt the other's output.
		assertEquals(hex, com.galdador.security.blowfish.BlowfishCipher.encryptString("帳號 user"));

		File dir = new File("target/blowfish");
		// Clearing the directory first keeps the backup count of one valid on repeated runs.
		FileUtils.deleteDirectory(dir);
		File plain = new File(dir, "db.conf");
		FileUtils.writeStringToFile(plain, "User=sa\n", "UTF-8");
		assertTrue(BlowfishCipher.encryptFile(plain.getPath()));
		File sealed = new File(dir, "db.conf.elt");
		assertFalse(plain.exists());
		assertTrue(sealed.exists());
		// After decryptFile with true, db.conf must be back, db.conf.elt gone, and exactly one
		// file named db.conf.elt.bk.* left.
		assertTrue(BlowfishCipher.decryptFile(sealed.getPath(), true));
		assertEquals("User=sa\n", FileUtils.readFileToString(plain, "UTF-8"));
		assertFalse(sealed.exists());
		String[] backups = dir.list((d, name) -> name.startsWith("db.conf.elt.bk."));
		assertEquals(1, backups.length);
	}
}
