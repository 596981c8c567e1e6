/*
 * Describes a database table as an ordered list of Column objects, filled by the subclass's
 * initColumns during construction, and uses that list to test for, create, drop and extend the
 * table over a JDBC connection. Existence is tested by preparing and running a select on the
 * table, by default naming every column, so a table missing one of the columns counts as absent.
 * When that full check fails but a same-named table answers, createTable drops it and builds it
 * again from columnsList and any unique keys added beforehand. Apart from dropTable, which
 * rethrows, SQL failures caught here are logged, swallowed or returned as false.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.UniqueKey;
import com.fr.general.FRLogger;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * The abstract tableObject description.
 */
@API(level = AbstractTableObject.CURRENT_LEVEL)
public abstract class AbstractTableObject extends AbstractProvider implements TableObject {

    /**
     * Columns in the order they go into CREATE TABLE and into the existence check. They are read
     * by index through getColumn.
     */
    protected List columnsList = new ArrayList();

    /**
     * Set to true only after createTable's CREATE statement has executed and been committed.
     */
    protected boolean newTable = false;
    /**
     * Stays null until addUniqueKey receives a non-null key. createTable skips unique keys while
     * it is null.
     */
    protected List uniqueKeyList = null;

    public static final int CHECK_TABLE_EXSIT_ON_TABLENAME = 0;
    public static final int CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME = 1;
    /**
     * Defaults to checking every column, so checkExist passes only when the table and all listed
     * columns answer. CHECK_TABLE_EXSIT_ON_TABLENAME checks the table name alone.
     */
    protected int checkTableExistLevel = CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME;

    @Override
    public int currentAPILevel() {
        return TableObject.CURRENT_LEVEL;
    }

    @Override
    public String mark4Provider() {
        return getTable().getName();

    }

    /**
     * init columns.
     */
    protected abstract void initColumns();

    /**
     * Constructor.
     */
    public AbstractTableObject() {
        // Runs inside this constructor, before any subclass constructor body or subclass field
        // initializer, so an initColumns override cannot use the subclass's own fields yet.
        initColumns();
    }

    /**
     * foreign key reference.
     * @return foreign key
     */
    public String foreignReference() {
        return null;
    }

    /**
     * getColumn.
     * @param i index
     * @return column
     */
    protected Column getColumn(int i) {
        return (Column)(columnsList.get(i));
    }

    /**
     * add column.
     * @param c column
     */
    protected void addColumn(Column c) {
        // A null column is ignored. The overloads below always add a newly built Column.
        if (c != null) {
            columnsList.add(c);
        }
    }

    /**
     * add column.
     * @param name name
     * @param column column
     * @param columnsize columnsize
     */
    protected void addColumn(String name, int column, ColumnSize columnsize) {
        this.addColumn(name, column, columnsize, true);
    }

    /**
     * add column.
     * @param name name
     * @param column column
     * @param columnsize columnsize
     * @param flag isAllowNull
     */
    protected void addColumn(String name, int column, ColumnSize columnsize, boolean flag) {
        this.addColumn(name, column, columnsize, flag, false);
    }


    /**
     * add column.
     * @param name name
     * @param column column
     * @param columnsize columnsize
     * @param flag flag1
     * @param flag1 flag2
     */
    protected void addColumn(String name, int column,
                             ColumnSize columnsize, boolean flag, boolean flag1) {
        this.addColumn(name, column, columnsize, flag, flag1, false);
    }

    /**
     * add column.
     * @param name name
     * @param column column
     * @param columnsize columnsize
     * @param flag flag1
     * @param flag1 flag2
     * @param flag2 flag3
     */
    protected void addColumn(String name, int column,
                             ColumnSize columnsize, boolean flag, boolean flag1, boolean flag2) {
        // The flags map to allowNull, isPrimaryKey and selfIncrease in that order, with a null
        // default value. The shorter overloads pass true, false and false for them.
        Column c = new Column(name, column, columnsize,
                null, flag, flag1, flag2);
        columnsList.add(c);
    }

    @Override
    public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {

    }


    /**
     * table是否存在，根据规则进行判断
     *
     * @param conn 连接
     * @return table存在
     */
    @Override
    public boolean checkExist(Connection conn) {

        return checkTable(conn, checkTableExistLevel == CHECK_TABLE_EXSIT_ON_TABLENAME);
    }

    /**
     * 判断是否存在
     *
     * @param conn 连接
     * @param onTableName 是否根据table名判断
     * @return table存在
     */
    public boolean checkTable(Connection conn, boolean onTableName) {

        // The statement text comes from noResultSQL instead of the normal select SQL. Only whether
        // preparing and executing it succeeds matters here, not any rows.
        Select select = new Select(getTable(), DialectFactory.generateDialect(conn)){
            public String toStatementSQLString(Dialect dialect){
                return noResultSQL();
            }
        };

        // Adding each column name means a column the table lacks makes the query fail. For
        // example, with columns A and B listed and only A present, checkTable(conn, false) returns
        // false while checkTable(conn, true) returns true.
        if (!onTableName) {
            for (int i = 0, count = columnsList.size(); i < count; i++) {
                select.addColumnName(getColumn(i).getName());
            }
        }

        PreparedStatement ps = null;
        try {
            ps = select.createPreparedStatement(conn);
        } catch (SQLException se) {
            // A failure while preparing the statement counts as the table not existing.
            return false;
        }

        try {
            // The result set is never read; successful execution alone means the table exists.
            ps.executeQuery();
            ps.close();
        } catch (SQLException se) {
            try {
                ps.close();
            } catch (SQLException se1) {
                FRLogger.getLogger().error(se1.getMessage(),se1);
            }
            return false;
        }

        return true;
    }



    /**
     * 是否存在同名的表
     * @param conn 连接
     * @return 同名表存在
     */
    public boolean checkSameNameTableExist(Connection conn) {
        return checkTable(conn, true);
    }

    /**
     * 添加唯一索引
     * @param uniqueKey 唯一索引
     */
    public void addUniqueKey(UniqueKey uniqueKey) {
        if (uniqueKey == null) {
            return;
        }

        if (uniqueKeyList == null) {
            uniqueKeyList = new ArrayList();
        }
        uniqueKeyList.add(uniqueKey);
    }

    /**
     * 创建表
     *
     * @param conn 连接
     */
    @Override
    public void createTable(Connection conn) {
        // Nothing is done when the check passes at the configured level.
        if (checkExist(conn)) {
            return;
        }

        // 如果存在同名的表,先删除原表
        if (checkSameNameTableExist(conn)) {
            // 有可能删除失败
            try {
                // Reached when the name answers but the column check failed, so a successful drop
                // discards the old table and its rows. A failed drop is only logged, and creation
                // still goes ahead.
                dropTable(conn);
            } catch (Exception e) {
                FRLogger.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        PreparedStatement ps = null;

        // The dialect built from the connection shapes the column SQL and decides whether the
        // Oracle trigger below is created.
        Dialect dialect = DialectFactory.generateDialect(conn);
        CreateTable createTable = new CreateTable(getTable(), dialect);
        for (int i = 0, count = columnsList.size(); i < count; i++) {
            createTable.addColumn(getColumn(i));
        }

        if (uniqueKeyList != null) {
            Iterator it = uniqueKeyList.iterator(); 
            while(it.hasNext() ){
                UniqueKey key = (UniqueKey)it.next();
                createTable.addUniqueKey(key);
            }
        }
        
        try {
            ps = createTable.createPreparedStatement(conn);
            ps.execute();
            conn.commit();
            FRLogger.getLogger().info("Table " + getTable().getName() + " has been created successfully!");
            // newTable becomes true only on this path. An exception anywhere above it is logged,
            // not thrown, and leaves newTable false.
            newTable = true;
            ps.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException se) {
                FRLogger.getLogger().error(se.getMessage(), se);
            }
        }

        // This step runs for any Oracle dialect, whatever the outcome of the CREATE above.
        if (dialect instanceof OracleDialect) {
            ((OracleDialect)dialect).createTrigger(conn);
        }
    }

    /**
     * drop table.
     * @param conn connection
     * @throws Exception exception
     */
    @Override
    public void dropTable(Connection conn) throws Exception {
        PreparedStatement ps = null;

        try {
            // The table name passes through the dialect's column2SQL, the same call Column.toSQL
            // uses for column names.
            ps = conn.prepareStatement("DROP TABLE "
					+ DialectFactory.generateDialect(conn).column2SQL(
							getTable().getName()));
            ps.execute();
            FRLogger.getLogger().info(
					"Table " + getTable().getName()
							+ " has been deleted successfully");
            ps.close();
            conn.commit();
        } catch (SQLException se) {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException se1) {
                FRLogger.getLogger().error(se1.getMessage(), se1);
            }
            // Unlike the other methods here, the failure is rethrown after the statement is
            // closed. createTable catches and logs it.
            throw se;
        }

    }


	/**
	 * Adds one column through AddColumn and commits. Any failure is rolled back and swallowed, so
	 * the caller learns nothing about success; findColumnInTable can confirm the result.
	 */
	protected void addColumnsToTable(Column column, Connection conn,
			Table table, Dialect dialect) {
		PreparedStatement ps = null;

		try {
			AddColumn ac = new AddColumn(table, column, dialect);
			ps = ac.createPreparedStatement(conn);
			ps.execute();
			conn.commit();
		} catch (Exception se) {
			// The rollback is attempted only with a non-null connection. Its own failure is
			// ignored so that the finally block still closes the statement.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					// do it nothing
				}
			}
		} finally {
			// 关闭ps
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				// do it nothing
			}
		}
	}

    /**
     * 查找指定的表中是否存在列
     *
     * @param tableColumnName 需要查找的列名
     * @param conn            Connection
     * @param table           table
     * @return true表示存在,false表示不存在
     *
     */
    protected boolean findColumnInTable(String tableColumnName,
                                        Connection conn, Table table) {

        PreparedStatement ps = null;
        Select select = new Select(table, DialectFactory.generateDialect(conn)){
            public String toStatementSQLString(Dialect dialect){
                return noResultSQL();
            }
        };

        try {
            ps = select.createPreparedStatement(conn);
        } catch (SQLException se) {
            return false;
        }

        try {
            // Column names come from the result metadata and are compared without regard to case,
            // so looking up "id" matches a column reported as ID.
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData tableMetaData = rs.getMetaData();
            int filedNumber = tableMetaData.getColumnCount();
            for (int i = 1; i <= filedNumber; i++) {
                String existColumn = tableMetaData.getColumnName(i);
                if (tableColumnName.equalsIgnoreCase(existColumn)) {
                    // Returning here still runs the finally block, and closing the statement also
                    // closes its result set.
                    return true;
                }
            }

        } catch (SQLException se) {
            // A failed query is reported as the column not being found.
        } finally {
            try {
                ps.close();
            } catch (SQLException se1) {
            }
        }
        // Also reached when the query fails or no column name matches.
        return false;
    }

}
