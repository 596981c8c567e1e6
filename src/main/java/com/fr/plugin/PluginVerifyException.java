package com.fr.plugin;

/**
 * Checked exception for a failed plugin verification. It carries only a message.
 */
public class PluginVerifyException extends Exception{

	/**
	 * 构造函数
	 * @param string 字符串
	 */
	public PluginVerifyException(String string) {
		super(string);
	}

}
