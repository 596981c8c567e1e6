package com.fr.stable.web;

/**
 * Supplies weblets; modules register their creators with the weblet factory on start.
 */
public interface WebletCreator {
}
