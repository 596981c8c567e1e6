/*
 * Cache key pairing a resource string with an optional Locale; two keys are equal when both parts
 * are equal, with null matching only null. The one-argument constructor leaves the locale null, so
 * its keys never equal a key that has a real locale.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;

import java.util.Locale;

public class FileCacheKey {

    private String resources;

    private Locale locale;


    FileCacheKey(String resources, Locale locale) {
        this.resources = resources;
        this.locale = locale;
    }

    FileCacheKey(String resources) {
        this.resources = resources;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileCacheKey that = (FileCacheKey) o;

        if (locale != null ? !ComparatorUtils.equals(locale, that.locale) : that.locale != null) {
            return false;
        }
        if (resources != null ? !ComparatorUtils.equals(resources, that.resources) : that.resources != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(resources) + hash(locale), with 0 for a null field, so keys that are
        // equal share a hash.
        int result = resources != null ? resources.hashCode() : 0;
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }
}
