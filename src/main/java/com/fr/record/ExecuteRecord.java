package com.fr.record;

/**
 * A template run logged, a row of fr_exerecord.
 */
public class ExecuteRecord extends NTTRecord {

    /**
     * The only instance; the private constructor stops others. All columns come from NTTRecord,
     * and only the table differs.
     */
    private static final ExecuteRecord INSTANCE = new ExecuteRecord();

    private ExecuteRecord() {
    }

    public static ExecuteRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_exerecord";
    }
}
