package com.fr.general;

/**
 * Declares the thread is handling a web write (submit) request of a url.
 */
public class WebWriteDeclare extends NameTypeDeclare {

	public WebWriteDeclare(String url, String parameterString, DeclareRecordType type) {
		super(url, parameterString, type);
	}

	public short getDeclareType() {
		// Declare type 3, web write, as listed in LogDeclare.
		return 3;
	}
}
