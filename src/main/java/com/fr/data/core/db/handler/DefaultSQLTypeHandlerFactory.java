/*
 * Maps java.sql.Types codes to one shared set of handlers, built once in the private constructor
 * of the single instance. Several codes share one handler object; for example, all eight character
 * types use the same StringTypeHandler. The map is written only during construction, and
 * getTypeHandler falls back to a plain object handler, so it never returns null.
 */
package com.fr.data.core.db.handler;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The handlers every database uses unless its dialect registers others.
 */
public class DefaultSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private static final DefaultSQLTypeHandlerFactory INSTANCE = new DefaultSQLTypeHandlerFactory();
    private static final SQLTypeHandler OBJECT_HANDLER = new ObjectTypeHandler();

    private Map<Integer, SQLTypeHandler> handlers = new HashMap<Integer, SQLTypeHandler>();

    private DefaultSQLTypeHandlerFactory() {
        SQLTypeHandler string = new StringTypeHandler();
        register(string, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR,
                Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB);
        register(new IntegerTypeHandler(), Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT);
        register(new DoubleTypeHandler(), Types.REAL, Types.FLOAT, Types.DOUBLE);
        register(new BigDecimalTypeHandler(), Types.NUMERIC, Types.DECIMAL);
        register(new BooleanTypeHandler(), Types.BIT, Types.BOOLEAN);
        // DATE and TIME get separate instances because each DateTypeHandler fixes its type at
        // construction.
        register(new DateTypeHandler(Types.DATE), Types.DATE);
        register(new DateTypeHandler(Types.TIME), Types.TIME);
        register(new DBTimestampTypeHandler(), Types.TIMESTAMP);
    }

    public static DefaultSQLTypeHandlerFactory getInstance() {
        return INSTANCE;
    }

    private void register(SQLTypeHandler handler, int... types) {
        for (int type : types) {
            // A later put for the same code would replace the earlier handler; the codes
            // registered here are all distinct.
            handlers.put(type, handler);
        }
    }

    /**
     * Types without a handler of their own (binary, OTHER...) are read and bound as plain objects.
     */
    public SQLTypeHandler getTypeHandler(int sqlType) {
        SQLTypeHandler handler = handlers.get(sqlType);
        return handler == null ? OBJECT_HANDLER : handler;
    }
}
