/*
 * Builds inserts that record platform logins in its table, through one shared instance. The user,
 * role and ip columns take their names and SQL types from NTRecord, so this row layout follows
 * that class.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.util.Date;

/**
 * A login to the platform, a row of fr_fsrecord.
 */
public class FSRecord implements Record {

    private static final FSRecord INSTANCE = new FSRecord();

    private FSRecord() {
    }

    public static FSRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_fsrecord";
    }

    public Insert createInsert(String username, String userrole, String ip) {
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn(NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, username);
        insert.addColumn(NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, userrole);
        insert.addColumn(NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, ip);
        // The log time is the moment createInsert runs, not a value the caller passes as in
        // FunctionRecord.
        insert.addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new Date());
        return insert;
    }
}
