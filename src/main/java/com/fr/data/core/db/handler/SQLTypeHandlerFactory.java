package com.fr.data.core.db.handler;

/**
 * Gives the handler of each SQL type.
 */
public interface SQLTypeHandlerFactory {

    /**
     * @param sqlType a java.sql.Types code
     * @return the handler of the type; never null
     */
    SQLTypeHandler getTypeHandler(int sqlType);
}
