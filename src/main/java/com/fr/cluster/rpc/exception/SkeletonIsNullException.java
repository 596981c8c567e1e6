package com.fr.cluster.rpc.exception;

/**
 * No local copy of the remote skeleton is held yet.
 */
public class SkeletonIsNullException extends Exception {

    /**
     * Only the message is kept; no cause is attached.
     */
    public SkeletonIsNullException(String message) {
        super(message);
    }
}
