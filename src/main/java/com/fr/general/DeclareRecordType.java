package com.fr.general;

/**
 * How a template was reached (page view, write, export...): the mark is stored in the type
 * column of the records, the string shows in log declares.
 */
public class DeclareRecordType {

	private short typeMark;
	private String typeString;

	/**
	 * There are no setters, so a type's mark and string stay as constructed.
	 */
	public DeclareRecordType(short typeMark, String typeString) {
		this.typeMark = typeMark;
		this.typeString = typeString;
	}

	public short getTypeMark() {
		return typeMark;
	}

	public String getTypeString() {
		return typeString;
	}
}
