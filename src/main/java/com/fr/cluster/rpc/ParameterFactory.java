/*
 * Checks that a remote-call argument is serializable and wraps it in a Parameter, turning any
 * serialization failure into a ParamSerializableException.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Wraps the arguments of a remote call.
 */
class ParameterFactory {

    private ParameterFactory() {
    }

    public static Parameter generateParameter(Type type, Object value) throws ParamSerializableException {
        // A null value passes this check and is serialized as a null reference.
        if (value != null && !(value instanceof Serializable)) {
            throw new ParamSerializableException("Class:" + value.getClass().getName() + " need to be serializable");
        }
        try {
            return new Parameter(type, value);
        } catch (IllegalArgumentException e) {
            throw new ParamSerializableException(e.getMessage());
        }
    }
}
