/*
 * Writes one row as a delete, an update or an insert, depending on what the table already holds.
 * dmlSubmit builds a condition from the row's values. With a valid condition, it deletes when a
 * key column is marked deleted; otherwise it tries an update through a lazily created UpdateConfig
 * and stops if rows were updated or the row already exists. Otherwise, unless the row is marked
 * deleted, a lazily created InsertConfig performs the insert. The helper configs share this
 * object's table, column list and submit jobs through copyConfig, and setTable pushes a new table
 * to every helper already created.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.InsertOrUpdate;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 先尝试删除或更新, 记录不存在时再插入
 */

public class IntelliDMLConfig extends DMLConfig {

    /**
     * Created on first insert and reused after that.
     */
    private InsertConfig insertConfig = null;

    // the PreparedStatement for insert
    protected Map pstmtMap = new HashMap();

    private DeleteConfig deleteConfig = null;

    private UpdateConfig updateConfig = null;

    /**
     * 条件有效时: 主键标记删除则删除, 否则尝试更新, 记录存在或已更新则返回;
     * 否则除非行已删除, 执行插入
     * @param conn
     * @param mark
     * @return
     * @throws SQLException
     */
    protected int dmlSubmit(Connection conn, Calculator c, Object[] mark,
                            Map self) throws SQLException {
        // -1 means nothing was written, because no columns are configured or no table is set.
        if (getColumnConfigCount() == 0 || table == null) {
			return -1;
		}
        Dialect dialet = DialectFactory.generateDialect(conn);
        final Where where = generateWhere(conn, mark);
        // Without a valid condition, the delete and update steps are skipped and the row goes
        // straight to the deleted-row check.
        if (Where.validate(where)) {
            // A key column marked deleted turns the write into a DELETE by the condition, and the
            // deleted row count is returned.
            if (doDelete(c)) {
                return new Delete(getTable(c), where, dialet).execute(conn);
            }
            int updatedRows = tryUpdate(conn, c, mark, dialet, where, self);
            //记录已存在或已更新时直接返回, 不再插入
            if (updatedRows != -1) {
				return updatedRows;
			}
        }
        // dmlSubmit does not insert a row marked deleted, whether or not a condition was built.
        if (isDeleted(c)) {
			return -1;
		}
        if (insertConfig == null) {
			insertConfig = new InsertConfig();
			copyConfig(insertConfig);
		}

        return this.insertConfig.dmlSubmit(conn, c, mark, self);
    }

    /**
     * 批量操作
     */
    protected int dmlSubmitBatch(int markIndex, Connection conn,
                                 Calculator c, Object[] mark, Map self) throws SQLException {
        return dmlSubmit(conn, c, mark, self);
    }

    /**
     * Same update-then-insert flow as dmlSubmit, without the delete steps, with a null calculator
     * and no self map. dialet is used only for the existence check.
     */
    public void simpleSubmit(Connection conn, Dialect dialet, Object[] mark)
            throws SQLException {
        if (getColumnConfigCount() == 0 || table == null) {
			return;
		}
        final Where where = generateWhere(conn, mark);
        if (Where.validate(where)) {
            int updatedRows = tryUpdate(conn, null, mark, dialet, where, null);
            if (updatedRows != -1) {
				return;
			}
        }

        if(insertConfig == null) {
            insertConfig = new InsertConfig();
            //copy all info
            copyConfig(insertConfig);
        }
        insertConfig.simpleSubmit(conn, mark);
    }

    /**
     * use update preparedStatement to update
     *
     * @param conn
     * @param mark
     * @return -1, 无需更新, 需要执行插入
     * @throws SQLException
     */
    private int tryUpdate(Connection conn, Calculator c, Object[] mark,
						  Dialect dialect, Where where, Map self) throws SQLException {
        if (updateConfig == null) {
            updateConfig = new UpdateConfig ();
            //copy all info
            copyConfig(updateConfig);
        }

        // A positive count is returned as is. Zero or less falls through to the existence check.
        int updatedRows = updateConfig.dmlSubmit(conn, c, mark, self);

        if (updatedRows>0) {
            return updatedRows;
        }else{
            // Checks existence with the same condition. A matching row gives 0, so the caller
            // skips the insert; no match gives -1. For example, an unchanged existing row gives 0,
            // and a new key gives -1.
            Select s = new Select(this.table, where, dialect);
            ResultSet resultSet = null;
            PreparedStatement pstmt = null;
            try{
                pstmt = s.createPreparedStatement(conn);
                resultSet = pstmt.executeQuery();
                return resultSet.next() ? 0 : -1;
            }catch(SQLException e){
                FRLogger.getLogger().error(e.getMessage(), e);
                // A failed check is logged and treated as a missing row, so the caller goes on to
                // insert.
                return -1;
            }finally{
                DBUtils.closeResultSet(resultSet);
                DBUtils.closeStatement(pstmt);
            }
        }
    }

    /**
     * Assigns references rather than copies, so changes to the column list or submit jobs made
     * here are seen by the helper config.
     */
    private void copyConfig(DMLConfig config) {
        config.table = table;
        config.columnConfigList = columnConfigList;
        config.submitJobList = submitJobList;
        config.setUpdateSelected(isUpdateSelected());
    }

    /**
     * Each helper holds its own table field, so every helper already created is updated to keep
     * all configs on the same table.
     */
    public void setTable(Table table) {
        this.table = table;
        if(insertConfig != null) insertConfig.table = table;
        if(deleteConfig != null) deleteConfig.table = table;
        if(updateConfig != null) updateConfig.table = table;
    }

    /**
     * Closes this object's own cached statement, then has each created helper close its statement
     * for the connection.
     */
    protected void closeStatement(Connection con) throws SQLException {
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(con);
        if (pstmt != null) {
			pstmt.close();
		}
        if(insertConfig != null) insertConfig.closeStatement(con);
        if(deleteConfig != null) deleteConfig.closeStatement(con);
        if(updateConfig != null) updateConfig.closeStatement(con);
    }

    /**
     * create a preparedStatement
     *
     * @param conn
     * @return
     * @throws SQLException
     */
    protected PreparedStatement createPreparedStatement(Connection conn)
            throws SQLException {
        IntList list = new IntList();//将要插入的列位置
        List attrList = new ArrayList();//将要插入的属性集合
        List valueList = new ArrayList();//"?" 的集合
        Dialect dialect = DialectFactory.generateDialect(conn);

        // Unlike InsertConfig, every configured column is included, so parameter i+1 matches
        // column i in fillInsertedPreparedStatement.
        for (int i = 0, size = this.getColumnConfigCount(); i < size; i++) {
            attrList.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
            valueList.add("?");
            list.add(i);
        }
        if(valueList.isEmpty()) {
			return null;
		}

        return conn.prepareStatement(
        		new StringBuilder().append("INSERT INTO ")
                .append(getTable().toStatementSQLString(dialect))
                .append(" (")
                .append(StableUtils.join(attrList, ","))
                .append(") VALUES (")
                .append(StableUtils.join(valueList, ","))
                .append(")")
                .toString());
    }

    private void fillInsertedPreparedStatement(PreparedStatement pstmt,
                                               Connection conn, Object[] mark) throws SQLException {
        for (int i = 0, size = this.getColumnConfigCount(); i < size; i++) {
            DBUtils.applyColumnTypeValue(
                    DialectFactory.generateDialect(conn),
                    conn,
                    getTable(),
                    getColumnName(i),
                    this.getColumnDefValue(i),
                    pstmt,
                    i + 1,
                    getColumnType(getColumnName(i), conn),
                    mark[i]);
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
    private int insert(Connection conn, Object[] mark)
            throws SQLException {
        // Uses the per-connection statement from pstmtMap, refilled with mark before each
        // execution.
        PreparedStatement insert = getPreparedStatement(conn);
        //set the variables to statement
        fillInsertedPreparedStatement(insert, conn, mark);
        return insert.executeUpdate();
    }

    private boolean doDelete(Calculator c) {
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);
            // Only key columns count here: a deleted mark on a non-key column does not trigger a
            // DELETE.
            if (cc.isKey() && cc.isDeleted(c)) {
				return true;
			}
        }
        return false;
    }

    private boolean isDeleted(Calculator c) {
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);
            // A column counts here whether or not it is a key, as long as its cell row is marked
            // deleted.
            if (cc.isDeletedColumnRow(c)) {
				return true;
			}
        }
        return false;
    }

    private void addColumn2InsertOrUpdate(InsertOrUpdate iou, Calculator c,
                                          Object[] mark, Connection conn) {
        for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
            ColumnConfig cColumnConfig = getColumnConfig(i);
            // 更新时, key不更新, 只作为条件
            if (!cColumnConfig.isKey() || !iou.isUpdate()) {
                // 更新时, 跳过设置了跳过且未修改的列
                if (!iou.isUpdate() || !cColumnConfig.isSkipUnmodified() || cColumnConfig.isModified(c)) {
                    String attr = cColumnConfig.getColumnName();
                    iou.addColumn(attr, getColumnType(attr, conn), mark[i]);
                }
            }
        }
    }


    public String toString() {
        return "update/insert into "
                + (this.table == null ? "null" : table.toString()) + " "
                + super.toString();
    }

    protected PreparedStatement getPreparedStatement(Connection con)
            throws SQLException {
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(con);
        if (pstmt == null) {
            pstmt = createPreparedStatement(con);
            pstmtMap.put(con, pstmt);
        }

        return pstmt;
    }

    protected boolean isIgnoreUpdate(Calculator c) {
        // Builds the UpdateConfig on demand, so a call made before any write still has a config to
        // delegate to.
        if(updateConfig == null){
            updateConfig = new UpdateConfig();
            copyConfig(updateConfig);
        }
        return updateConfig.isIgnoreUpdate(c);
    }
}
