/*
 * Gives the SQLite dialect its own SQL type handler factory, which reads REAL columns through the
 * double handler and otherwise keeps the shared dialect behaviour.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.DoubleTypeHandler;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Types;

public class SQLiteDialect extends AbstractDialect {
    /**
     * Shared by every SQLiteDialect instance and publicly reachable, so a change here affects all
     * of them.
     */
    public static DialectSQLTypeHandlerFactory SQLITEDialectSQLTypeHandlerFactory = new DialectSQLTypeHandlerFactory();

    static {
        // Runs once at class load, so REAL is registered before any factory lookup.
        SQLITEDialectSQLTypeHandlerFactory.register(Types.REAL, new DoubleTypeHandler());
    }

    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return SQLITEDialectSQLTypeHandlerFactory;
    }

}
