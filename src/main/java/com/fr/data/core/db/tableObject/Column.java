package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;

/**
 * The table Column described.
 *
 */
public class Column implements Serializable {

    //名
    private String name = "Column";
    //主键
    private boolean isPrimaryKey = false;
    //默认值
    private Object defaultValue = null;

    /**
     * Both argument constructors replace this default with the size they are given, even if that
     * size is null.
     */
    private ColumnSize columnSize = new ColumnSize();

    private boolean allowNull = true;

    /**
     * 指定的Column的类型
     */
    private int valueType = Types.VARCHAR;

    private boolean selfIncrease = false;

    private boolean isForeignKey = false;
    
    /**
     * constructor.
     */
    public Column() {
    }

    /**
     * Constructor.
     * @param name name
     * @param valueType valueType
     * @param columnSize columnSize
     */
    public Column(String name, int valueType, ColumnSize columnSize) {
        setName(name);
        setValueType(valueType);
        setColumnSize(columnSize);
    }

    /**
     * constructor.
     * @param name name
     * @param valueType valueType
     * @param columnSize columnSize
     * @param defaultValue defaultValue
     * @param allowNull allowNull
     * @param isPrimaryKey isPrimaryKey
     * @param selfIncrease selfIncrease
     */
    public Column(String name, int valueType, ColumnSize columnSize, 
            Object defaultValue, boolean allowNull, boolean isPrimaryKey, boolean selfIncrease) {
        // Every setter is a plain assignment, so the call order does not matter.
        setName(name);
        setValueType(valueType);
        setColumnSize(columnSize);
        setDefaultValue(defaultValue);
        setPrimaryKey(isPrimaryKey);
        setAllowNull(allowNull);
        setSelfIncrease(selfIncrease);
    }


    /**
     * 是否为外键
     *
     * @return 返回是否为外键.
     */
    public boolean isForeignKey() {
        return isForeignKey;
    }

    /**
     * 设置是否为外键
     * @param isForeignKey 为外键
     */
    public void setForeignKey(boolean isForeignKey) {
        this.isForeignKey = isForeignKey;
    }

    /**
     * 是否为主键
     *
     * @return 主键
     */
    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }


    /**
     * 设置是否为主键
     *
     * @param isPrimaryKey 主键
     */
    public void setPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    /**
     * default value.
     *
     * @return 返回默认值.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * default value.
     *
     * @param value 默认值.
     */
    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    /**
     * column size.
     *
     * @return 返回当前列的大小
     */
    public ColumnSize getColumnSize() {
        return columnSize;
    }

    /**
     * column size.
     *
     * @param columnSize 当前列的大小
     */
    public void setColumnSize(ColumnSize columnSize) {
        this.columnSize = columnSize;
    }

    /**
     * allow null.
     *
     * @return 是否为可为NULL
     */
    public boolean isAllowNull() {
        return allowNull;
    }

    /**
     * allow null.
     *
     * @param isAllowNull 是否为可为NULL
     */
    public void setAllowNull(boolean isAllowNull) {
        this.allowNull = isAllowNull;
    }

    /**
     * column name.
     *
     * @return 返回name.
     */
    public String getName() {
        return name;
    }

    /**
     * column name.
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * get value type.
     *
     * @return get value type
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * value type
     *
     * @param valueType value type
     */
    public void setValueType(int valueType) {
        this.valueType = valueType;
    }


    /**
     * 是否为自增长列
     *
     * @return 自增返回TRUE
     */
    public boolean isSelfIncrease() {
        return selfIncrease;
    }

    /**
     * if selfIncrease.
     *
     * @param selfIncrease 是否为自增长列
     */
    public void setSelfIncrease(boolean selfIncrease) {
        this.selfIncrease = selfIncrease;
    }

    /**
     * column to SQL.
     *
     * @param dialect    数据库方言
     * @param conn       connection
     * @param tableName  tableName
     * @return 生成建表时Column的sql
     */
    public String toSQL(Dialect dialect, Connection conn, String tableName) {
        StringBuffer buffer = new StringBuffer();
        // The type text comes from the value type plus the size's toString, so both must be set
        // before toSQL.
        String colType = dialect.columnType2SQL(getValueType(), getColumnSize().toString());
        
        buffer.append(dialect.column2SQL(getName()));
        
        // For a self-increasing column the dialect's createSequence supplies everything after the
        // name. The default value and columnInit are not applied.
        if(isSelfIncrease()){
	        buffer.append(" ").append(dialect.createSequence(conn, tableName,
	        						dialect.column2SQL(getName()), colType));
        } else {
	        buffer.append(" ").append(colType);

	        if (getDefaultValue() != null) {
	            buffer.append(" ").append("DEFAULT");
	            // A String default is wrapped in single quotes as it stands, so "N" gives DEFAULT
	            // 'N'. Other objects are appended by toString, so 0 gives DEFAULT 0.
	            if (getDefaultValue() instanceof String) {
	                buffer.append(" ").append('\'').append(getDefaultValue()).append('\'');
	            } else {
	                buffer.append(" ").append(getDefaultValue());
	            }
	        }
	        // columnInit may return a different buffer, and its result is the one used.
	        buffer = dialect.columnInit(buffer, this);
        }

        return buffer.toString();
    }

    
    
}
