package com.fr.stable.core;

/**
 * Marks the font type of the program.
 */
public interface FontProvider {
}
