package com.fr.data.core.db.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handlers a dialect registers for some types; the other types use the default handlers.
 */
public class DialectSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private Map<Integer, SQLTypeHandler> handlers = new HashMap<Integer, SQLTypeHandler>();

    public void register(int sqlType, SQLTypeHandler handler) {
        // A registered handler overrides the default for its type, and registering the type again
        // replaces it.
        handlers.put(sqlType, handler);
    }

    public SQLTypeHandler getTypeHandler(int sqlType) {
        SQLTypeHandler handler = handlers.get(sqlType);
        // Unregistered types fall back to the defaults, so this never returns null.
        return handler == null ? DefaultSQLTypeHandlerFactory.getInstance().getTypeHandler(sqlType) : handler;
    }
}
