/*
 * Pairs a name with any object; both are set once at construction and only read afterwards.
 */
package com.fr.general;

/**
 * An object with a name.
 */
public class NameObject {

	private String name;
	private Object object;

	public NameObject(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
