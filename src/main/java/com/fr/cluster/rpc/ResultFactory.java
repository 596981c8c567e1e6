package com.fr.cluster.rpc;

/**
 * Builds the answer of a remote call.
 */
class ResultFactory {

    private ResultFactory() {
    }

    /**
     * Pairs the return value with the call's parameters.
     */
    public static Result generateResult(Object returnValue, Parameter[] parameters) {
        return new Result(returnValue, parameters);
    }
}
