package com.fr.general;

/**
 * Declares the thread is exporting a template.
 */
public class ExportDeclare extends NameTypeDeclare {

	public ExportDeclare(String declare, String info, DeclareRecordType type) {
		super(declare, info, type);
	}

	public short getDeclareType() {
		// 1 marks an export; ExecuteDeclare uses 0.
		return 1;
	}
}
