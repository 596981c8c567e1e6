package com.fr.form.ui;

/**
 * A widget showing a hint text while it is empty.
 */
public interface WaterMark {
}
