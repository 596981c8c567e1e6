package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A table or stored procedure found in a database's metadata, with the dialect that listed it.
 */
public class TableProcedure {

    private String schema;
    private String name;
    private String type;
    private Dialect dialect;

    /**
     * @param type "TABLE", "VIEW" or "PROCEDURE"
     */
    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Dialect getDialect() {
        return dialect;
    }

    public String toString() {
        // Only the name is shown, so entries with the same name from different schemas look alike
        // in a list.
        return name;
    }
}
