package com.fr.base.io;

import com.fr.stable.StringUtils;

/**
 * The template encryption key, and whether it matches the key held by the licence.
 */
class XMLEncryptKey {

	private String key;
	private boolean matchedInlic;

	XMLEncryptKey() {
		this(StringUtils.EMPTY, false);
	}

	XMLEncryptKey(String key, boolean matchedInlic) {
		// A null key is kept as the empty string, so toString never returns null.
		this.key = key == null ? StringUtils.EMPTY : key;
		this.matchedInlic = matchedInlic;
	}

	public boolean isMatchedInlic() {
		return matchedInlic;
	}

	/**
	 * The text is the key itself.
	 */
	public String toString() {
		return key;
	}
}
