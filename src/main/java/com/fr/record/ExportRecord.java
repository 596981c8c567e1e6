package com.fr.record;

/**
 * An export logged, a row of fr_exprecord.
 */
public class ExportRecord extends NTTRecord {

    /**
     * The only instance; the columns come from NTTRecord, and only the table differs.
     */
    private static final ExportRecord INSTANCE = new ExportRecord();

    private ExportRecord() {
    }

    public static ExportRecord getInstance() {
        return INSTANCE;
    }

    public String getTableName() {
        return "fr_exprecord";
    }
}
