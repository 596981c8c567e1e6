/*
 * Builds inserts for its table through one shared instance. The func text goes in a VARCHAR
 * column, and the time goes in NTRecord's logtime column.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * How often each function was used (JSON of function id to count), a row of fr_functionrecord.
 */
public class FunctionRecord implements Record {

    private static final FunctionRecord INSTANCE = new FunctionRecord();

    private FunctionRecord() {
    }

    public static FunctionRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_functionrecord";
    }

    /**
     * func is stored exactly as the caller formats it, with nothing here parsing or checking it. A
     * null logtime is passed to the insert unchanged.
     */
    public Insert createInsert(String func, Date logtime) {
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn("func", Types.VARCHAR, func);
        insert.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, logtime);
        return insert;
    }
}
