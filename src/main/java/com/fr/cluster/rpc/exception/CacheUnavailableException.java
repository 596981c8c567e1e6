package com.fr.cluster.rpc.exception;

/**
 * The local copy of a remote skeleton cannot be used.
 */
public class CacheUnavailableException extends Exception {
}
