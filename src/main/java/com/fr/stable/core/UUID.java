package com.fr.stable.core;

/**
 * A random (version 4) identifier, written in the usual 8-4-4-4-12 hex form.
 */
public final class UUID {

    private final String text;

    private UUID(String text) {
        this.text = text;
    }

    public static UUID randomUUID() {
        // Keeps the text of java.util.UUID: 36 characters with hyphens.
        return new UUID(java.util.UUID.randomUUID().toString());
    }

    public String toString() {
        return text;
    }
}
