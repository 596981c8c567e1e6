package com.fr.general;

/**
 * Declares the thread is writing a resource.
 */
public class ResourceWriteDeclare extends NameDeclare {

	public ResourceWriteDeclare(String declare) {
		super(declare);
	}

	public short getDeclareType() {
		// Declare type 5, resource write, as listed in LogDeclare.
		return 5;
	}
}
