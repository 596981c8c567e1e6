package com.fr.data.impl;

import com.fr.data.TableDataSource;

/**
 * A table data that reads other table data of the source holding it, and is told that source
 * when it is read.
 */
public interface TableDataSourceDependent {

    /**
     * The source whose other table data this one reads.
     */
    void setTableDataSource(TableDataSource source);
}
