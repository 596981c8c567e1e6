package com.fr.stable;

/**
 * Print settings kept in the server configuration.
 */
public interface PrintAttrProvider {
}
