package com.fr.data.core.db;

import java.sql.Types;

/**
 * The kinds of value the program tells apart in a database column, and the SQL types of each kind.
 */
public class DBConstants {

    /**
     * Kind codes are compared by value, so each must stay distinct. Each kind has its array of SQL
     * types below.
     */
    public static final int FR_NULL = 0;
    public static final int FR_STRING = 1;
    public static final int FR_NUMBER = 2;
    public static final int FR_BOOLEAN = 3;
    public static final int FR_STREAM = 4;

    /**
     * A code in none of the arrays, such as Types.DATE or Types.TIMESTAMP, belongs to none of
     * these kinds.
     */
    public static final int[] STRING_ARRAY = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR,
            Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB};
    public static final int[] NUMBER_ARRAY = {Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
            Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL};
    public static final int[] NULL_ARRAY = {Types.NULL};
    public static final int[] STREAM_ARRAY = {Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB};
    public static final int[] BOOLEAN_ARRAY = {Types.BIT, Types.BOOLEAN};

    private DBConstants() {
    }
}
