/*
 * Keeps one shared instance that hands out the built-in date and time patterns, as a new array on
 * each call.
 */
package com.fr.data.core;

/**
 * The built-in formats a value can be shown with.
 */
public class FormatField {
    private static final FormatField INSTANCE = new FormatField();

    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日", "yyyyMMdd", "yyyy-MM", "yyyy年MM月",
            "MM/dd/yyyy", "MM月dd日", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"
    };

    private FormatField() {
    }

    public static FormatField getInstance() {
        return INSTANCE;
    }

    public String[] getDateFormatArray() {
        // The clone gives each caller its own copy, so changing the returned array leaves
        // DATE_FORMATS as it was.
        return DATE_FORMATS.clone();
    }
}
