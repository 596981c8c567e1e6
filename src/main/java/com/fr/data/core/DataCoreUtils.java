package com.fr.data.core;

import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.Types;

/**
 * Functions shared by table data, dialects and submit configs.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * Looks a table data the source does not hold itself up among the server's table data.
     *
     * @return the server table data of that name, or null
     */
    public static TableData existsName(String name, TableDataSource source) {
        return DatasourceManager.getProviderInstance().getTableData(name);
    }

    /**
     * @return the value at row and column, or null when the column is negative (not found), the
     * row does not exist or reading fails
     */
    public static Object getTableDataValue(DataModel model, int rowIndex, int columnIndex) {
        // A negative index marks a column that was not found; null comes back without touching the
        // model.
        if (columnIndex < 0) {
            return null;
        }
        try {
            // A row or column out of range gives null rather than an exception.
            return model.hasRow(rowIndex) && columnIndex < model.getColumnCount() ? model.getValueAt(rowIndex, columnIndex) : null;
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @param type a procedure parameter type name such as varchar2, number, date or cursor (any case)
     * @return its java.sql.Types code; a cursor is StoreProcedureParameter.CURSOR, an unknown name
     * VARCHAR
     */
    public static int calculateOracleType(String type) {
        // The type must not be null. Matching is by substring after trim and upper-case:
        // "varchar2" and "nchar" both give VARCHAR.
        String t = type.trim().toUpperCase();
        // Order matters: a name containing CURSOR or CHAR is decided before the numeric checks
        // run.
        if (t.contains("CURSOR")) {
            return StoreProcedureParameter.CURSOR;
        } else if (t.contains("CHAR")) {
            return Types.VARCHAR;
        } else if (t.equals("INTEGER") || t.equals("INT")) {
            return Types.INTEGER;
        } else if (t.contains("NUMBER") || t.contains("NUMERIC") || t.contains("DECIMAL")) {
            return Types.NUMERIC;
        } else if (t.contains("FLOAT") || t.contains("DOUBLE")) {
            return Types.DOUBLE;
        } else if (t.contains("TIMESTAMP")) {
            return Types.TIMESTAMP;
        } else if (t.contains("DATE")) {
            return Types.DATE;
        } else if (t.contains("CLOB")) {
            return Types.CLOB;
        } else if (t.contains("BLOB")) {
            return Types.BLOB;
        }
        return Types.VARCHAR;
    }

    /**
     * @return SELECT * FROM the table
     */
    public static String createSelectSQL(Table table, Dialect dialect) {
        return createSelectSQL(table, null, dialect);
    }

    /**
     * @param columnNames the columns to select; null or empty selects all
     */
    public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect) {
        Select select = new Select(table, dialect);
        // The null check sits in the loop condition: null or empty adds no column, and the select
        // keeps all.
        for (int i = 0; columnNames != null && i < columnNames.length; i++) {
            select.addColumnName(columnNames[i]);
        }
        return select.toStatementSQLString(dialect);
    }
}
