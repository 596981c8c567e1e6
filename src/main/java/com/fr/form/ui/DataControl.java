package com.fr.form.ui;

/**
 * A widget whose value is submitted, computed from its {@link WidgetValue}.
 */
public interface DataControl {

    /**
     * The starting value; may be null, which createWidgetValueResult treats as an empty value.
     */
    WidgetValue getWidgetValue();
}
