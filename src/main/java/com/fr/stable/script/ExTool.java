package com.fr.stable.script;

/**
 * The cell engine's tool for correlation analysis: while relation creation is on, the cell
 * references that CalculatorProvider.exStatement meets are recorded as related cells.
 */
public interface ExTool {

    /**
     * True starts recording related cells; false stops it.
     */
    void setCreateRelation(boolean createRelation);
}
