/*
 * Declares six log tables for record keeping, with their columns, and upgrades and indexes them.
 * When the base class calls initTableObjectList, the table objects are registered. Right after
 * that, addNewColumnToTable opens a connection from DBRecordManager and lets each object add
 * columns that an older schema lacks. generateIndexs takes a live connection, builds one CREATE
 * INDEX statement per table through that connection's dialect, and runs each statement on its own.
 * It commits after each success and skips indexes the database reports as existing. The execute
 * and export tables share one column layout with three later-added columns, and the print table
 * uses a layout without them.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录保存的相关表信息.
 */
public class RecordTables extends AbstractModuleTables {
	
	/**
	 * Holds the CREATE INDEX statements built by initIndexList, which generateIndexs reads in
	 * order; each initIndexList call appends six entries to whatever is already here.
	 */
	private List<String> indexList = new ArrayList<>();

	@Override
	protected void initTableObjectList(){
		// The registration order is the order in which addNewColumnToTable visits the tables.
		this.tableObjectList.add(new FR_EXECUTERECORD());
		this.tableObjectList.add(new FR_EXPORTRECORD());
		this.tableObjectList.add(new FR_PRINTRECORD());
		this.tableObjectList.add(new FR_ERRORRECORD());
		this.tableObjectList.add(new FR_SCHEDULERECORD());
		this.tableObjectList.add(new FR_FSRECORD());
		
		// This runs while the list is being built, so the record database must be reachable at
		// this point; a failure is only logged and initialisation carries on.
		addNewColumnToTable();
	}

	private void addNewColumnToTable() {
		Connection conn = null;
		try{
			conn = DBRecordManager.getDB().createConnection();
			conn.setAutoCommit(false);
			// The dialect comes from the same connection the table objects then alter, so columns
			// added by addNewColumnCompatibleOld are written for that database.
			Dialect dialect = DialectFactory.generateDialect(conn);

			for(int i = 0, len = tableObjectList.size(); i < len; i ++){
				// Table objects with no Table are skipped, although all six registered here return
				// one.
				if(tableObjectList.get(i).getTable() != null){
					tableObjectList.get(i).addNewColumnCompatibleOld(conn, dialect);
				}
			}
		}catch(Exception e){
			// Any exception ends the loop over the remaining tables; only its message is logged
			// and nothing is rethrown.
			FRContext.getLogger().error(e.getMessage());
		} finally {
		    // Runs on success and failure alike, so the connection opened here never outlives the
		    // call.
		    DBUtils.closeConnection(conn);
		}
	}
	
	/*
	 * 初始化时一些特殊的索引操作列表
	 */
	protected void initIndexList(Connection conn) {
		// Statements are built with the caller's connection dialect, in this table order: execute,
		// export, print, error, schedule, fs.
		Dialect dialect = DialectFactory.generateDialect(conn);
		indexList.add(createNTRecordIndexSQL("fr_exerecord", dialect));
		indexList.add(createNTRecordIndexSQL("fr_exprecord", dialect));
		indexList.add(createNTRecordIndexSQL("fr_ptrecord", dialect));
		indexList.add(createErrIndexSQL(dialect));
		indexList.add(createScheduleIndexSQL(dialect));
		indexList.add(createFSIndexSQL(dialect));
	}
	
	/**
	 * The caller owns the connection: it is used and committed once per index but is not closed
	 * here.
	 */
	public void generateIndexs(Connection connection) {
		initIndexList(connection);
		PreparedStatement stmt = null;
		int size = indexList.size();
        // Each index gets its own try block, so one failing statement does not stop the ones after
        // it.
        for(int i = 0; i < size; i ++){
			try {
				String createSql = indexList.get(i);
				
				// Blank entries are skipped without touching the database.
				if(StringUtils.isBlank(createSql)) {
					continue;
				}
				
				stmt = connection.prepareStatement(createSql);
				stmt.execute();
				// Committing after each index keeps earlier indexes in place even if a later one
				// fails.
				connection.commit();
				FRLogger.getLogger().info("Index has been created successfully!");
				stmt.close();
			} catch (Throwable e) {
				//Index已存在
				String message = e.getMessage();
				// Messages like these mean the index already exists, so running this again over an
				// existing schema moves silently to the next entry.
				if(message != null && (message.contains("already exists") || message.contains("Duplicate key name"))) {
						continue;
				}
				
				// Any other failure is logged at info level without its cause, the statement is
				// closed, and the loop still continues.
				FRLogger.getLogger().info("Index created failed!");
				try {
					if(stmt != null){
						stmt.close();
					}
				} catch (SQLException sqle) {
				}
			}
		}
	}
	
	/**
	 * Builds an index named after the table: for "fr_ptrecord" it yields create index
	 * fr_ptrecord_index on <table>(<logtime> asc, <type> asc), with the table and columns written
	 * by the dialect.
	 */
	private String createNTRecordIndexSQL(String tableName, Dialect dialect) {
		StringBuffer createIndexSql = new StringBuffer("create index ");
		createIndexSql.append(tableName).append("_index on ");
		createIndexSql.append(dialect.table2SQL(new Table(tableName))).append("(");
		createIndexSql.append(dialect.column2SQL("logtime")).append(" asc, ");
		createIndexSql.append(dialect.column2SQL("type")).append(" asc)");
		
		return createIndexSql.toString();
	}
	
	/**
	 * Same shape as createNTRecordIndexSQL, with the name fixed to fr_errrecord, giving
	 * fr_errrecord_index on logtime and then type.
	 */
	private String createErrIndexSQL(Dialect dialect) {
		StringBuffer createIndexSql = new StringBuffer("create index ");
		createIndexSql.append("fr_errrecord").append("_index on ");
		createIndexSql.append(dialect.table2SQL(new Table("fr_errrecord"))).append("(");
		createIndexSql.append(dialect.column2SQL("logtime")).append(" asc, ");
		createIndexSql.append(dialect.column2SQL("type")).append(" asc)");
		
		return createIndexSql.toString();
	}
	
	/**
	 * Same shape again, for fr_schedulerecord, giving fr_schedulerecord_index on logtime and then
	 * type.
	 */
	private String createScheduleIndexSQL(Dialect dialect) {
		StringBuffer createIndexSql = new StringBuffer("create index ");
		createIndexSql.append("fr_schedulerecord").append("_index on ");
		createIndexSql.append(dialect.table2SQL(new Table("fr_schedulerecord"))).append("(");
		createIndexSql.append(dialect.column2SQL("logtime")).append(" asc, ");
		createIndexSql.append(dialect.column2SQL("type")).append(" asc)");
		
		return createIndexSql.toString();
	}
	
	/**
	 * Unlike the other builders, the second key column here is username, because fr_fsrecord has
	 * no type column.
	 */
	private String createFSIndexSQL(Dialect dialect) {
		StringBuffer createIndexSql = new StringBuffer("create index ");
		createIndexSql.append("fr_fsrecord").append("_index on ");
		createIndexSql.append(dialect.table2SQL(new Table("fr_fsrecord"))).append("(");
		createIndexSql.append(dialect.column2SQL("logtime")).append(" asc, ");
		createIndexSql.append(dialect.column2SQL("username")).append(" asc)");
		
		return createIndexSql.toString();
	}

	/**
	 * Column layout used only by the print table: it has the same columns as NTTRECORD except
	 * time, and it does not override addNewColumnCompatibleOld, so the sql, browser and memory
	 * columns are not added to it here.
	 */
	private abstract class NTRECORD extends AbstractTableObject {
		@Override
		public void initColumns() {
			// ID is the first column in every layout in this class, declared each time with the
			// same size and flags.
			addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("tname", Types.VARCHAR, new ColumnSize(255));
			//执行/导出/打印的第N次
			addColumn("type", Types.TINYINT, new ColumnSize(4));
			//模版参数
			addColumn("param", Types.VARCHAR, new ColumnSize(2047));
			addColumn("ip", Types.VARCHAR, new ColumnSize(255));
			addColumn("username", Types.VARCHAR, new ColumnSize(255));
			addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
		}

	}

	/**
	 * Layout shared by the execute and export records: the NTRECORD columns plus an integer time
	 * column placed before logtime.
	 */
	private abstract class NTTRECORD extends AbstractTableObject {
		@Override
		public void initColumns() {
			addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("tname", Types.VARCHAR, new ColumnSize(255));
			//执行/导出/打印的第N次
			addColumn("type", Types.TINYINT, new ColumnSize(4));
			//模版参数
			addColumn("param", Types.VARCHAR, new ColumnSize(2047));
			addColumn("ip", Types.VARCHAR, new ColumnSize(255));
			addColumn("username", Types.VARCHAR, new ColumnSize(255));
			addColumn("userrole", Types.VARCHAR, new ColumnSize(255));
			//执行图表时间
			addColumn("time", Types.INTEGER, new ColumnSize(20));
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
		}
		
		/**
		 * Upgrades an existing table in place: each of sql, browser and memory is added only when
		 * findColumnInTable reports it absent, so running this again on an upgraded table adds
		 * nothing.
		 */
		@Override
		public void addNewColumnCompatibleOld(Connection conn, Dialect dialect){
			Table tab = this.getTable();
			//新加执行语句那一列, 以及执行该sql语句的浏览器，以及执行时的内存
			if(tab != null && !findColumnInTable("sql", conn, tab)){
				addColumnsToTable(new Column("sql", Types.LONGVARCHAR, new ColumnSize(10240)), conn, tab, dialect);
			}
			if(tab != null && !findColumnInTable("browser", conn, tab)){
				addColumnsToTable(new Column("browser", Types.VARCHAR, new ColumnSize(255)), conn, tab, dialect);
			}
			if(tab != null && !findColumnInTable("memory", conn, tab)){
				addColumnsToTable(new Column("memory", Types.NUMERIC, new ColumnSize(10)), conn, tab, dialect);
			}
		}
	}

	private class FR_PRINTRECORD extends NTRECORD {
		@Override
		public Table getTable() {
			return new Table("fr_ptrecord");
		}
	}

	private class FR_EXPORTRECORD extends NTTRECORD {
		@Override
		public Table getTable() {
			return new Table("fr_exprecord");
		}
	}

	private class FR_EXECUTERECORD extends NTTRECORD {
		@Override
		public Table getTable() {
			return new Table("fr_exerecord");
		}
	}

	/**
	 * 执行异常情况
	 */
	private class FR_ERRORRECORD extends AbstractTableObject {

		@Override
		public Table getTable() {
			return new Table("fr_errrecord");
		}

		/**
		 * trace is long text, while msg and sinfo are bounded varchar columns.
		 */
		@Override
		public void initColumns() {
			addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("tname", Types.VARCHAR, new ColumnSize(255));
			addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
			addColumn("type", Types.TINYINT, new ColumnSize(4));
			addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
			addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
		}
	}

	/**
	 * 定时调度记录
	 */
	private class FR_SCHEDULERECORD extends AbstractTableObject {

		@Override
		public Table getTable() {
			return new Table("fr_schedulerecord");
		}

		/**
		 * Same columns as the error table, plus detailmsg after logtime.
		 */
		@Override
		public void initColumns() {
			addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("tname", Types.VARCHAR, new ColumnSize(255));
			addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
			addColumn("type", Types.TINYINT, new ColumnSize(4));
			addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
			addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
			addColumn("detailmsg", Types.VARCHAR, new ColumnSize(1023));
		}
	}

	private class FR_FSRECORD extends AbstractTableObject{
		@Override
		public Table getTable() {
			return new Table("fr_fsrecord");
		}

		@Override
		public void initColumns() {
			// username and userrole are 1024 wide here, against 255 in the other record tables.
			addColumn("ID", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("username", Types.VARCHAR, new ColumnSize(1024));
			addColumn("userrole", Types.VARCHAR, new ColumnSize(1024));
			addColumn("ip", Types.VARCHAR, new ColumnSize(255));
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
		}
	}
}
