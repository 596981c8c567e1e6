package com.fr.base;

import java.io.Serializable;

/**
 * One declared parameter of a stored procedure: name, direction (IN, OUT or INOUT) and SQL type.
 */
public class StoreProcedureParameter implements Serializable {

    public static final int IN = 2147483646;
    public static final int OUT = 2147483645;
    public static final int INOUT = 2147483644;
    /**
     * The type code of a cursor (result set) parameter.
     */
    public static final int CURSOR = -10;

    private String name;
    private String charset;
    /**
     * Both constructors overwrite this default.
     */
    private int direction = IN;
    private int type;

    public StoreProcedureParameter(String name, int direction, int type) {
        this(name, null, direction, type);
    }

    /**
     * @param charset the character encoding of a VARCHAR parameter
     */
    public StoreProcedureParameter(String name, String charset, int direction, int type) {
        this.name = name;
        // Null when the three-argument constructor is used.
        this.charset = charset;
        this.direction = direction;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getCharset() {
        return charset;
    }

    public int getDirection() {
        return direction;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        // For example "id[2147483646,4]" for an IN parameter of type 4.
        return name + "[" + direction + "," + type + "]";
    }
}
