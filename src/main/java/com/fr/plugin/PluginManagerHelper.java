/*
 * Decides whether a plugin may run by checking its license, turns encrypted license files into
 * PluginLicense objects, checks plugin jars against an MD5 key, and writes or encrypts text files.
 * checkLic first asks PluginLicenseManager whether the plugin is free. Otherwise it takes a
 * license (the first .lic file in a directory, or a given stream) through XMLLileDecrypt and
 * getPluginLicenseFromByteArray and hands the result to PluginLicenseManager.checkLic. With no
 * license it falls back to the manager's trial check. The I/O helpers log failures and return null
 * or false rather than throwing.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DesUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.xml.XMLTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PluginManagerHelper {
	private static final int CACHE_SIZE = 1024;
	private static final int DEFAULT_START = 0;
	private static final int SIGNUM = 1;
	private static final int HEX = 16;
	public static final String LOCAL_PLUGIN_INFO = "some.info";
	/**
	 * 验证插件
	 * @param plugin 插件
	 * @param file 文件
	 * @return 通过验证返回true，否则false
	 * @throws Exception 抛异常
	 */	
	public static boolean checkLic(Plugin plugin, File file)throws Exception {
		if (PluginLicenseManager.getInstance().isFree(plugin)){
			return true;
		}
		// Only the first file ending in ".lic", in the order listFiles returns them, is checked;
		// any others are ignored. A plain file or a directory without a .lic file goes to the
		// trial check.
		if(file.isDirectory() && file.listFiles() != null) {
			File[] files = file.listFiles();
			if(files != null) {
				for (File temp : files) {
					if(temp.getName().endsWith(".lic")) {
						return PluginLicenseManager.getInstance().checkLic(plugin, licDecrypt(plugin, temp));
					}
				}
			}
		}
		return PluginLicenseManager.getInstance().trial(plugin);
	}
	
	/**
	 * 验证插件
	 * @param plugin 插件
	 * @param stream 流
	 * @return 通过验证返回true，否则false
	 * @throws Exception 抛异常
	 */
	public static boolean checkLic(Plugin plugin, InputStream stream)throws Exception {
		if (PluginLicenseManager.getInstance().isFree(plugin)){
			return true;
		}
		// A null stream means no license was supplied, so the trial check decides.
		if(stream != null) {
			return PluginLicenseManager.getInstance().checkLic(plugin, licDecrypt(plugin, stream));
		} 
		return PluginLicenseManager.getInstance().trial(plugin);
	}

	public static PluginLicense licDecrypt(Plugin plugin, File file) {
		ByteArrayInputStream stream = XMLLileDecrypt(file);
		return getPluginLicenseFromByteArray(plugin, stream);
	}
	
	public static PluginLicense licDecrypt(Plugin plugin, InputStream stream) {
		ByteArrayInputStream insream = XMLLileDecrypt(stream);
		return getPluginLicenseFromByteArray(plugin, insream);
	}
	
	private static PluginLicense getPluginLicenseFromByteArray(Plugin plugin,
			ByteArrayInputStream insream) {
		// The existing license for this plugin id is returned, not the parsed one. The parsed
		// values are merged into it only when both carry the same plugin id; otherwise it comes
		// back unchanged. Parse errors are only logged, so newL then keeps whatever its
		// constructor set.
		PluginLicense oldL = PluginLicenseManager.getInstance().getPluginLicenseByID(plugin.getId());
		PluginLicense newL = new PluginLicense();
		try {
			XMLTools.readInputStreamXML(newL, insream);
		} catch(Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		if(ComparatorUtils.equals(oldL.getPluginID(), newL.getPluginID())){
			oldL.setPluginInfoFromXml(newL);
		}
		return oldL;
	}
	
	/**
	 * Reads the whole file as UTF-8 text and decodes it with DesUtils.decodeWithHex. The result is
	 * turned into bytes with the platform default charset. Any failure is logged and yields null.
	 */
	public static ByteArrayInputStream XMLLileDecrypt(File file) {
		FileInputStream in = null;
		ByteArrayInputStream stream = null;
		try {
			in = new FileInputStream(file);
			String temp = IOUtils.inputStream2String(in, "UTF-8");
			temp = DesUtils.decodeWithHex(temp);
			in.close();
			stream = new ByteArrayInputStream(temp.getBytes());
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} 
		return stream;
	}

	/**
	 * Same as the File version, but it closes the caller's stream once decoding succeeds.
	 */
	public static ByteArrayInputStream XMLLileDecrypt(InputStream in) {
		ByteArrayInputStream stream = null;
		try {
			String temp = IOUtils.inputStream2String(in, "UTF-8");
			temp = DesUtils.decodeWithHex(temp);
			in.close();
			stream = new ByteArrayInputStream(temp.getBytes());
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		} 
		return stream;
	}

	/**
	 * Encrypts the file in place. It closes the input before opening the output on the same file,
	 * because opening the output truncates the file. Returns false only on IOException.
	 */
	public static boolean fileEncrypt(File file) {
		FileOutputStream fo = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			String str = IOUtils.inputStream2String(fis, "UTF-8");
			str = DesUtils.encodeWithHex(str);
			fis.close();
			fo = new FileOutputStream(file);
			IOUtils.copyBinaryTo(new ByteArrayInputStream(str.getBytes("UTF-8")), fo);
			fo.close();
			return true;
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		} 
	}
	
	/**
	 * A null or non-directory argument fails at once. A directory whose listing cannot be read
	 * also fails.
	 */
	public static boolean checkMD5ForJar(Plugin plugin, File file)  {
		if(file == null || !file.isDirectory()) {
			return false;
		}
		File[] files = file.listFiles();
		if(files != null) {
			return findTargetJar(plugin, files);
		}
	    return false;
	}
	
	private static boolean findTargetJar(Plugin plugin, File[] files) {
		String md5Key;
		for (File temp : files) {
			// With no MD5 key set, the first file passes the check. An empty directory still
			// returns false, because the loop never runs.
			if((md5Key = plugin.getMd5Key()) == null){
				return true;
			}
			// Passes when any file ending in ".jar" has a digest equal to the key, compared as
			// uppercase hex text from getFileMD5.
			if(temp.getName().endsWith(".jar") && ComparatorUtils.equals(md5Key, getFileMD5(temp))) {
				return true;
			}
		}
		return false;
	}
	
	 /**
	  * Feeds the file into an MD5 digester in reads of up to 1024 bytes and returns the digest as
	  * uppercase hex. It returns null if the file cannot be read.
	  */
	 public static String getFileMD5(File file) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
	    try {
	    	byte[] buffer = new byte[CACHE_SIZE];
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			MessageDigest digester = MessageDigest.getInstance("MD5");
			int len = DEFAULT_START;
			while ((len = bis.read(buffer)) != -1) {
				digester.update(buffer, DEFAULT_START, len);
			}
			byte[] digest = digester.digest();
			bis.close();
			fis.close();
			// Signum 1 makes the digest a positive number. BigInteger.toString drops leading
			// zeros, so a digest whose first byte is 0x0A gives 31 hex characters, not 32.
			BigInteger bigInt = new BigInteger(SIGNUM, digest);
			return bigInt.toString(HEX).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} 
	    return null;
	 }

	/**
	 * Overwrites the file with the UTF-8 bytes of str. Returns true on success and false after
	 * logging any error.
	 */
	public static boolean writeToFile(String str, File file) {
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file);
			IOUtils.copyBinaryTo(new ByteArrayInputStream(str.getBytes("UTF-8")), fo);
			fo.close();
			return true;
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return false;
	}
}
