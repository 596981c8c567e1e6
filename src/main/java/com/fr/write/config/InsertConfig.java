/*
 * Inserts one row per call, either at once or through a JDBC batch, using one INSERT statement
 * cached per connection in pstmtMap. A column is left out of the statement when its value is a
 * formula with empty content or when the insertIgnoreColumn properties list it for this table.
 * Filling the parameters applies the same test, so placeholders and values stay aligned. After an
 * insert the dialect decides whether the new row can be read back. If it can, the
 * properties-configured or first key column is located and the inserted row is copied into the
 * caller's self map. closeStatement drops a connection's cached statement.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.PropertiesUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * the implement of insert Configuration for database
 * 
 */

public class InsertConfig extends DMLConfig {

    protected Map pstmtMap = new HashMap();
    /**
     * Batch flush interval: insertBatch executes the accumulated batch after every 500th mark.
     */
    protected static final int BATCH_SIZE = 500;
    /**
     * Number of marks expected in a batch run. insertBatch also flushes on the last one, and 0
     * makes every call flush.
     */
    private int totalTimes = 0;

    public int getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    /**
     * Returns the row count from insert. self is filled only when the dialect reports it can query
     * back rows for that count.
     */
    public int dmlSubmit(Connection conn, Calculator c, Object[] mark,
                            Map self) throws SQLException {
        int rows = insert(conn, c, mark);
        Dialect dialect = getDialect(conn);

        if (dialect.isSupportQueryWhileInsert(rows)) {
            putSelfInCreaseColumn2Map(this, self, conn);
        }
        return rows;
    }

    protected int dmlSubmitBatch(int markIndex, Connection conn,
                                 Calculator c, Object[] mark, Map self) throws SQLException {
        // rows is 0 when the batch was only extended and not flushed, so the dialect check
        // receives 0 for those marks.
        int rows = insertBatch(markIndex, conn, c, mark);
        Dialect dialect = getDialect(conn);

        if (dialect.isSupportQueryWhileInsert(rows)) {
            putSelfInCreaseColumn2Map(this, self, conn);
        }
        return rows;
    }


    /*
     * execute the insert operation
     * @param conn
     * @param mark
     *
     * @throws SQLException
     */
    public void simpleSubmit(Connection conn, Object[] mark)
            throws SQLException {
        // The inserted row count is discarded, and self is never filled on this path.
        insert(conn, null, mark);

    }


    /**
     * 按自增列查出刚插入的记录, 放入self中
     *
     * @param config
     * @param self
     * @param conn
     */
    private void putSelfInCreaseColumn2Map(DMLConfig config, Map self,
										   Connection conn) {
        // With no self map there is nothing to fill, so no queries are run.
        if (self == null) {
			return;
		}
        //检测自增列并把自增列对应的记录插入self列表中
        Object value = null;
        String increaseKey = findSelfIncreaseKey(config);
        if (increaseKey != null) {
            // type stays 0 when the key column is not among the configured columns. It is then
            // passed as is to the dialect's identity query.
            int type = 0;
            for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
                if (ComparatorUtils.equals(getColumnName(i), increaseKey)) {
                    type = getColumnType(getColumnName(i), conn);
                    break;
                }
            }

            // First the generated key value is fetched, then the full row is re-selected by that
            // value and its columns are merged into self. A null value leaves self untouched.
            value = findRecordInsertedBySelfIncreaseKey(increaseKey, type,
                    getDialect(conn), conn);
            if (value != null) {
                self.putAll(findRecordByKeyAndValue(increaseKey, value, conn,
                        getDialect(conn)));
            }
        }
    }

    /**
     * 检测是否有自增序列
     * @param config
     * @return
     */
    private String findSelfIncreaseKey(DMLConfig config) {
        String increaseKey = null;

        // 检测properties文件看是否有自增键
        increaseKey = findSelfIncreaseKeyByConfig();

        // 按默认的方式, 获得主键
        if (increaseKey == null) {
            increaseKey = findSelfIncreaseKeyByDefault(config);
        }
        return increaseKey;

    }

    /**
     * 从配置文件中找主键
     * @return
     */
    private String findSelfIncreaseKeyByConfig() {
        PropertiesUtils.initSequenceProperties();
        // Looks up "<table name>.increaseKey" in the sequence properties; for example, a table
        // named orders reads orders.increaseKey. A missing entry yields null, and the first-key
        // search follows.
        return PropertiesUtils.getSequenceProperties().getProperty(table.getName()+".increaseKey");
    }

    /**
     * 找到第一个主键列
     *
     * @param config
     * @return
     */
    private String findSelfIncreaseKeyByDefault(DMLConfig config) {
        // Returns the first column flagged as key, in config order, or null when no column is a
        // key.
        for (int i = 0, size = config.getColumnConfigCount(); i < size; i++) {
            ColumnConfig cc = config.getColumnConfig(i);
            if (cc.isKey()) {
				return cc.getColumnName();
			}
        }
        return null;
    }


    /**
     * 按列名与值查找对应的记录
     *
     * @param name
     *            列名
     * @param selfOrSequnce
     *            值
     * @param conn
     *            数据库链接
     * @param dialect
     *            方言
     * @return 列名与列值对应的map
     */
    private Map findRecordByKeyAndValue(String name, Object selfOrSequnce,
										Connection conn, Dialect dialect) {
        Map map = new HashMap();

        // Column names come from DBUtils.checkInColumnNames on a select built for the table. If
        // none are found, an empty map is returned without querying.
        String[] colNames = DBUtils.checkInColumnNames(conn, dialect,
                DataCoreUtils.createSelectSQL(getTable(), null, dialect));
        if (colNames.length == 0) {
			return map;
		}

        Where where = new Where();
        where.addColumn(name, selfOrSequnce);

        Select s = new Select(getTable(), where, dialect);
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = s.createPreparedStatement(conn);
            resultSet = pstmt.executeQuery();

            // Only the first matching row is copied. If no row matches, the map stays empty.
            if (resultSet.next()) {
                for (int i = 0; i < colNames.length; i++) {
                    map.put(colNames[i], resultSet.getObject(colNames[i]));
                }
            }

        } catch (SQLException e) {
            // Query failures are logged and an empty or partly filled map is returned instead of
            // throwing.
            FRLogger.getLogger().error(e.getMessage(), e);
            return map;
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(pstmt);
        }

        return map;
    }


    private Object findRecordInsertedBySelfIncreaseKey(String name, int type,
													   Dialect dialect, Connection conn) {
        Object value = null;
        PreparedStatement pstmt = null;
        try {
            // The dialect builds the identity query from the table SQL, the key column name and
            // its type. The first column of the first row is taken as the new key value.
            pstmt = conn.prepareStatement(dialect.getIdentitySelectString(
                    dialect.table2SQL(getTable()), name, type));
            ResultSet set = pstmt.executeQuery();
            set.next();
            return set.getObject(1);
        } catch (Exception e) {
            // Any failure is logged and gives null, which makes the caller skip filling self.
            FRLogger.getLogger().error(e.getMessage(), e);
            return value;
        } finally {
            DBUtils.closeStatement(pstmt);
        }
    }

    /**
     * 关闭con对应的PreparedStatement
     *
     * @param con
     * @throws SQLException
     */
    protected void closeStatement(Connection con) throws SQLException {
        // Removing the entry makes the next getInsertedPreparedStatement prepare a fresh statement
        // for this connection.
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(con);
        if (pstmt != null) {
            pstmt.close();
            pstmtMap.remove(con);
        }
    }

    private PreparedStatement getInsertedPreparedStatement(Connection con)
            throws SQLException {
        // One statement per connection is reused across calls, so each fill overwrites the
        // previous parameters.
        PreparedStatement insert = (PreparedStatement) pstmtMap.get(con);
        if (insert == null) {
            insert = createInsertedPreparedStatement(con);
            pstmtMap.put(con, insert);
        }

        return insert;
    }

    /**
     * create a preparedStatement
     *
     * @param conn
     * @return
     * @throws SQLException
     */
    public PreparedStatement createInsertedPreparedStatement(Connection conn)
            throws SQLException {
        IntList list = new IntList();//将要插入的列位置
        List attrList = new ArrayList();//将要插入的属性集合
        List valueList = new ArrayList();//"?" 的集合
        
        Dialect dialect = getDialect(conn);
        // The column order here fixes the placeholder order, which fillInsertedPreparedStatement
        // reproduces by skipping the same ignored columns.
        for (int i = 0, size = this.getColumnConfigCount(); i < size; i++) {
            if (!isIgnoreColumn(i))
            {
                attrList.add( dialect.column2SQL(getColumnConfig(i).getColumnName()));
                valueList.add("?");
                list.add(i);
            }
            
        }
        // When every column is ignored, there is nothing to insert and no statement is prepared.
        if(valueList.isEmpty()) return null;
        
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("INSERT INTO ");
        sqlBuffer.append(this.getTable().toStatementSQLString(dialect));
        sqlBuffer.append(" (");
        sqlBuffer.append(StableUtils.join(attrList,","));
        sqlBuffer.append(") VALUES (");
        sqlBuffer.append(StableUtils.join(valueList,","));
        sqlBuffer.append(")");
        // The generated SQL is written at info level, but only when debug logging is enabled.
        if(FRLogger.getLogger().isLoggable(FRLogLevel.DEBUG)){
        	FRLogger.getLogger().info(sqlBuffer.toString());
        }
        return conn.prepareStatement(sqlBuffer.toString());
    }
    /**
     * 对于公式编写的数据，在公式对应的内容为空字符串时认为要忽略
     * @param i
     * @return
     */
    private boolean isIgnoreByEmptyFormula(int i)
    {
    	Object obj = this.getColumnConfig(i).getColumnValue();
    	if (isEmptyFormula(obj))
    	{
    		return true;
    	}
		return false;
    }
    
    /**
     * 此单元格是否应该忽略
     * @param i
     * @return
     */
    private boolean isIgnoreColumn(int i)
    {
    	if(isIgnoreByEmptyFormula(i))
    	{
    		return true;
    	}
    	String columnName = this.getColumnName(i);
    	if(isIgnoreInConfig(columnName))
    	{
    		return true;
    	}
    	return false;
    }
    /**
     * 查找配置文件中是否需要忽略该列
     * @param columnName
     * @return
     */
    private boolean isIgnoreInConfig(String columnName)
    {
    	if (columnName == null)
    	{
    		return false;
    	}
    	// The properties are fetched on every column check. A table without an entry ignores no
    	// columns.
    	Properties p = PropertiesUtils.getProperties("insertIgnoreColumn");
    	
    	String str = null;
		try {
			// The lookup key is the table name's default-charset bytes read as ISO8859-1. The
			// value found is turned back into bytes as ISO8859-1 and decoded with the default
			// charset.
			str = p.getProperty(new String(this.table.getName().getBytes(),"ISO8859-1") + ".ignoreColumns");
			if(str != null)
			{
				//按ISO8859-1取回字节, 再用默认编码解码
				str = new String(str.getBytes("ISO8859-1"));
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
    	if (str == null)
    	{
    		return false;
    	}
    	// Entries are comma separated, trimmed and compared case-insensitively. For example, with
    	// "ID, Created" the columns id and created are both ignored.
    	String[] strArray = str.split(",");
    	for(int i=0;i<strArray.length;i++)
    	{
    		if(ComparatorUtils.equals(columnName.compareToIgnoreCase(strArray[i].trim()), 0))
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * 是否是空公式
     * @param obj
     * @return
     */
    private boolean isEmptyFormula(Object obj)
    {
    	// Only FormulaProvider values can count as empty formulas. Plain values, including null or
    	// empty strings, are not ignored by this test.
    	if (obj instanceof FormulaProvider)
    	{
    		FormulaProvider f = (FormulaProvider)obj;
    		//内容为空字符串的公式，就忽略
    		return ComparatorUtils.equals("", f.getPureContent());
    	}
    	return false;
    }

    private void fillInsertedPreparedStatement(PreparedStatement pstmt,
                                               Connection conn, Calculator c, Object[] mark) throws SQLException {
        // i walks the column configs and indexes mark, while j counts only kept columns and gives
        // the 1-based parameter index. For example, with column 1 ignored, column 0 fills
        // parameter 1 and column 2 fills parameter 2.
        for (int i = 0,j=0, size = this.getColumnConfigCount(); i < size; i++) {
        	if(!isIgnoreColumn(i))
        	{
            Object value = null;
            value = mark[i];
            // DBUtils receives the column's default value and database type along with the raw
            // mark value when setting the parameter.
            DBUtils.applyColumnTypeValue(
                    getDialect(conn),
                    conn,
                    getTable(c),
                    getColumnName(i),
                    this.getColumnDefValue(i),
                    pstmt,
                    j + 1,
                    getColumnType(getColumnName(i), conn), value);
            //编号j前移，j是sql中的索引
            j++;
        	}
        }
    }

    /**
     * use insert preparedStatement to insert
     *
     * @param conn
     * @param mark
     * @return
     * @throws SQLException
     */
    private int insert(Connection conn, Calculator c, Object[] mark)
            throws SQLException {
    	PreparedStatement insert = getStatement(conn, c, mark);
        try {
            // Normal path: execute once and return the affected row count.
            return insert.executeUpdate();
        } catch (Exception e) {
            // If executeUpdate throws, the statement is refilled, run as a one-entry batch, then
            // closed and dropped from the cache. The result is the length of the batch
            // update-count array.
            insert = getStatement(conn, c, mark);
            insert.addBatch();
            int[] count = insert.executeBatch();
            insert.close();
            pstmtMap.remove(conn);
            return ArrayUtils.getLength(count);
        }
    }
    /**
     * 批量插入, 每BATCH_SIZE条或到达总次数时执行一次批处理
     * @param mark
     * @return
     * @throws SQLException
     */
    private int insertBatch(int markIndex,
                            Connection conn, Calculator c, Object[] mark)
            throws SQLException {

    	// Parameters are refilled from mark, and each call appends this mark to the cached
    	// statement's batch.
    	PreparedStatement insert = getStatement(conn, c, mark);
        insert.addBatch();

        // 没有totalTimes时每条都直接执行
        if (!((markIndex + 1) % BATCH_SIZE == 0 || markIndex + 1 == this
                .getTotalTimes() || 0 == this.getTotalTimes())) {
			return 0;
		}



        // The count is the length of the executed batch's result array. Clearing lets the same
        // cached statement start the next batch.
        int resultLen = ArrayUtils.getLength(insert.executeBatch());
        insert.clearBatch();
        return resultLen;
    }
    private PreparedStatement getStatement(Connection conn, Calculator c, Object[] mark)
    throws SQLException
    {
    	PreparedStatement insert = getInsertedPreparedStatement(conn);
        //set the variables to statement
        fillInsertedPreparedStatement(insert, conn, c, mark);
        return insert;
    }


    public String toString() {
        return "insert into " + table.toString() + " " + super.toString();
    }

    protected boolean isIgnoreUpdate(Calculator c) {
        return false;
    }
    protected void dealWithIllegal(Connection conn, Calculator c)
            throws SQLException {
    	// Executes whatever batch is pending on this connection's cached statement, preparing the
    	// statement first if none is cached.
    	PreparedStatement insert = getInsertedPreparedStatement(conn);
        insert.executeBatch();
    }

}
