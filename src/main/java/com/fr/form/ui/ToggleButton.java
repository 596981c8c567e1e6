package com.fr.form.ui;

/**
 * A button that stays on or off, edited as a value.
 */
public class ToggleButton extends Button {

    public String getXType() {
        return "togglebutton";
    }

    public boolean isEditor() {
        // Unlike Button, it is an editor: its on/off state is a value.
        return true;
    }

    public String[] supportedEvents() {
        return new String[]{EVENT_STATECHANGE};
    }
}
