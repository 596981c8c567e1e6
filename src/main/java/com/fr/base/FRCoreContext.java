package com.fr.base;

import com.fr.stable.LicUtils;

/**
 * The core's registration: the bytes of the licence file of the current env.
 */
public class FRCoreContext {

	private FRCoreContext() {
	}

	/**
	 * The licence bytes, null when the env has no licence file (the product is unregistered).
	 */
	public static byte[] getBytes() {
		// Read through LicUtils on each call; nothing is kept here.
		return LicUtils.getBytes();
	}
}
