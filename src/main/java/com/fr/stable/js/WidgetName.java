package com.fr.stable.js;

/**
 * A value that stands for the current value of the widget of this name.
 */
public class WidgetName {
    private String name;

    public WidgetName(String name) {
        this.name = name;
    }

    /**
     * The widget name exactly as given to the constructor.
     */
    public String getName() {
        return name;
    }
}
