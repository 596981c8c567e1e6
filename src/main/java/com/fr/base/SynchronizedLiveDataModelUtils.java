package com.fr.base;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.file.CacheManager;
import com.fr.general.data.DataModel;

/**
 * Chooses how a DBTableData builds its data model: through the creator an execution has set on
 * its thread, otherwise through the shared cache or a new cached model of its own.
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * Kept per thread, so executions on different threads never see each other's creator. A pooled
     * thread keeps its creator until it is set to null.
     */
    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTOR = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * @return the creator set on this thread, or null
     */
    public static DataModelCreator getSheetExecutor() {
        return SHEET_EXECUTOR.get();
    }

    /**
     * Sets (or with null clears) the creator this thread's DBTableData use.
     */
    public static void setSheetExecutor(DataModelCreator creator) {
        if (creator == null) {
            // remove rather than set(null), so a cleared thread holds no entry.
            SHEET_EXECUTOR.remove();
        } else {
            SHEET_EXECUTOR.set(creator);
        }
    }

    /**
     * A shared table data takes its model from the server cache; any other gets a new one, kept in
     * memory or on disk by its maxMemRowCount.
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String query, int queryTimeout) {
        if (tableData.isShare()) {
            // Takes the model from the cache keyed by database and query; queryTimeout is not
            // applied on this path.
            return CacheManager.getProviderInstance().get(tableData.getDatabase(), query, tableData.getMaxMemRowCount());
        }
        AbstractDBDataModel model = DBTableData.createCacheableDBResultSet(tableData.getDatabase(), query, tableData.getMaxMemRowCount());
        model.setQueryTimeout(queryTimeout);
        return model;
    }
}
