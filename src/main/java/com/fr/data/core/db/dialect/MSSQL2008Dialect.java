package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * MSSQL2005Dialect for database major version 10, which has separate date and time types.
 */
public class MSSQL2008Dialect extends MSSQL2005Dialect {

    @Override
    public String columnType2SQL(int columnType, String precision) {
        // No precision is written for these three types; every other type is left to the 2005
        // dialect.
        switch (columnType) {
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime2";
            default:
                return super.columnType2SQL(columnType, precision);
        }
    }
}
