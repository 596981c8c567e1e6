/*
 * Maps one Java class to one database table by holding the table, the array of field-to-column
 * mappers, optional groups of unique columns, an optional init job and flags for table checks.
 * Every constructor ends in the five-argument one that takes a Table, and most of them build the
 * table name by putting PREFIX_NAME in front of either a TableName's name or the name
 * DAOUtils.getClassNameWithOutPath returns for the class. Column, field, primary-key and
 * unique-key lookups all scan fieldMappers in order, and getUniqueKeys resolves each unique column
 * name through findFCMapperByColumnName. applyNoCheckTableObjectCase hands out a clone that has
 * table checking turned off and leaves the original unchanged.
 */
package com.fr.data.dao;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.fun.mark.Mutable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * <p>
 * ObjectTableMapper 实现了 O-R Mapping 关系，ORM。
 * </p>
 * <p/>
 * <p>
 * 这里实现了 关系到对象映射 之 表/字段/classObject 的映射
 */
@API(level = ObjectTableMapper.CURRENT_LEVEL)
public class ObjectTableMapper extends AbstractProvider implements Cloneable,
        Serializable, Level, Mutable {

    public static final String MARK_STRING = "ObjectTableMapper";
    /**
     * Put in front of the table names built by the private String constructor and by the
     * class-name constructor at 93, so a name "Report" becomes the table "FR_T_Report".
     */
    public static final String PREFIX_NAME = "FR_T_";
    public static final int CURRENT_LEVEL = 1;
    /* 作为内部使用的 table name */
    protected Table table;
    /**
     * Every lookup, getPrimaryKey and getFieldColumnMapperCount read this array directly, so it
     * must be set before any of them is called, or they fail with a NullPointerException.
     */
    protected FieldColumnMapper[] fieldMappers;
    protected Class clazz;
    /**
     * Each inner array lists the column names of one unique key, so {{"A","B"},{"C"}} describes
     * two keys. A null outer array means no unique keys at all, and getUniqueKeys skips inner
     * arrays that are null.
     */
    protected String[][] uniqueColumns;
    /** 对库表初始化相关的工作，供子类使用 */
    protected DataInitJob job = null;
    /** 对表结构进行更改等的检查，以保证应用程序使用的表结构的正确性 */
    protected boolean checkTable = true;
    /** 检测表是否存在的级别 */
    protected int checkTableExistLevel = 1;

    /**
     * Leaves the table, the mappers and the class null, so mark4Provider returns "Empty" until
     * setTable is called.
     */
    public ObjectTableMapper() {
    }

    /**
     * 返回当前API版本号
     *
     * @return 当前API版本号
     */
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    public String mark4Provider() {
        // Uses the table name as the provider mark, and falls back to "Empty" when no table is
        // set.
        return this.table == null ? "Empty" : this.table.getName();
    }

    public ObjectTableMapper(Table table,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns) {
        // Uses the given Table exactly as passed, with no prefix added, no object class and no
        // init job.
        this(null, table, fieldMappers, uniqueColumns, null);
    }

    // 使用的此类的 <tt>subClazz</tt> 的类名作为表名
    public ObjectTableMapper(Class subClazz, FieldColumnMapper[] fieldMappers) {
        this(subClazz, fieldMappers, (String[][]) null);
    }

    // 使用的此类的 <tt>subClazz</tt> 的类名作为表名
    public ObjectTableMapper(Class subClazz, FieldColumnMapper[] fieldMappers,
                             String[][] uniqueColumns) {
        this(subClazz, fieldMappers, uniqueColumns, null);
    }

    public ObjectTableMapper(Class subClazz, TableName tn,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns) {
        this(subClazz, tn.getName(), fieldMappers, uniqueColumns, null);
    }

    private
    ObjectTableMapper(Class subClazz, String tableName,
                      FieldColumnMapper[] fieldMappers, String[][] uniqueColumns,
                      DataInitJob job) {
        // The only place a plain String name gets the prefix; the TableName overloads at 77, 146
        // and 154 come through here.
        this(subClazz, new Table(PREFIX_NAME + tableName), fieldMappers,
                uniqueColumns, job);
    }

    // 使用的此类的 <tt>subClazz</tt> 的类名作为表名
    public ObjectTableMapper(Class subClazz, FieldColumnMapper[] fieldMappers,
                             String[][] uniqueColumns, DataInitJob job) {
        // The table name comes from the class, so two mappers for classes whose names DAOUtils
        // reduces to the same string would share one table name.
        this(subClazz, new Table(PREFIX_NAME
                        + DAOUtils.getClassNameWithOutPath(subClazz)), fieldMappers,
                uniqueColumns, job);
    }

    public ObjectTableMapper(Table table, Class subClazz,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns,
                             DataInitJob job) {
        // Same as the constructor at 114, with the first two arguments swapped.
        this(subClazz, table, fieldMappers, uniqueColumns, job);
    }

    public ObjectTableMapper(Class subClazz, Table table,
                             FieldColumnMapper[] fieldMappers) {
        this(subClazz, table, fieldMappers, (String[][]) null, null);
    }

    public ObjectTableMapper(Class subClazz, Table table,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns) {
        this(subClazz, table, fieldMappers, uniqueColumns, null);
    }

    public ObjectTableMapper(Class subClazz, Table table,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns,
                             DataInitJob job) {
        // All other constructors end here. uniqueColumns and job are stored as given, with no
        // check.
        this.setObjectClass(subClazz);
        this.setTable(table);
        this.setFieldColumnMappers(fieldMappers);
        this.uniqueColumns = uniqueColumns;
        this.job = job;
    }

    public ObjectTableMapper(Class subClazz, Table table,
                             FieldColumnMapper[] fieldMappers, int checkTableExistLevel) {
        this(subClazz, table, fieldMappers, (String[][]) null, null);
        // Set after delegating, so this value replaces the default level of 1.
        this.checkTableExistLevel = checkTableExistLevel;
    }

    public ObjectTableMapper(Class subClazz, TableName tableNamePrefix,
                             FieldColumnMapper[] fieldMappers, int checkTableExistLevel) {
        // Unlike the other TableName overloads, this one uses the name without adding PREFIX_NAME.
        this(subClazz, new Table(tableNamePrefix.getName()), fieldMappers,
                (String[][]) null, null);
        this.checkTableExistLevel = checkTableExistLevel;
    }

    public ObjectTableMapper(Class subClazz, FieldColumnMapper[] fieldMappers,
                             String[][] uniqueColumns, int checkTableExistLevel) {
        this(subClazz, fieldMappers, uniqueColumns, null);
        this.checkTableExistLevel = checkTableExistLevel;
    }

    public ObjectTableMapper(Class subClazz, TableName tableNamePrefix,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns,
                             int checkTableExistLevel) {
        this(subClazz, tableNamePrefix.getName(), fieldMappers, uniqueColumns,
                null);
        this.checkTableExistLevel = checkTableExistLevel;
    }

    public ObjectTableMapper(Class subClazz, TableName tableNamePrefix,
                             FieldColumnMapper[] fieldMappers, String[][] uniqueColumns,
                             DataInitJob job) {
        this(subClazz, tableNamePrefix.getName(), fieldMappers, uniqueColumns,
                job);
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return this.table;
    }

    public void setFieldColumnMappers(FieldColumnMapper[] fieldMappers) {
        this.fieldMappers = fieldMappers;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return this.fieldMappers;
    }

    public void setObjectClass(Class subClazz) {
        this.clazz = subClazz;
    }

    public Class getObjectClass() {
        return this.clazz;
    }

    public int getFieldColumnMapperCount() {
        return this.fieldMappers.length;
    }

    public DataInitJob getDataInitJob() {
        return this.job;
    }

    /**
     * 设置检测表是否存在的级别
     *
     * @param checkTableExistLevel
     */
    public void setCheckTableExistLevel(int checkTableExistLevel) {
        this.checkTableExistLevel = checkTableExistLevel;
    }

    /**
     * Returns the first mapper flagged as primary key in array order. If several are flagged, the
     * later ones are never returned, and if none is flagged the result is null.
     */
    public FieldColumnMapper getPrimaryKey() {
        for (int i = 0; i < this.fieldMappers.length; i++) {
            if (this.fieldMappers[i].isPrimaryKey()) {
                return this.fieldMappers[i];
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty array, when uniqueColumns is null. Null groups are skipped, so
     * {{"A","B"},null,{"C"}} yields two keys. Every listed name must match some mapper's column
     * name, because a miss gives a null mapper before createTableColumn is called on it.
     */
    public UniqueKey[] getUniqueKeys() {
        if (this.uniqueColumns == null)
            return null;
        List list = new ArrayList();
        for (int i = 0; i < this.uniqueColumns.length; i++) {
            String[] columnNames = this.uniqueColumns[i];
            if (columnNames != null) {
                UniqueKey dimension = new UniqueKey();
                for (int j = 0; j < columnNames.length; j++) {
                    FieldColumnMapper mapper = this
                            .findFCMapperByColumnName(columnNames[j]);
                    dimension.addColumn(mapper.createTableColumn());
                }
                list.add(dimension);
            }
        }
        return (UniqueKey[]) list.toArray(new UniqueKey[list
                .size()]);
    }

    /**
     * A null name returns null at once. Otherwise the first mapper whose column name matches by
     * ComparatorUtils.equals is returned, and null if none matches.
     */
    public FieldColumnMapper findFCMapperByColumnName(String columnName) {
        if (columnName == null)
            return null;
        for (int i = 0; i < this.fieldMappers.length; i++) {
            if (ComparatorUtils.equals(columnName, this.fieldMappers[i]
                    .getColumnName()))
                return this.fieldMappers[i];
        }
        return null;
    }

    public FieldColumnMapper findFCMapperByFieldName(String fieldName) {
        if (fieldName == null)
            return null;
        for (int i = 0; i < this.fieldMappers.length; i++) {
            if (ComparatorUtils.equals(fieldName, this.fieldMappers[i]
                    .getFieldName()))
                return this.fieldMappers[i];
        }
        return null;
    }

    /**
     * Returns null both when no mapper has the field and when fieldName is null.
     */
    public String findColumnNameByFieldName(String fieldName) {
        FieldColumnMapper mapper = this.findFCMapperByFieldName(fieldName);
        return mapper == null ? null : mapper.getColumnName();
    }

    /**
     * Returns the same flag as isCheckTable.
     */
    public boolean shouleCheckTable() {
        return this.checkTable;
    }

    public boolean isCheckTable() {
        return this.checkTable;
    }

    /**
     * Only the copy's checkTable becomes false, so the mapper it was cloned from keeps its checks.
     * If cloning throws, the error is logged and null is returned, so callers must handle a null
     * result.
     */
    public ObjectTableMapper applyNoCheckTableObjectCase() {
        try {
            ObjectTableMapper tm = (ObjectTableMapper) this.clone();
            tm.checkTable = false;
            return tm;
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
