package com.fr.general;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * DES encryption of text (UTF-8), reversible with the same key: with a caller's key as Base64
 * (encrypted templates), or with this project's own key as hex (plugin files).
 */
public class DesUtils {

	/**
	 * Changing this text changes the derived key, so hex written before can no longer be decoded.
	 */
	private static final String PROJECT_KEY = "com.fr.general.DesUtils/plugin-files";

	private DesUtils() {
	}

	public static String getEncString(String content, String key) {
		// PKCS5 pads to whole 8-byte blocks: 5 bytes of text give 8 encrypted bytes, 12 Base64
		// characters.
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8), key));
	}

	public static String getDecString(String encrypted, String key) {
		// Whitespace around the text is dropped; a wrong key or altered text usually fails in
		// crypt with IllegalArgumentException.
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted.trim()), key), StandardCharsets.UTF_8);
	}

	public static String encodeWithHex(String content) {
		byte[] bytes = crypt(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8), PROJECT_KEY);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Lower-case, two digits per byte; a negative byte prints its low 8 bits, so -1 gives
			// "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String decodeWithHex(String hex) {
		hex = hex.trim();
		// An odd length drops the last character; a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(crypt(Cipher.DECRYPT_MODE, bytes, PROJECT_KEY), StandardCharsets.UTF_8);
	}

	/**
	 * DES/ECB/PKCS5Padding with the first 8 bytes of the MD5 of the key as DES key.
	 */
	private static byte[] crypt(int mode, byte[] data, String key) {
		try {
			// MD5 gives 16 bytes and only the first 8 are kept, the length DES needs, so key text
			// of any length works.
			byte[] desKey = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(desKey, "DES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Checked crypto errors become unchecked for the callers.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
