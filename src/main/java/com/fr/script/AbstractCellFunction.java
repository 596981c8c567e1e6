package com.fr.script;

/**
 * A function whose arguments are cell values: arrays (FArray) and single values alike.
 */
public abstract class AbstractCellFunction extends AbstractFunction {
}
