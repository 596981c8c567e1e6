package com.fr.base;

/**
 * A parameter read from a "MultiFieldParameter" element: one parameter whose value fills several
 * fields.
 */
public class MultiFieldParameter extends Parameter {
}
