package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT columns (all without names) FROM table WHERE ...
 */
public class Select extends AbstractDML {

    private List<String> columnNames = new ArrayList<String>();

    public Select(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        super(table, where, dialect);
    }

    public void addColumnName(String name) {
        columnNames.add(name);
    }

    public String toStatementSQLString(Dialect dialect) {
        return "SELECT " + columnsSQL(dialect) + " FROM " + table.toStatementSQLString(dialect) + whereSQL(dialect);
    }

    /**
     * @return a query of the same columns that matches no row: it fails only when the table or a
     * column is missing
     */
    public String noResultSQL() {
        // Uses the dialect given at construction, not one taken from a connection.
        return "SELECT " + columnsSQL(dialect) + " FROM " + table.toStatementSQLString(dialect) + " WHERE 1 = 0";
    }

    private String columnsSQL(Dialect d) {
        // With no names, every column is selected.
        if (columnNames.isEmpty()) {
            return "*";
        }
        List<String> quoted = new ArrayList<String>();
        for (String name : columnNames) {
            quoted.add(d.column2SQL(name));
        }
        return join(quoted);
    }
}
