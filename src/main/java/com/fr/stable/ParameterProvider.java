package com.fr.stable;

/**
 * A named parameter and its value.
 */
public interface ParameterProvider extends FCloneable {

    String getName();

    void setName(String name);

    Object getValue();

    void setValue(Object value);
}
