package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * Dialect for SQL Server 2008, which has separate date and time types.
 */
public class MSSQL2008Dialect extends MSSQL2005Dialect {

    @Override
    public String columnType2SQL(int columnType, String precision) {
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
