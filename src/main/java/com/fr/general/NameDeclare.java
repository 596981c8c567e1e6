package com.fr.general;

/**
 * A declare that names what it is about (a template, a resource).
 */
public abstract class NameDeclare extends LogDeclare {

	protected String name;

	public NameDeclare(String name) {
		this.name = name;
	}

	protected void appendContent(StringBuffer result) {
		appendName(result);
	}

	protected void appendName(StringBuffer result) {
		// E.g. name "a.cpt" gives "[Name : a.cpt]"; a null name gives "[Name : null]".
		result.append("[Name : ").append(name).append("]");
	}
}
