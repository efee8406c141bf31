/*
 * Encrypts strings with AES in CBC mode and returns Base64 text. Both the key and the initial
 * vector are MD5 digests, which are 16 bytes long, giving AES-128 and the block-sized IV that CBC
 * needs. The IV text comes from the native library loaded in the static block, so the class cannot
 * be used until that library loads.
 */
package com.minobex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter {

	static {
		// Runs once, when the class is first initialized; if the library is missing, that
		// initialization fails.
		System.loadLibrary("dotnote");
	}
	
	private native static String GetIV4AES();
	
	private static byte[] md5(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input.getBytes("utf-8"));
        return md.digest();
    }

	/**
	 * Returns the 32 lowercase hex characters of the digest.
	 */
	public static String md5Hex(java.lang.String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return DateTimeUtils.toHex(md5(key));
	}

	/**
	 * Encrypt string with AES/CBC; the key is the MD5 of the given key,
	 * the IV the MD5 of the IV supplied by the native library.
	 * 
	 * @param key - key text, hashed with MD5
	 * @param value - string to encrypt
	 * @return Base64 text of the encrypted value, or "" on failure
	 */
	public static String encrypt(String key, String value) {
		try {
			String initialVector = GetIV4AES();
			
			// These IllegalArgumentException checks are not among the caught types, so blank
			// inputs throw instead of returning "".
			if (key == null || key.trim().length() == 0)
				throw new java.lang.IllegalArgumentException(
						"key has no content.");

			if (initialVector == null || initialVector.trim().length() == 0)
				throw new java.lang.IllegalArgumentException(
						"initialVector has no content.");

			if (value == null || value.trim().length() == 0)
				throw new java.lang.IllegalArgumentException(
						"value has no content.");

			byte[] keyBytes = StringEncrypter.md5(key);
			byte[] ivBytes = StringEncrypter.md5(initialVector);

			byte[] raw = value.getBytes("utf-8");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));

			byte[] data = cipher.doFinal(raw);
			// DEFAULT mode adds line terminators, including one at the end of the text.
			byte[] base64data = android.util.Base64.encode(data, android.util.Base64.DEFAULT);
			return new String(base64data, "utf-8");

		}
		catch (java.security.InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (java.security.InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		catch (javax.crypto.IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		catch (javax.crypto.BadPaddingException e) {
			e.printStackTrace();
		}
		catch (java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (javax.crypto.NoSuchPaddingException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught crypto or encoding exceptions.
		return "";
	}
}
