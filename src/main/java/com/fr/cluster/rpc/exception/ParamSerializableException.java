package com.fr.cluster.rpc.exception;

/**
 * A parameter of a remote call cannot be serialized.
 */
public class ParamSerializableException extends Exception {

    /**
     * Only the message is kept; no cause is attached.
     */
    public ParamSerializableException(String message) {
        super(message);
    }
}
