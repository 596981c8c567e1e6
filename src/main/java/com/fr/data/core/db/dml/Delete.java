/*
 * Writes a DELETE for the table. With no where, or an empty one, whereSQL adds nothing and every
 * row is deleted.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * DELETE FROM table WHERE ...
 */
public class Delete extends AbstractDML {

    public Delete(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Delete(Table table, Where where, Dialect dialect) {
        super(table, where, dialect);
    }

    public String toStatementSQLString(Dialect dialect) {
        return "DELETE FROM " + table.toStatementSQLString(dialect) + whereSQL(dialect);
    }
}
