package com.fr.web.factory;

import com.fr.stable.web.WebletCreator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the weblet creators the modules register on start.
 */
public class WebletFactory {

    /**
     * Copy-on-write: registrations are rare, and reads can iterate without locking.
     */
    private static final List<WebletCreator> CREATORS = new CopyOnWriteArrayList<WebletCreator>();

    private WebletFactory() {
    }

    public static void registerWebletCreator(WebletCreator creator) {
        // A creator registered twice is kept twice.
        CREATORS.add(creator);
    }
}
