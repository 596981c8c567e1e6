package com.fr.record;

/**
 * A print logged (the ip in the param column), a row of fr_ptrecord.
 */
public class PrintRecord extends NTRecord {

    /**
     * The only instance; the columns come from NTRecord, and only the table differs.
     */
    private static final PrintRecord INSTANCE = new PrintRecord();

    private PrintRecord() {
    }

    public static PrintRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_ptrecord";
    }
}
