package com.fr.web;

/**
 * How a resource is sent: FILE is text rendered as a template, OTHER is copied as bytes, NONE is
 * not sent.
 */
public enum ResourceType {
    /**
     * Declaration order fixes ordinal() and values(), so a constant added in between shifts both.
     */
    FILE, OTHER, NONE
}
