/*
 * Terminal types with display names; the isX predicates classify a constant by comparing its
 * display name, and parse maps a name back to its constant.
 */
package com.fr.stable.web;

/**
 * 终端定义
 */
public enum Device {
	iPhone("iPhone"),
	iPad("iPad"),
	androidPad("androidPad"),
    android("android"),
    windowsPhone("windows phone"),
	unknown("unknown"),
	PC("PC");

	private String name;

	Device(String name) {
		this.name = name;
	}

	/**
	 * return 终端类型的名字
	 * @return 终端类型
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 判断是否是移动端(手机、平板或未知终端)
	 * @return 如果是移动端返回true,PC返回false
	 */
	public boolean isMobile() {
		// True for every constant except PC.
		return "iPhone".equals(this.name)
				|| "iPad".equals(this.name)
				|| "android".equals(this.name)
				|| "unknown".equals(this.name)
				|| "androidPad".equals(this.name)
				|| "windows phone".equals(this.name);
	}

	/**
	 * 判断是否是安卓系列
	 * @return 如果是安卓系列返回true,非安卓系列(包括PC端)返回false
	 */
	public boolean isAndroid() {
		// unknown counts as Android here and also as a phone in isPhone, but not as a pad.
		return "android".equals(this.name)
				|| "unknown".equals(this.name)
				|| "androidPad".equals(this.name);
	}

	/**
	 * 判断是否是手机(安卓、iPhone、windows phone或未知终端)
	 * @return 如果是手机端返回true,PC或者其他返回false
	 * */
	public boolean isPhone() {
		return "android".equals(this.name)
				|| "unknown".equals(this.name)
				|| "iPhone".equals(this.name)
				|| "windows phone".equals(this.name);

	}

	/**
	 * 判断是否是安卓平板或者iPad
	 * @return true android pad or iPad
	 * */
	public boolean isPad() {
		return "iPad".equals(this.name) || "androidPad".equals(this.name);
	}

	public boolean isPC() {
		return "PC".equals(this.name);
	}

	/**
	 * 根据字符串名字返回对于的枚举类型
	 * @param name 终端名字
	 * @return 枚举
	 */
	public static Device parse(String name){
		Device[] values = Device.values();
		for(Device device : values){
			// Matches the display name ignoring case, so "windows phone" parses but "windowsPhone"
			// does not; a null or unmatched name falls through to PC.
			if(device.name.equalsIgnoreCase(name)){
				return device;
			}
		}
		return Device.PC;
	}

}
