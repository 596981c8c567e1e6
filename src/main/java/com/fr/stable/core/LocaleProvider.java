package com.fr.stable.core;

/**
 * Marks the provider of localized texts.
 */
public interface LocaleProvider {
}
