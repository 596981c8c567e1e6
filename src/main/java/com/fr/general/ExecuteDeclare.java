package com.fr.general;

/**
 * Declares the thread is running a template.
 */
public class ExecuteDeclare extends NameTypeDeclare {

	public ExecuteDeclare(String declare, String info, DeclareRecordType type) {
		super(declare, info, type);
	}

	public short getDeclareType() {
		// 0 marks a run; ExportDeclare uses 1.
		return 0;
	}
}
