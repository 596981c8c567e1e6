/*
 * Builds database-specific SQL text for the monitoring reports that read the record tables, with
 * one enum constant per database family. Each constant carries an int code. parseDialectType or
 * parseTypeByDialect picks a constant, and callers then ask that constant for a query string. The
 * base methods emit unquoted identifiers. ORACLE overrides all six builders to double-quote
 * identifiers and to format dates with to_char and to_date, while SQL_SERVER overrides only three.
 * Column names come from the NTRecord constants, so renaming a column there changes every query
 * here.
 */
package com.fr.record;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.MSSQLDialect;
import com.fr.data.core.db.dialect.OracleDialect;

import static com.fr.record.NTRecord.IP_COLUMNNAME;
import static com.fr.record.NTRecord.LOGTIME_COLUMNNAME;
import static com.fr.record.NTRecord.TNAME_COLUMNNAME;
import static com.fr.record.NTRecord.TYPE_COLUMNNAME;
import static com.fr.record.NTRecord.USERNAME_COLUMNNAME;
import static com.fr.record.NTRecord.USERROLE_COLUMNNAME;

public enum DialectType {
	/**
	 * DEFAULT and MYSQL override nothing, so both produce the base queries and differ only in
	 * their type code.
	 */
	DEFAULT(0),
	MYSQL(1),
	/**
	 * Every identifier is wrapped in double quotes, which Oracle treats as case-sensitive, so the
	 * lowercase names from NTRecord must match the stored column and table names exactly.
	 */
	ORACLE(2) {
		@Override
		public String getReportNameMapTableData(String tableName) {
			StringBuffer sb = new StringBuffer();
			// The inner query yields one row per distinct template name and day, because to_char
			// keeps only YYYY-MM-DD. The outer query counts those rows per day, giving the number
			// of distinct names used on each day. No alias follows the derived table here, unlike
			// the SQL Server and base forms.
			sb.append("select count(a) as tempnum ,nlogtime from (SELECT distinct ")
					.append("\"").append(TNAME_COLUMNNAME).append("\"")
					.append(" as a,to_char(").append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(",")
					.append("'YYYY-MM-DD')").append(" as nlogtime ")
					.append("from ").append("\"").append(tableName).append("\"").append(")  group by nlogtime");
			return sb.toString();
		}
		@Override
		public String getReportUsageDetailTableData() {
			StringBuffer sb = new StringBuffer();
			// Day numbers are approximated as (year-1970)*365 + (month-1)*31 + day, for both
			// sysdate and the earliest logtime of each name. Their difference is UseDays, and that
			// difference divided by 31 picks CurrentState. Example: month 3 day 5 gives (3-1)*31+5
			// = 67 within its year and month 2 day 20 gives 51, so UseDays is 16.
			sb.append("select ")
					.append("\"").append(TNAME_COLUMNNAME).append("\"").append(", ")
					.append("MIN(").append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(") as MinTime , ")
					.append("case ((to_char(sysdate,'yyyy')-1970)*365 + (to_char(sysdate,'mm')-1)*31 + to_char(sysdate,'dd')-((to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'yyyy')-1970)*365 + (to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'mm')-1)*31 + to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'dd')))/31 ")
					.append("WHEN 0 THEN '").append("FS-Monitor-Model_Using").append("' ")
					.append("ELSE '").append("FS-Monitor-Model_Unused").append("' ")
					.append("END AS CurrentState, ")
					.append("((to_char(sysdate,'yyyy')-1970)*365 + (to_char(sysdate,'mm')-1)*31 + to_char(sysdate,'dd')-((to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'yyyy')-1970)*365 + (to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'mm')-1)*31 + to_char(MIN(")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append("),'dd'))) AS UseDays ")
					.append("from ").append("\"").append("fr_exerecord").append("\"").append(" ")
					.append("GROUP BY ").append("\"").append(TNAME_COLUMNNAME).append("\"")
					.append(" order by CurrentState asc,UseDays desc,MinTime asc,")
					.append("\"").append(TNAME_COLUMNNAME).append("\"").append(" asc");
			return sb.toString();
		}
		@Override
		public String getUserNameMapTableData() {
			StringBuffer sb = new StringBuffer();
			// Same shape as the report-name query, but it counts distinct user names per day in
			// fr_fsrecord.
			sb.append("select count(a) as usernum ,nlogtime from (SELECT distinct ")
					.append("\"").append(USERNAME_COLUMNNAME).append("\"")
					.append(" as a,to_char(").append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(",")
					.append("'YYYY-MM-DD')").append(" as nlogtime ")
					.append("FROM ").append("\"").append("fr_fsrecord").append("\"").append(")  group by nlogtime");
			return sb.toString();
		}
		@Override
		public String getFunctionProcessDBTableData() {
			StringBuffer sb = new StringBuffer();
			sb.append("select distinct ").append("\"").append("func").append("\"")
					.append(" from ").append("\"").append("fr_functionrecord").append("\"");
			return sb.toString();
		}

		@Override
		public String getReportOpDetailTableData(String tableName) {
			StringBuffer sb = new StringBuffer();
			// ${START_TIME} and ${END_TIME} stay as literal placeholders inside to_date calls with
			// the format YYYY-MM-DD HH24:MI:ss, and this method does not fill them in. The range
			// is half-open: logtime at or after the start and before the end.
			sb.append("select ")
					.append("\"").append(TNAME_COLUMNNAME).append("\"").append(", ")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(", ")
					.append("\"").append(IP_COLUMNNAME).append("\"").append(", ")
					.append("\"").append(TYPE_COLUMNNAME).append("\"").append(", ")
					.append("\"").append(USERROLE_COLUMNNAME).append("\"").append(", ")
					.append("\"").append(USERNAME_COLUMNNAME).append("\"").append(" ")
					.append("from ").append("\"").append(tableName).append("\"")
					.append(" where ").append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(" >= ")
					.append("to_date(")
					.append("'").append("${START_TIME}").append("'").append(",").append("'YYYY-MM-DD HH24:MI:ss')").append(" and ")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(" < ")
					.append("to_date(")
					.append("'").append("${END_TIME}").append("'").append(",").append("'YYYY-MM-DD HH24:MI:ss')");
			return sb.toString();
		}


		@Override
		public String getReportOpTimeMapTableData(String tableName) {
			StringBuffer sb = new StringBuffer();
			sb.append("select ")
					.append("\"").append(LOGTIME_COLUMNNAME).append("\"").append(" ")
					.append("from ").append("\"").append(tableName).append("\"");
			return sb.toString();
		}
	},
	/**
	 * Only the three builders below are overridden. getFunctionProcessDBTableData,
	 * getReportOpDetailTableData and getReportOpTimeMapTableData fall back to the base unquoted
	 * forms.
	 */
	SQL_SERVER(3) {
		@Override
		public String getReportNameMapTableData(String tableName) {
			StringBuffer sb = new StringBuffer();
			// Unlike the Oracle form, logtime is taken whole rather than cut to a day, so rows are
			// grouped by the full logtime value. The derived table carries the alias c because SQL
			// Server rejects an unnamed subquery in FROM.
			sb.append("select count(a) as tempnum ,nlogtime from (SELECT distinct ")
					.append(TNAME_COLUMNNAME)
					.append(" as a,")
					.append(LOGTIME_COLUMNNAME)
					.append(" as nlogtime ")
					.append("from ")
					.append(tableName)
					.append(") as c group by nlogtime");
			return sb.toString();
		}
		@Override
		public String getReportUsageDetailTableData() {
			StringBuffer sb = new StringBuffer();
			// year, month and day over getdate() return integers, so the /31 is integer division.
			// A UseDays of 16 gives 0 and takes the WHEN 0 branch, while 40 gives 1 and takes the
			// ELSE branch.
			sb.append("select ")
					.append(TNAME_COLUMNNAME)
					.append(", ")
					.append("MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append(") as MinTime , ")
					.append("case ((year(getdate())-1970)*365 + (month(getdate())-1)*31 + day(getdate())-((year(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append("))-1970)*365 + (month(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append("))-1)*31 + day(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append("))))/31 ")
					.append("WHEN 0 THEN '").append("FS-Monitor-Model_Using").append("' ")
					.append("ELSE '").append("FS-zMonitor-Model_Unused").append("' ")
					.append("END AS CurrentState, ")
					.append("((year(getdate())-1970)*365 + (month(getdate())-1)*31 + day(getdate())-((year(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append("))-1970)*365 + (month(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append("))-1)*31 + day(MIN(")
					.append(LOGTIME_COLUMNNAME)
					.append(")))) AS UseDays ")
					.append("from ").append("fr_exerecord").append(" ")
					.append("GROUP BY ").append(TNAME_COLUMNNAME)
					.append(" order by CurrentState asc,UseDays desc,MinTime asc,")
					.append(TNAME_COLUMNNAME).append(" asc");
			return sb.toString();
		}
		@Override
		public String getUserNameMapTableData() {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(a) as usernum ,nlogtime from (SELECT distinct ")
					.append(USERNAME_COLUMNNAME)
					.append(" as a,")
					.append(LOGTIME_COLUMNNAME)
					.append(" as nlogtime ")
					.append("FROM ").append("fr_fsrecord").append(") as c group by nlogtime");
			return sb.toString();
		}
	};

	/**
	 * Numeric code matched by parseDialectType; each constant has a distinct code from 0 to 3.
	 */
	private int type;

	DialectType(int type) {
		this.type = type;
	}

	/**
	 * Base form used by DEFAULT and MYSQL. It counts distinct template names per value of
	 * substr(logtime,0,10), with the derived table aliased c.
	 */
	public String getReportNameMapTableData(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select count(a) as tempnum ,nlogtime from (SELECT distinct ")
				.append(TNAME_COLUMNNAME)
				.append(" as a,substr(")
				.append(LOGTIME_COLUMNNAME)
				.append(",0,10) as nlogtime ")
				.append("from ")
				.append(tableName)
				.append(") as c group by nlogtime");
		return sb.toString();
	}
	/**
	 * Uses the same approximate day arithmetic, evaluated with now(). Rows sort by CurrentState,
	 * then by largest UseDays, then by earliest MinTime, then by name.
	 */
	public String getReportUsageDetailTableData(){
		StringBuffer sb=new StringBuffer();
		sb.append("select ")
				.append(TNAME_COLUMNNAME)
				.append(", ")
				.append("MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append(") as MinTime , ")
				.append("case ((year(now())-1970)*365 + (month(now())-1)*31 + day(now())-((year(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append("))-1970)*365 + (month(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append("))-1)*31 + day(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append("))))/31 ")
				.append("WHEN 0 THEN '").append("FS-Monitor-Model_Using").append("' ")
				.append("ELSE '").append("FS-Monitor-Model_Unused").append("' ")
				.append("END AS CurrentState, ")
				.append("((year(now())-1970)*365 + (month(now())-1)*31 + day(now())-((year(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append("))-1970)*365 + (month(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append("))-1)*31 + day(MIN(")
				.append(LOGTIME_COLUMNNAME)
				.append(")))) AS UseDays ")
				.append("from ").append("fr_exerecord").append(" ")
				.append("GROUP BY ").append(TNAME_COLUMNNAME)
				.append(" order by CurrentState asc,UseDays desc,MinTime asc,")
				.append(TNAME_COLUMNNAME).append(" asc");
		return sb.toString();
	}
	public String getUserNameMapTableData() {
		StringBuffer sb = new StringBuffer();
		sb.append("select count(a) as usernum ,nlogtime from (SELECT distinct ")
				.append(USERNAME_COLUMNNAME)
				.append(" as a,substr(")
				.append(LOGTIME_COLUMNNAME)
				.append(",0,10) as nlogtime ")
				.append("FROM ").append("fr_fsrecord").append(") as c group by nlogtime");
		return sb.toString();
	}
	public String getFunctionProcessDBTableData() {
		StringBuffer sb = new StringBuffer();
		sb.append("select distinct ").append("func")
				.append(" from ").append("fr_functionrecord");
		return sb.toString();
	}
	/**
	 * Compares logtime directly against the quoted '${START_TIME}' and '${END_TIME}' placeholders,
	 * with no date conversion; the range is half-open.
	 */
	public String getReportOpDetailTableData(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ")
				.append(TNAME_COLUMNNAME).append(", ")
				.append(LOGTIME_COLUMNNAME).append(", ")
				.append(IP_COLUMNNAME).append(", ")
				.append(TYPE_COLUMNNAME).append(", ")
				.append(USERROLE_COLUMNNAME).append(", ")
				.append(USERNAME_COLUMNNAME).append(" ")
				.append("from ").append(tableName)
				.append(" where ").append(LOGTIME_COLUMNNAME).append(" >= ").append("'${START_TIME}'")
				.append(" and ").append(LOGTIME_COLUMNNAME).append(" < ").append("'${END_TIME}'").append(" ");
		return sb.toString();
	}

	public String getReportOpTimeMapTableData(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ")
				.append(LOGTIME_COLUMNNAME).append(" ")
				.append("from ").append(tableName);
		return sb.toString();
	}

	public int getType() {
		return type;
	}

	/**
	 * Performs a linear scan of values(). An unknown code such as 7 yields DEFAULT rather than an
	 * exception, so a non-null constant is always returned.
	 */
	public static DialectType parseDialectType(int type) {
		for (DialectType dialectType : DialectType.values()) {
			if (dialectType.getType() == type) {
				return dialectType;
			}
		}
		return DialectType.DEFAULT;
	}

	/**
	 * Only Oracle and MSSQL dialects are recognized. Any other dialect, and also null because
	 * instanceof is false for null, maps to DEFAULT, so this method never returns MYSQL.
	 */
	public static DialectType parseTypeByDialect(Dialect dialect) {
		if (dialect instanceof OracleDialect) {
			return ORACLE;
		} else if (dialect instanceof MSSQLDialect) {
			return SQL_SERVER;
		} else {
			return DEFAULT;
		}
	}

}
