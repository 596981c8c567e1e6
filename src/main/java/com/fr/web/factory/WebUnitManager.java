package com.fr.web.factory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the script files of the web unit tests the modules register, in order, each once.
 */
public class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    private final Set<String> files = new LinkedHashSet<String>();

    private WebUnitManager() {
    }

    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerFiles4WebUnitTest(String[] files) {
        // The set keeps first-registration order and drops a file registered twice. A null array
        // throws.
        this.files.addAll(Arrays.asList(files));
    }
}
