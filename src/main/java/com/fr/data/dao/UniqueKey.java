package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Columns whose values together must be unique in a table.
 */
public class UniqueKey implements Serializable {

    /**
     * Columns keep the order of addColumn calls; a repeated column is not filtered out.
     */
    private final List<Column> columns = new ArrayList<Column>();

    public void addColumn(Column column) {
        columns.add(column);
    }

    public List<Column> getColumns() {
        // Returns the live list, so a caller that changes it changes the key.
        return columns;
    }
}
