/*
 * Extends the basic record insert with execution details from an ExecuteInfo: the parameter
 * string, execution time, SQL text and memory, plus the browser when the session map has one.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.ExecuteInfo;
import com.fr.stable.StringUtils;

import java.sql.Types;
import java.util.Map;

public abstract class NTTRecord extends NTRecord {
    public static final String TIME_COLUMNNAME = "time";
    public static final int TIME_COLUMNTYPE = Types.INTEGER;
    public static final String SQL_COLUMNNAME = "sql";
    public static final int SQL_COLUMNTYPE = Types.LONGVARCHAR;
    public static final String BROWSER_COLUMNNAME = "browser";
    public static final int BROWSER_COLUMNTYPE = Types.VARCHAR;
    public static final String MEMORY_COLUMNNAME = "memory";
    public static final int MEMORY_COLUMNTYPE = Types.NUMERIC;

    public NTTRecord() {
    }

    public Insert createInsert(String tname, short type, ExecuteInfo info) {
        Insert insert = super.createInsert(tname, type, info.getParameterMapString());
        // When the parent returns a null Insert for a blank tname, all extra columns are skipped
        // and null is returned.
        if (insert != null) {
            insert.addColumn(TIME_COLUMNNAME, TIME_COLUMNTYPE, new Long(info.getExecuteTime()));
            this.addSQLInfo(info, insert);
            insert.addColumn(MEMORY_COLUMNNAME, MEMORY_COLUMNTYPE, info.getMemory());
            Map map = this.getDurationParaMap();
            this.insertFromMapSource(map, BROWSER_COLUMNNAME, BROWSER_COLUMNTYPE, insert);
        }

        return insert;
    }

    private void addSQLInfo(ExecuteInfo info, Insert insert) {
        String sql = info.getSqlInfo();
        // SQL is cut to its first 10240 characters, counted in chars, unlike the byte limit
        // applied to param.
        if (StringUtils.getLength(sql) > MAX_SQL_SIZE) {
            sql = sql.substring(0, MAX_SQL_SIZE);
        }

        insert.addColumn(SQL_COLUMNNAME, SQL_COLUMNTYPE, sql);
    }
}
