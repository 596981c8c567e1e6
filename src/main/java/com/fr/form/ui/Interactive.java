package com.fr.form.ui;

/**
 * Marks an editor the user works with in place, as a chart is clicked.
 */
public interface Interactive {
}
