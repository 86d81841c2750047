package com.galdador.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.galdador.util.BlowfishCipher;

public class CryptTest {

	@Test
	public void cryptInstancesRoundTrip() {
		for (String type : new String[] {"blowfish", "base64"}) {
			Crypt crypt = Crypt.getInstance(type);
			for (String text : new String[] {"中文密碼", "plain ASCII"}) {
				String secret = crypt.encrypt(text);
				assertFalse(text.equals(secret));
				assertEquals(text, crypt.decrypt(secret));
			}
		}
		assertEquals("5Lit5paH", Crypt.getInstance("base64").encrypt("中文"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", Crypt.getInstance("md5").encrypt("hello"));
		assertEquals("MD5:can't decrypt!!", Crypt.getInstance("md5").decrypt("x"));
		assertNull(Crypt.getInstance("rot13"));
	}

	@Test
	public void utilBlowfishCipherStringsAndFiles() throws Exception {
		String hex = BlowfishCipher.encryptString("帳號 user");
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals("帳號 user", BlowfishCipher.decryptString(hex));
		assertEquals(hex, com.galdador.security.blowfish.BlowfishCipher.encryptString("帳號 user"));

		File dir = new File("target/blowfish");
		FileUtils.deleteDirectory(dir);
		File plain = new File(dir, "db.conf");
		FileUtils.writeStringToFile(plain, "User=sa\n", "UTF-8");
		assertTrue(BlowfishCipher.encryptFile(plain.getPath()));
		File sealed = new File(dir, "db.conf.elt");
		assertFalse(plain.exists());
		assertTrue(sealed.exists());
		assertTrue(BlowfishCipher.decryptFile(sealed.getPath(), true));
		assertEquals("User=sa\n", FileUtils.readFileToString(plain, "UTF-8"));
		assertFalse(sealed.exists());
		String[] backups = dir.list((d, name) -> name.startsWith("db.conf.elt.bk."));
		assertEquals(1, backups.length);
	}
}
