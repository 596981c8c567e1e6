package com.fr.stable.bridge;

/**
 * An object handed across modules (e.g. a data set or data model) that the receiving side only
 * passes on or casts back to what it knows.
 */
public interface ObjectHolder {
}
