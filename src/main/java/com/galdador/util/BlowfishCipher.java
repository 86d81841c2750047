/*
 * Encrypts and decrypts whole files and hex strings with Blowfish, using a key read from the
 * key.dat resource next to this class. The file methods open streams and call the synchronized
 * encrypt or decrypt, which copies the data through a CipherInputStream. They then close the
 * streams and delete the source file. Both directions share one static encrypting Cipher and one
 * static decrypting Cipher, which are built together lazily on first use.
 */
package com.galdador.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class BlowfishCipher {

	private static Cipher encCipher = null, decCipher = null;
	private static String KEY_FILE = "key.dat";
	private static String ALGORITHM = "Blowfish";

	public static boolean encryptFile(String fname) throws Exception {
		File infile = new File(fname);
		File dir = infile.getParentFile();
		// The output sits beside the input with .elt appended, so notes.txt becomes notes.txt.elt;
		// a bare name has no parent and resolves against the working directory.
		File outfile = new File(dir, infile.getName() + ".elt");

		FileInputStream fis = new FileInputStream(infile);
		FileOutputStream fos = new FileOutputStream(outfile);

		try {
			encrypt(fis, fos);
		} finally {
			fis.close();
			fos.close();
		}

		// The source is deleted only after both streams are closed, and the method returns true
		// whatever the result of the delete.
		infile.delete();

		return true;
	}

	public static boolean decryptFile(String fname, boolean backup) throws Exception {
		File infile = new File(fname);
		File dir = infile.getParentFile();

		if (backup) {
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Pausing for a second after taking the timestamp gives a backup from a later call a
			// different second-resolution name.
			Thread.sleep(1000);
			File bk = new File(dir, infile.getName() + ".bk." + now);
			FileUtils.copyFile(infile, bk);
		}

		// 目的檔，去掉.elt的副檔名
		String outfile_name = infile.getName();
		if (outfile_name.endsWith(".elt")) {
			// Only the final .elt is removed, so data.txt.elt becomes data.txt, and a name without
			// .elt keeps its own name as the target.
			outfile_name = outfile_name.substring(0, outfile_name.lastIndexOf("."));
		}

		File outfile = new File(dir, outfile_name);
		// Decrypting into .tmp first matters when the target name equals the input name: the input
		// is read to the end and deleted before the target is written.
		File tmpfile = new File(dir, ".tmp");

		FileInputStream fis = new FileInputStream(infile);
		FileOutputStream fos = new FileOutputStream(tmpfile);

		try {
			decrypt(fis, fos);
		} finally {
			fis.close();
			fos.close();
		}

		infile.delete();
		FileUtils.copyFile(tmpfile, outfile);
		tmpfile.delete();

		return true;
	}

	public static synchronized void encrypt(FileInputStream fis, FileOutputStream fos) throws Exception {
		if (encCipher == null) {
			initCipher();
		}

		CipherInputStream cis = new CipherInputStream(fis, encCipher);
		// Data is read in 8-byte chunks, the Blowfish block size, and the loop ends when the
		// cipher stream returns -1; the caller owns and closes both streams.
		byte b[] = new byte[8];
		int i = cis.read(b);
		while (i != -1) {
			fos.write(b, 0, i);
			i = cis.read(b);
			System.out.println(i);
		}
	}

	public static synchronized void decrypt(FileInputStream fis, FileOutputStream fos) throws Exception {
		if (decCipher == null) {
			initCipher();
		}

		CipherInputStream cis = new CipherInputStream(fis, decCipher);
		byte b[] = new byte[8];
		int i = cis.read(b);
		while (i != -1) {
			fos.write(b, 0, i);
			i = cis.read(b);
		}
	}

	public static synchronized String encryptString(String s) throws Exception {
		// The text is turned into bytes with the platform default charset, so decryptString must
		// run under the same charset to restore it.
		byte text[] = s.getBytes();

		if (encCipher == null) {
			System.out.println("encCipher==null");
			initCipher();
		}
		byte ciphertext[] = encCipher.doFinal(text);

		return new String(Hex.encodeHex(ciphertext));
	}

	public static synchronized String decryptString(String s) throws Exception {
		byte ciphertext[] = Hex.decodeHex(s.toCharArray());

		if (decCipher == null) {
			initCipher();
		}
		byte text[] = decCipher.doFinal(ciphertext);

		return new String(text);
	}

	private static byte[] readKey() throws IOException {
		BufferedInputStream bis = new BufferedInputStream(BlowfishCipher.class.getResourceAsStream(KEY_FILE));
		byte key[] = IOUtils.toByteArray(bis);
		bis.close();
		return key;
	}

	private static void initCipher() throws Exception {
		byte key[] = readKey();
		SecretKey skey = new SecretKeySpec(key, ALGORITHM);
		encCipher = Cipher.getInstance(ALGORITHM);
		encCipher.init(Cipher.ENCRYPT_MODE, skey);

		decCipher = Cipher.getInstance(ALGORITHM);
		decCipher.init(Cipher.DECRYPT_MODE, skey);
	}

	/**
	 * Demonstrates a round trip of three sample strings through encryptString and decryptString.
	 */
	public static void main2(String args[]) throws Exception {
		String text[] = { "1.從’key.dat’檔中讀取加密時所需的key值。",
				"2.將所輸入之原始字串轉成byte array。",
				"3.透過Blowfish運算邏輯及key值，將原始字串之byte array加密。" };

		for (int i = 0; i < text.length; i++) {
			String ciphertext = encryptString(text[i]);

			String text2 = decryptString(ciphertext);
			System.out.println("Text2 = [" + text2 + "]");
			System.out.println();
		}
	}

	public static void main(String[] args) throws Exception {
		String pwd = "XUM000";

		String xx2 = BlowfishCipher.encryptString(pwd);
		System.out.println(xx2);

		xx2 = BlowfishCipher.decryptString(xx2);
		System.out.println(xx2);

		// File
		BlowfishCipher test = new BlowfishCipher();
		File infile = new File("C:\\from\\message.txt");
		File outfile = new File("C:\\to\\message.txt");
		File outfile2 = new File("C:\\to\\message2.txt");
		FileInputStream fis = new FileInputStream(infile);
		FileOutputStream fos = new FileOutputStream(outfile);
		FileInputStream fis2 = new FileInputStream(outfile);
		FileOutputStream fos2 = new FileOutputStream(outfile2);

		String s[] = { "C:\\from\\message.txt" };
		test.encrypt(fis, fos);
		System.out.println("encrypt success!");
		test.decrypt(fis2, fos2);
		System.out.println("decrypt success!");

	}
}
