package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (?, ...).
 */
public class Insert extends AbstractDML {

    /**
     * Uses the dialect of the connection the insert runs on.
     */
    public Insert(Table table) {
        this(table, null);
    }

    public Insert(Table table, Dialect dialect) {
        // An insert has no where, so only the column values are bound.
        super(table, null, dialect);
    }

    /**
     * @param type the java.sql.Types code of the column
     */
    public void addColumn(String name, int type, Object value) {
        columns.add(new ColumnValue(name, type, Where.EQUAL, value));
    }

    public String toStatementSQLString(Dialect dialect) {
        List<String> names = new ArrayList<String>();
        List<String> marks = new ArrayList<String>();
        for (ColumnValue c : columns) {
            // Names and ? marks are added in the same order, so parameter i binds the i-th column.
            names.add(dialect.column2SQL(c.name));
            marks.add("?");
        }
        return "INSERT INTO " + table.toStatementSQLString(dialect) + " (" + join(names) + ") VALUES (" + join(marks) + ")";
    }
}
