package com.fr.stable.fun.impl;

import com.fr.stable.fun.TableDataProvider;
import com.fr.stable.fun.mark.API;

/**
 * Base of the plugins that see the parameters and SQL of DBTableData queries.
 */
@API(level = TableDataProvider.CURRENT_LEVEL)
public abstract class AbstractTableDataProvider extends AbstractProvider implements TableDataProvider {

    /**
     * Reports the level this base was built against, matching its API annotation.
     */
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    /**
     * The class name serves as the mark.
     */
    public String mark4Provider() {
        return getClass().getName();
    }
}
