package com.fr.general.sql;

/**
 * Functions on SQL text.
 */
public class SqlUtils {

    private SqlUtils() {
    }

    /**
     * Turns a plain SELECT into one that returns its columns but no rows, so only the metadata is
     * fetched. Anything else (procedure calls, other statements) is returned unchanged.
     */
    public static String tryConvertToNoRecord(String sql) {
        if (sql == null) {
            return null;
        }
        String trimmed = sql.trim();
        // Case-insensitive prefix check, so a leading comment or a WITH query is returned
        // unchanged.
        if (!trimmed.regionMatches(true, 0, "select", 0, "select".length())) {
            return sql;
        }
        // A trailing ";" would end the statement inside the wrapper.
        while (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        // E.g. "select a from t;" becomes "SELECT * FROM (select a from t) fr_t WHERE 1 = 0".
        return "SELECT * FROM (" + trimmed + ") fr_t WHERE 1 = 0";
    }
}
