package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables a module keeps in a database.
 */
public abstract class AbstractModuleTables {

    protected List<TableObject> tableObjectList = new ArrayList<TableObject>();

    /**
     * Fills tableObjectList.
     */
    protected abstract void initTableObjectList();

    /**
     * Creates the tables that are missing and adds the columns newer versions brought to those
     * that exist.
     */
    public void generatorModuleTables(Connection conn) {
        // Cleared first so that a second call does not list each table twice.
        tableObjectList.clear();
        initTableObjectList();
        for (TableObject table : tableObjectList) {
            table.createTable(conn);
            // Runs after createTable, with a dialect built from the connection for each table.
            table.addNewColumnCompatibleOld(conn, DialectFactory.generateDialect(conn));
        }
    }
}
