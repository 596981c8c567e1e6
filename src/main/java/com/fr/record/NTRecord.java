/*
 * Base for record types that turn one logged event into an Insert for the table named by
 * getTableName(). createInsert fills the name, type and optional param columns. It then copies ip,
 * username and userrole from the current log session's duration parameters when they are present,
 * and stamps logtime with the current time. DialectType and subclasses such as NTTRecord share the
 * column name constants.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.LogDuration;
import com.fr.general.Record;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class NTRecord implements Record {
    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;
    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;
    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;
    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;
    protected static final int MAX_PARA_SIZE = 2047;
    protected static final int MAX_SQL_SIZE = 10240;

    /**
     * Returns null for a blank tname, so callers must handle a missing Insert.
     */
    public Insert createInsert(String tname, short type, String param) {
        if (StringUtils.isBlank(tname)) {

            return null;
        }

        Map durationParaMap = this.getDurationParaMap();
        Insert insert = new Insert(new Table(this.getTableName()));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, tname);
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        this.addParaColumn(param, insert);
        insertFromMapSource(durationParaMap, IP_COLUMNNAME, IP_COLUMNTYPE, insert);
        insertFromMapSource(durationParaMap, USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, insert);
        insertFromMapSource(durationParaMap, USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, insert);
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, new Date());

        return insert;
    }

    private void addParaColumn(String param, Insert insert) {
        if (param == null) {
            return;
        }

        // Length is measured in bytes, and a param over 2047 bytes is cut to at most 2047 bytes of
        // its UTF8 form. If that encoding is unsupported, the error is logged and the full param
        // is still stored.
        if (param.getBytes().length > MAX_PARA_SIZE) {
            try {
                param = StringUtils.subStringByByteLength(param, "UTF8", MAX_PARA_SIZE);
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }

        insert.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, param);
    }

    /**
     * Falls back to an empty map when there is no active session, in which case
     * insertFromMapSource adds none of the session columns.
     */
    protected Map getDurationParaMap() {
        LogDuration session = FRLogManager.getSession();
        Map map = new HashMap();
        if (session != null) {
            map = session.durationParameters();
        }

        return map;
    }

    /**
     * An absent key adds no column at all rather than an explicit null value.
     */
    protected void insertFromMapSource(Map map, String columnName, int columnType, Insert insert) {
        if (map.containsKey(columnName)) {
            insert.addColumn(columnName, columnType, map.get(columnName));
        }

    }
}
