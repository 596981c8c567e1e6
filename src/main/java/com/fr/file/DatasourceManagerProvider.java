package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Iterator;

/**
 * The server's named database connections, table data and stored procedures (datasource.xml).
 */
public interface DatasourceManagerProvider extends XMLFileManagerProvider {

    /**
     * A raw iterator over the connection names.
     */
    Iterator getConnectionNameIterator();

    /**
     * @return the connection of that name, or null
     */
    Connection getConnection(String name);

    /**
     * Adds or replaces a connection; a null connection removes the name.
     */
    void putConnection(String name, Connection connection);

    /**
     * Null when no table data has that name.
     */
    TableData getTableData(String name);

    /**
     * A null procedure removes the name.
     */
    void putProcedure(String name, StoreProcedure procedure);
}
