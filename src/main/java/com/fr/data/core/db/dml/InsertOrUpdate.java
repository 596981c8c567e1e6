package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Updates the rows the where matches, or inserts a row when it matches none (or when there is no
 * where). The inserted row takes the columns plus the where's = values.
 */
public class InsertOrUpdate extends AbstractDML {

    public InsertOrUpdate(Table table, Where where, Dialect dialect) {
        super(table, where, dialect);
    }

    /**
     * @return whether the statement first tries an update, i.e. the where holds conditions
     */
    public boolean isUpdate() {
        return Where.validate(where);
    }

    /**
     * @param type the java.sql.Types code of the column
     */
    public void addColumn(String name, int type, Object value) {
        columns.add(new ColumnValue(name, type, Where.EQUAL, value));
    }

    /**
     * @return the UPDATE when isUpdate, otherwise the INSERT
     */
    public String toStatementSQLString(Dialect dialect) {
        return isUpdate() ? createUpdate().toStatementSQLString(dialect) : createInsert().toStatementSQLString(dialect);
    }

    public int execute(Connection conn) throws SQLException {
        // Without columns there is nothing to set, so it goes straight to the insert.
        if (isUpdate() && !columns.isEmpty()) {
            int updated = createUpdate().execute(conn);
            // Zero rows changed means no row matched, and the row is inserted instead.
            if (updated > 0) {
                return updated;
            }
        }
        return createInsert().execute(conn);
    }

    private Update createUpdate() {
        // The update shares the ColumnValue objects, but its list is its own.
        Update update = new Update(table, where, dialect);
        update.columns.addAll(columns);
        return update;
    }

    private Insert createInsert() {
        Insert insert = new Insert(table, dialect);
        insert.columns.addAll(columns);
        if (where != null) {
            // The where's = values are appended after the columns to both the name list and the
            // parameters, so each value stays with its name.
            insert.columns.addAll(where.getEqualColumns());
        }
        return insert;
    }
}
