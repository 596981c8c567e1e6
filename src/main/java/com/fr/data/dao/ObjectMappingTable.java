package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;

import java.sql.Connection;

/**
 * The table of an {@link ObjectTableMapper}: its columns come from the field mappers.
 */
public class ObjectMappingTable extends AbstractTableObject {

    private final ObjectTableMapper mapper;

    public ObjectMappingTable(ObjectTableMapper mapper) {
        this.mapper = mapper;
        // The existence check level is taken from the mapper, so this table checks its existence
        // the way the mapper asks.
        this.checkTableExistLevel = mapper.checkTableExistLevel;
        FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
        for (int i = 0; i < fields.length; i++) {
            // Columns are added in the order of the mapper's field mappers.
            addColumn(fields[i].createTableColumn());
        }
        UniqueKey[] keys = mapper.getUniqueKeys();
        // A mapper may return null for no unique keys; the loop then adds none.
        for (int i = 0; keys != null && i < keys.length; i++) {
            addUniqueKey(keys[i]);
        }
    }

    /**
     * Columns are added by the constructor once the mapper is set.
     */
    protected void initColumns() {
    }

    public Table getTable() {
        return mapper.getTable();
    }

    /**
     * A mapper that does not check its table leaves the table as it is.
     */
    public void createTable(Connection conn) {
        if (mapper.isCheckTable()) {
            super.createTable(conn);
        }
    }

    /**
     * Field mappers name no other tables, so there are no foreign keys to add.
     */
    public void createForeignKey(Connection conn) {
    }

    /**
     * Runs the mapper's data init job on a table created just now.
     */
    public void initData(JDBCDataAccessObjectOperator.Session session) throws Exception {
        // The job runs only for a table created in this run and only when the mapper has one; an
        // existing table's rows are left alone.
        if (newTable && mapper.getDataInitJob() != null) {
            mapper.getDataInitJob().run(session);
        }
    }
}
