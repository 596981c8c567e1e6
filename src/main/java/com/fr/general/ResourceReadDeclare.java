package com.fr.general;

/**
 * Declares the thread is reading a resource.
 */
public class ResourceReadDeclare extends NameDeclare {

	public ResourceReadDeclare(String declare) {
		super(declare);
	}

	public short getDeclareType() {
		// Declare type 4, resource read, as listed in LogDeclare.
		return 4;
	}
}
