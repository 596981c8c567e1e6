package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

/**
 * A logged error, a row of fr_errrecord.
 */
public class ErrorRecord implements Record {

    /**
     * The constructor is protected rather than private so that ScheduleRecord can extend this
     * class with its own instance and table.
     */
    private static final ErrorRecord INSTANCE = new ErrorRecord();

    protected ErrorRecord() {
    }

    public static ErrorRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_errrecord";
    }

    /**
     * @param tname   the template or operation the error belongs to
     * @param sinfo   the declare info
     * @param msg     the message
     * @param trace   the stack trace, or null
     */
    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logtime) {
        // The table comes from getTableName(), so a subclass that overrides it gets these same
        // columns in its own table.
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn("tname", Types.VARCHAR, tname);
        insert.addColumn("sinfo", Types.VARCHAR, sinfo);
        // The short is boxed for the TINYINT column.
        insert.addColumn("type", Types.TINYINT, new Short(type));
        insert.addColumn("msg", Types.VARCHAR, msg);
        // LONGVARCHAR, because a stack trace can run longer than the other text columns.
        insert.addColumn("trace", Types.LONGVARCHAR, trace);
        insert.addColumn("logtime", Types.TIMESTAMP, logtime);
        return insert;
    }
}
