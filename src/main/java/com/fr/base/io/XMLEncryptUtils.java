/*
 * Keeps the current template encryption key and converts template text between plain XML and an
 * encrypted form marked by a leading XML_TAG. The key is loaded in the static initializer and
 * reloaded on every environment change; it comes from the license when the license has one, else
 * from an encoded key file in the environment's resources folder. Stream methods serve template
 * reading and IOFile.export, while the file methods rewrite .cpt and .frm files in place,
 * recursively across a folder. An empty key makes every encode and decode method return its input
 * untouched.
 */
package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DesUtils;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.LicUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class XMLEncryptUtils {

    public static final String XML_TAG = "<FREncrypted>";
	public static final String KEY_NAME = "encryption.key";
    /**
     * Replaced as a whole by readKey and setKEY; toString gives the key text, and the flag read
     * back through isMatchedInlic is true when no license key exists or the license key equals the
     * local file key.
     */
    private static XMLEncryptKey KEY;
    
	static {
		readKey();

		// Without this listener, switching environment would keep using the previous environment's
		// key.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

					public void envChanged() {
						readKey();
					}
		});
	}

	public static boolean isCptEncoded() {
		return StringUtils.isNotEmpty(KEY.toString());
	}

	/**
	 * 密码验证
	 * 
	 * @param password 编码后的密码
	 * @return 与当前密钥一致则返回true
	 */
	public static boolean checkVaild(String password) {
		// The supplied password is encoded, so it is decoded before comparison with the plain key
		// text.
		return ComparatorUtils.equals(CodeUtils.passwordDecode(password), KEY
				.toString());
	}

	/**
	 * Example: a license key equal to the file key gives a matched license key; a different file
	 * key still uses the license key, unmatched; no license key uses the file key, matched. Any
	 * failure falls back to the no-argument key.
	 */
	private static void readKey() {
		try {
			String licKey = readKeyFromLic();
			String bigKey = readKeyFromLocal();

			if (StringUtils.isEmpty(licKey)) {
				KEY = new XMLEncryptKey(bigKey, true);
				return;
			}

			boolean equals = ComparatorUtils.equals(licKey, bigKey);

			KEY = new XMLEncryptKey(licKey, equals);
		} catch (Exception e) {
			KEY = new XMLEncryptKey();
		}
	}

	/**
	 * A missing key file yields an empty string, which means no encryption.
	 */
	private static String readKeyFromLocal() throws Exception {
		InputStream in = FRContext.getCurrentEnv().readBean(KEY_NAME,
				"resources");

		if (in == null) {
			return "";
		}

		return CodeUtils.passwordDecode(readStreamAsString(in));
	}

	private static String readKeyFromLic() throws Exception {
		return LicUtils.getItemFromLic("KEY");
	}

	public static void setKEY(String key) {
		// The in-memory key changes first, so a failure while writing or deleting the file below
		// is ignored and the new key still applies for this run.
		KEY = new XMLEncryptKey(key, true);
		try {
			Env env = FRContext.getCurrentEnv();

			// An empty key removes the stored file rather than writing an empty one.
			if (StringUtils.isEmpty(key)) {
				StableUtils.deleteFile(new File(StableUtils.pathJoin(env
						.getPath(), "resources", KEY_NAME)));
			} else {
				OutputStream out = env.writeBean(KEY_NAME, "resources");

				writeToOutputStream(CodeUtils.passwordEncode(key), out);
			}
		} catch (Exception e) {
			// do nothing.
		}
	}

	public static String getKEY() {
		return KEY.toString();
	}

	/**
	 * 获取报表文件目录
	 * 
	 * @return 报表文件目录
	 */
	public static File getReportletFolder() {
		Env env = FRContext.getCurrentEnv();
		return new File(StableUtils.pathJoin(env.getPath(), "reportlets"));
	}

	/**
	 * 报表文件加密
	 * 
	 * @param file
	 *            当前目录
	 */
	public static void encodeAllFile(File file) {

		// listFiles returns null when the path is not a readable directory, which also ends the
		// recursion.
		File[] currentFiles = file.listFiles();
		if (currentFiles == null) {
			return;
		}
		for (int i = 0; i < currentFiles.length; i++) {

			if (currentFiles[i].isDirectory()) {

				encodeAllFile(currentFiles[i]);

			} else if (currentFiles[i].getName().endsWith(".cpt")
					|| currentFiles[i].getName().endsWith(".frm")) {
				encodeSingleFile(currentFiles[i]);
			}
		}
	}

	/**
	 * 报表文件解密
	 * 
	 * @param file
	 *            当前目录
	 */
	public static void decodeAllFile(File file) {

		File[] currentFiles = file.listFiles();
		if (currentFiles == null) {
			return;
		}
		for (int i = 0; i < currentFiles.length; i++) {

			if (currentFiles[i].isDirectory()) {

				decodeAllFile(currentFiles[i]);

			} else if (currentFiles[i].getName().endsWith(".cpt")
					|| currentFiles[i].getName().endsWith(".frm")) {
				decodeSingleFile(currentFiles[i]);
			}

		}

	}
	
	/**
	 * 对单个xml解密
	 * @param file 单拿出来的xml
	 */
	public static void decodeSingleFile(File file) {

		String content = readFileAsString(file);

		// 只有已加密且有密钥时才解密
		if (content.indexOf(XML_TAG) == -1 || StringUtils.isEmpty(KEY.toString())) {
			return;
		}

		// Every XML_TAG occurrence is stripped before the rest is decrypted with the key, and the
		// file is overwritten with the plain text.
		String decString = DesUtils.getDecString(content.replaceAll(XML_TAG, ""), KEY.toString());

		writeToFile(decString, file);
	}

	/**
	 * 解密流
	 * @param stream 输入流
	 * @return 解密后的流
	 */
	public static InputStream decodeInputStream(InputStream stream) {

		try {

			if (StringUtils.isEmpty(KEY.toString())) {
				return stream;
			}
			
			// The input is consumed here, so each later branch returns a new stream built from the
			// content as UTF-8.
			String content = readStreamAsString(stream);

			// Untagged content passes through only with a matched key; with an unmatched key,
			// untagged content is still sent to decryption.
			if (content.indexOf(XML_TAG) == -1 && KEY.isMatchedInlic()) {
				return new ByteArrayInputStream(content.getBytes("UTF-8"));
			}

			String decString = DesUtils.getDecString(content.replaceAll(XML_TAG, ""), KEY.toString());

			return new ByteArrayInputStream(decString.getBytes("UTF-8"));
		} catch (Exception e) {

			FRContext.getLogger().error(Inter.getLocText("FR-Engine_ECP_decode_failed") + e.getMessage());
		}

		return stream;
	}


	/**
	 * 加密流
	 * @param stream 输入流
	 * @return 加密后的流
	 */
	public static InputStream encodeInputStream(InputStream stream) {

		try {

			if (StringUtils.isEmpty(KEY.toString())) {
				return stream;
			}

			String content = readStreamAsString(stream);

			// Tagged content is not encrypted twice, and an unmatched key leaves content plain.
			if (content.indexOf(XML_TAG) != -1 || !KEY.isMatchedInlic()) {
				return new ByteArrayInputStream(content.getBytes("UTF-8"));
			}

			String encString = XML_TAG + DesUtils.getEncString(content, KEY.toString());

			return new ByteArrayInputStream(encString.getBytes("UTF-8"));
		} catch (Exception e) {

			FRContext.getLogger().error(Inter.getLocText("FR-Engine_ECP_encode_failed") + e.getMessage());
		}
		return stream;
	}

	/**
	 * 对单个xml加密
	 * @param file 目录下的单个文件
	 */
	public static void encodeSingleFile(File file) {

		String content = readFileAsString(file);

		if (content.indexOf(XML_TAG) != -1) {
			return; // 如果已加密过就不加密
		}

		if (StringUtils.isEmpty(KEY.toString())) {
			return;
		}

		// The XML_TAG prefix is what lets the decode methods tell encrypted content from plain
		// content.
		String encString = XML_TAG + DesUtils.getEncString(content, KEY.toString());

		writeToFile(encString, file);
	}

	/**
	 * The caller's stream is closed even when writing fails; IO errors are logged, not thrown.
	 */
	private static void writeToOutputStream(String content, OutputStream out) {
		try {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					out, "UTF-8"));

			writer.write(content);

			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage());
		} finally {
			try {
				out.close();
			} catch (IOException ioe) {

			}
		}
	}

	private static void writeToFile(String content, File file) {

		try {
			writeToOutputStream(content, new FileOutputStream(file));
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * A missing file is logged and read as an empty string.
	 */
	private static String readFileAsString(File file) {
		try {
			return readStreamAsString(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			FRContext.getLogger().error(e.getMessage());
			return "";
		}
	}

	/**
	 * Reads as UTF-8, the same charset the encode and decode methods use for the bytes they
	 * produce.
	 */
	private static String readStreamAsString(InputStream inputStream) {

		try {
			return Utils.inputStream2String(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

}
