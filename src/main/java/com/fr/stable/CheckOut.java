package com.fr.stable;

/**
 * Kinds of object a Repository checks out as a URL, by the type names callers pass.
 */
public enum CheckOut {
    CHECKOUTFORMLET("formlet"),
    CHECKOUTREPORTLET("reportlet"),
    /**
     * Both type names map to the widget kind.
     */
    CHECKOUTWIDGET("widget", "widgetname"),
    CHECKOUTIMAGE("image"),
    /**
     * It has no type names, so getByValue returns it only as the fallback.
     */
    CHECKOUTOTHER();

    private final String[] values;

    private CheckOut(String... values) {
        this.values = values;
    }

    /**
     * The kind for a type name, CHECKOUTOTHER for an unknown or null one.
     */
    public static CheckOut getByValue(String value) {
        for (CheckOut checkOut : values()) {
            for (String v : checkOut.values) {
                // v.equals(value) is case-sensitive and never matches null, so null gets
                // CHECKOUTOTHER.
                if (v.equals(value)) {
                    return checkOut;
                }
            }
        }
        return CHECKOUTOTHER;
    }
}
