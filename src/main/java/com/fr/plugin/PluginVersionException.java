package com.fr.plugin;

/**
 * 插件的版本号不一致
 *
 */
public class PluginVersionException extends Exception{

	/**
	 * 构造函数
	 * @param string 字符串
	 */
	public PluginVersionException(String string) {
		// Only the message is kept. No cause or version values are stored.
		super(string);
	}

}
