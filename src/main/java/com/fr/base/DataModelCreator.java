package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Builds the data model of a DBTableData in place of the default one (see
 * SynchronizedLiveDataModelUtils).
 */
public interface DataModelCreator {

    /**
     * Returns the data model to use for tableData with the given query.
     */
    DataModel createDBDataModel(DBTableData tableData, String query);
}
