package com.fr.data.core.db;

import java.io.Serializable;

/**
 * Name and type of one column of a query, as the result set metadata reports them.
 */
public class ColumnInformation implements Serializable {

    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;
    private int scale;

    /**
     * @param columnType the java.sql.Types code
     * @param columnSize the precision
     */
    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize, int scale) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
        this.scale = scale;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * A java.sql.Types code. DBConstants groups these codes into kinds.
     */
    public int getColumnType() {
        return columnType;
    }

    public String toString() {
        // E.g. a column id of type int, size 10 and scale 0 gives id[int(10,0)].
        return columnName + "[" + columnTypeName + "(" + columnSize + "," + scale + ")]";
    }
}
