package com.fr.data.core.db.dialect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of java.sql.Types codes, the generic column types dialects fall back to.
 */
public class TypeUtils {

    /**
     * Filled once during class initialisation and only read afterwards, so concurrent lookups need
     * no locking.
     */
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        for (Field field : Types.class.getFields()) {
            // Only the static int fields, which are the type codes of Types.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    NAMES.put(field.getInt(null), field.getName());
                } catch (IllegalAccessException e) {
                    // public constants of Types are always readable
                }
            }
        }
    }

    private TypeUtils() {
    }

    /**
     * @return the name of the Types constant, e.g. "TIMESTAMP" for Types.TIMESTAMP, or "OTHER" for
     * an unknown code
     */
    public static String getTypeName(int sqlType) {
        String name = NAMES.get(sqlType);
        return name == null ? "OTHER" : name;
    }
}
