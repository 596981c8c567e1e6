package com.fr.record;

import com.fr.data.core.db.dml.Insert;

import java.sql.Types;
import java.util.Date;

/**
 * A schedule or SAP run logged, a row of fr_schedulerecord: the columns of an error plus the
 * detail (the file or report set).
 */
public class ScheduleRecord extends ErrorRecord {

    /**
     * Separate from ErrorRecord's instance, so each of the two writes to its own table.
     */
    private static final ScheduleRecord INSTANCE = new ScheduleRecord();

    private ScheduleRecord() {
    }

    public static ScheduleRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_schedulerecord";
    }

    public Insert createInsert(String tname, short type, String sinfo, String msg, String trace, Date logtime,
                               String detailmsg) {
        // Because getTableName is overridden, the inherited method builds the error columns on
        // fr_schedulerecord; detailmsg is then added to them.
        Insert insert = createInsert(tname, type, sinfo, msg, trace, logtime);
        insert.addColumn("detailmsg", Types.VARCHAR, detailmsg);
        return insert;
    }
}
