package com.fr.stable;

import java.io.Serializable;

/**
 * Special values of formulas and data: the null value, "no filter" and the spreadsheet errors.
 * Compared by identity, so deserializing gives back the same constant.
 */
public final class Primitive implements Serializable {

    public static final Primitive NULL = new Primitive("");
    public static final Primitive NOFILTER = new Primitive("NOFILTER");
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");

    private static final Primitive[] ALL = {NULL, NOFILTER, ERROR_NAME, ERROR_VALUE};
    private static final long serialVersionUID = 1L;

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    private Object readResolve() {
        for (Primitive p : ALL) {
            if (p.text.equals(text)) {
                return p;
            }
        }
        return this;
    }
}
