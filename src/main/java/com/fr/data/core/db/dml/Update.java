/*
 * Writes an UPDATE with one "= ?" per added column, followed by the where's conditions.
 * AbstractDML binds the SET values first and the where values after, matching the order of the
 * text.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE table SET column = ?, ... WHERE ...
 */
public class Update extends AbstractDML {

    public Update(Table table, Where where, Dialect dialect) {
        super(table, where, dialect);
    }

    /**
     * @param type the java.sql.Types code of the column
     */
    public void addColumn(String name, int type, Object value) {
        columns.add(new ColumnValue(name, type, Where.EQUAL, value));
    }

    public String toStatementSQLString(Dialect dialect) {
        List<String> sets = new ArrayList<String>();
        for (ColumnValue c : columns) {
            sets.add(dialect.column2SQL(c.name) + " = ?");
        }
        // For example, columns a and b with a where of id = 1 give "UPDATE t SET a = ?, b = ?
        // WHERE id = ?", quoted by the dialect.
        return "UPDATE " + table.toStatementSQLString(dialect) + " SET " + join(sets) + whereSQL(dialect);
    }
}
