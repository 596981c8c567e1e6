package com.fr.file;

import com.fr.data.PresentationType;

/**
 * A cell value that shows itself differently when previewed and when exported.
 */
public interface WebImage {

    /**
     * @return the value to show for the presentation
     */
    Object presentationResult(PresentationType type);
}
