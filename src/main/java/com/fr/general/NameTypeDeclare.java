/*
 * Declaration that adds a parameter string and a record type to a named declaration, builds text
 * describing them, and collects SQL statements one per line.
 */
package com.fr.general;

/**
 * 带参数和类型信息的声明
 */
public abstract class NameTypeDeclare extends NameDeclare {

	protected DeclareRecordType type;
	protected String parameterString;
	
	/**
	 * Collects every SQL text appended for this declaration, one statement per line.
	 */
	protected StringBuilder sqlInfo = new StringBuilder();

	public NameTypeDeclare(String uuid, String parameterString, DeclareRecordType type) {
		super(uuid);

		this.parameterString = parameterString;
		this.type = type;
	}
	
	public void appendSqlInfo(String sqlText){
		if(sqlText==null){
			return;
		}
		// Newlines inside a statement become spaces, so each statement fills one line: "SELECT
		// a\nFROM t" is stored as "SELECT a FROM t\n"; null is ignored.
		sqlInfo.append(sqlText.replaceAll("\n", " ")).append("\n");
	}
	
	public String getSqlInfo(){
		return sqlInfo.toString();
	}


	@Override
	protected void appendContent(StringBuffer result) {
		// Order is the parent's content, then the parameter, then the type.
		super.appendContent(result);
		appendParameter(result);
		appendType(result);
	}

	protected void appendParameter(StringBuffer result) {
		result.append("[Parameter : {").append(parameterString).append("}]");
	}

	protected void appendType(StringBuffer result) {
		// Requires a non-null type; a trailing space follows the type part.
		result.append("[Type : ").append(type.getTypeString()).append("]");
		result.append(" ");
	}

	/**
	 * Builds the same parts but starts from appendName instead of the full parent content.
	 */
	public String getDeclareInfo(){
		StringBuffer result = new StringBuffer();
		appendName(result);
		appendParameter(result);
		appendType(result);
		return result.toString();
	}
}
