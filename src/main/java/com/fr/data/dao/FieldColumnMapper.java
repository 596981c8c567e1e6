/*
 * Describes one field-to-column pair. The field name drives DAOUtils reflection, the column name
 * goes into generated SQL and is used to read rows, and the java.sql.Types code is used when
 * binding nulls; createTableColumn turns the same settings into a Column for table creation.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.io.Serializable;

/**
 * Maps a field of a class onto a column of its table.
 */
public class FieldColumnMapper implements Serializable {

    private String fieldName;
    private int columnType;
    private String columnName;
    private ColumnSize columnSize;
    private boolean allowNull;
    private boolean primaryKey;

    /**
     * @param columnType a java.sql.Types value
     */
    public FieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                             boolean allowNull, boolean primaryKey) {
        this.fieldName = fieldName;
        this.columnType = columnType;
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public Column createTableColumn() {
        // Builds a new Column on each call, carrying the size, nullability and key flag into the
        // table definition.
        return new Column(columnName, columnType, columnSize, null, allowNull, primaryKey, false);
    }
}
