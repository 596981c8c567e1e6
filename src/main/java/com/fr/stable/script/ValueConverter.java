package com.fr.stable.script;

/**
 * Turns a value a module hands out into the value formulas see.
 */
public interface ValueConverter {

    /**
     * Hands every value back unchanged, null included.
     */
    ValueConverter DEFAULT = new ValueConverter() {
        public Object convert(Object value) {
            return value;
        }
    };

    Object convert(Object value);
}
