package com.fr.data;

import com.fr.script.Calculator;

/**
 * A job made from a class name (AbstractClassJob): it runs once per submitted row, then finishes.
 */
public interface FinishJob {

    void doJob(Calculator c) throws Exception;

    /**
     * Called once, after doJob has run for every row.
     */
    void doFinish(Calculator c) throws Exception;
}
