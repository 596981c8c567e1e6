/*
 * Lists the two output modes: preview and export.
 */
package com.fr.data;

public enum PresentationType {
    /**
     * preview
     */
    PREVIEW,
    /**
     * export
     */
    EXPORT
}
