package com.fr.stable.xml;

/**
 * An object that reads and writes itself as XML and can be copied.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    /**
     * Public so a registered description can be copied, as readParameter does.
     */
    Object clone() throws CloneNotSupportedException;
}
