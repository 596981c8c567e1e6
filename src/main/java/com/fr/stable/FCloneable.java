package com.fr.stable;

/**
 * An object with a public clone.
 */
public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
