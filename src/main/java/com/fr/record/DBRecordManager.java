/*
 * Records errors, schedule runs, file-system actions, executions, exports and prints into a log
 * database in the background, and runs timers that trim stored traces, clean log tables and export
 * monthly usage files. Each record method builds an Insert and puts it on a shared concurrent
 * queue. The single DBThread, made by getInstance through initThread, waits on its own monitor and
 * drains that queue through jdbcTemplate. Building DBThread calls init, which creates tables and
 * indexes, builds jdbcTemplate and starts the timers, so no insert or timer task runs before that
 * setup succeeds. The static connection from getDB is used by all of them and is reset on
 * environment change or servlet stop.
 */
package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.RecordManager;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库实现的记录器
 */
public class DBRecordManager implements RecordManager {
    /**
     * Holds the three tasks scheduled in initDelTraceTimer; shutdownDB cancels it.
     */
    private static Timer DB_RECORD_MANAGER_TIMER = null;
    /**
     * Built lazily by getDB; the environment listener and shutdownDB set it back to null so the
     * next getDB builds it again.
     */
    private static JDBCDatabaseConnection databaseConnection = null;
    /**
     * Created in init before the timers start; the DBThread and the timer tasks run their
     * statements through it.
     */
    private JdbcTemplate jdbcTemplate;
    private static final int STATE_ERROR = -2;
    private static final int STATE_ON = 1;
    /**
     * Becomes STATE_ERROR when init fails; DBThread.run stops looping once it leaves STATE_ON, and
     * isOK reports it.
     */
    private int state = DBRecordManager.STATE_ON;
    private static DBRecordManager manager = null;
    //异步执行待插入的数据库语句列表
    private volatile Queue<Insert> queue = new ConcurrentLinkedQueue<Insert>();
    //异步执行插入工作的线程
    private DBThread thread;
    private int dayofweek = 7;//保留最近一周的运行轨迹记录
    /**
     * The (long) cast before multiplying keeps products such as 30*24*3600*1000 = 2,592,000,000 ms
     * from overflowing int.
     */
    private int dayofmouth = 30;
    private int hourofday = 24;
    private int secondofhour = 3600;
    private int thousand = 1000;
    /**
     * Loaded or created in initDelTraceTimer; DelTimerTask4Log reads the clean rate from it and
     * writes back the last clean time.
     */
    private FRLogCleanAttr cleanAttr;

    /**
     * Builds a Where from two logtime cutoffs, one week ago and thirty days ago, plus a trace
     * condition, then sets trace to null in matching fr_errrecord rows, keeping the rows
     * themselves.
     */
    private class DelTimerTask extends TimerTask {

        public void run() {

            Where where = new Where();
            Date nearWeek = new Date(System.currentTimeMillis() - (long) dayofweek * hourofday * secondofhour * thousand);
            Date outOfDate = new Date(System.currentTimeMillis() - (long) dayofmouth * hourofday * secondofhour * thousand);
            //build the where sql
            where.addColumn("logtime", Types.TIMESTAMP, 4, nearWeek);
            where.addColumn("logtime", Types.TIMESTAMP, 2, outOfDate);
            where.addColumn("trace", Types.LONGVARCHAR, 1, "");
            Connection conn = null;
            try {
                // The connection is opened only so the dialect for the update can be chosen; the
                // update is executed by jdbcTemplate, and conn is closed in finally.
                conn = DBRecordManager.getDB().createConnection();
                Update update = new Update(new Table("fr_errrecord"), where, DialectFactory.generateDialect(conn));
                update.addColumn("trace", Types.LONGVARCHAR, null);
                jdbcTemplate.execute(update);
            } catch (Exception e) {
                // Errors are caught and logged because an uncaught exception in a TimerTask would
                // cancel the whole Timer and stop the other tasks.
                FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
            } finally {
                DBUtils.closeConnection(conn);
            }
        }

    }

    //处理日志表清理的 timerTask
    private class DelTimerTask4Log extends TimerTask {
        public void run() {

            // The task stays scheduled while auto clean is off; each tick just returns here.
            if (!cleanAttr.isAutoClean()) {
                return;
            }

            LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");

            //如果插件开启, 不在此清理
            if (processor != null && processor.isEnabled()) {
                return;
            }

            // The clean rate is in days; e.g. a rate of 15 gives 15*24*3600*1000 = 1,296,000,000
            // ms between cleans.
            long rate = (long) cleanAttr.getFrLogCleanRate() * hourofday * secondofhour * thousand;

            //未经初始化 或者是当前大于间隔
            if (cleanAttr.getLastCleanTime() <= 0 || System.currentTimeMillis() - rate >= cleanAttr.getLastCleanTime()) {
                // The last clean time is stamped before cleaning. Example: rate 15 days, last
                // clean 16 days ago, so now minus the rate lies past the last clean time and
                // cleaning runs; at 14 days it would wait.
                cleanAttr.setLastCleanTime(System.currentTimeMillis());

                DBRecordUtils.cleanLogTables();

                // Storing the attribute and writing the configuration keeps the last clean time
                // across restarts; a write failure is only logged and the in-memory time still
                // holds.
                ConfigManager.getProviderInstance().setLogCleanAttr(cleanAttr);

                //写回配置, 更新最后一次的清理时间
                try {
                    FRContext.getCurrentEnv().writeResource(ConfigManager.getProviderInstance());
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Runs daily and exports the previous calendar month into two files named with that month as
     * yyyyMM. Each export returns early when its file exists, so only the first successful run in
     * a month writes anything.
     */
    private class FunctionCollectorTimerTask extends TimerTask {
        public void run() {

            // The window runs from the first of last month up to the first of this month.
            Date currMonth1st = DBRecordUtils.getOffsetMonth1st(0);
            Date lastMonth1st = DBRecordUtils.getOffsetMonth1st(-1);

            String fileNamePrefix = DateUtils.getDate2Str("yyyyMM", lastMonth1st);
            String expFilePath = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "product_improvement");
            String expFileName1 = "funcmsg" + fileNamePrefix + ".txt";
            String expFileName2 = "tempmsg" + fileNamePrefix + ".txt";


            DBRecordManager.this.exportFunctionPointMsg(expFileName1, expFilePath, lastMonth1st, currMonth1st);
            DBRecordManager.this.exportTempUsageMsg(expFileName2, expFilePath, lastMonth1st, currMonth1st);

        }
    }

    /**
     * Builds the filter for fr_functionrecord from the logtime window given and a func condition;
     * only exportFunctionPointMsg uses it.
     */
    private static Where createWhere(Date beginDate, Date endDate) {
        Where where = new Where();
        where.addColumn("logtime", Types.TIMESTAMP, 3, beginDate);
        where.addColumn("logtime", Types.TIMESTAMP, 4, endDate);
        where.addColumn("func", Types.VARCHAR, 1, "");

        return where;
    }

    /**
     * Writes one line per key of each row's func JSON object, as key,logtime, into
     * expFilePath/expFilename. E.g. a row whose func is {"a":1,"b":2} logged at t gives the lines
     * a,t and b,t.
     */
    private void exportFunctionPointMsg(String expFilename, String expFilePath, final Date beginDate, Date endDate) {

        File file = new File(StableUtils.pathJoin(expFilePath, expFilename));

        // An existing file means this month was already exported, so the daily task does nothing.
        if (file.exists()) {
            return;
        }

        Where where = DBRecordManager.createWhere(beginDate, endDate);
        Select select = null;
        Connection connection = null;
        try {
            connection = DBRecordManager.getDB().createConnection();
            // Creates fr_functionrecord with func and logtime columns before querying;
            // makesureTableExist only logs a creation error, so the method goes on.
            makesureTableExist(new AbstractTableObject() {
                protected void initColumns() {
                    this.addColumn("func", Types.VARCHAR, new ColumnSize(255));
                    this.addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
                }

                public Table getTable() {
                    return new Table("fr_functionrecord");
                }
            }, connection);

            select = new Select(new Table("fr_functionrecord"), where, DialectFactory.generateDialect(connection));
        } catch (Exception e1) {
            FRLogger.getLogger().info("generate dialect failed!");
        } finally {
            // This connection serves only table creation and dialect choice and is closed before
            // the query runs through jdbcTemplate.
            DBUtils.closeConnection(connection);
        }

        if (select == null) {
            FRLogger.getLogger().info("create select sql failed");
        }

        try {
            final StringBuffer csvRowBuf = new StringBuffer();
            jdbcTemplate.executeQuery(select, new ResultSetExtractor() {
                @Override
                public Object extractData(ResultSet rs) throws Exception {
                    // Rows are appended to csvRowBuf, which is read after executeQuery returns;
                    // the extractor's return value is not used here.
                    while (rs.next()) {
                        String column = rs.getString("func");
                        String time = GeneralUtils.objectToString(rs.getTimestamp("logtime"));
                        JSONObject func = new JSONObject(column);
                        Iterator iterator = func.keys();
                        while (iterator.hasNext()) {
                            Object key = iterator.next();
                            csvRowBuf.append(key).append(",").append(time).append(System.getProperty("line.separator"));
                        }
                    }
                    return csvRowBuf;
                }
            });
            // getBytes uses the platform default charset for the file contents.
            IOUtils.copy(new ByteArrayInputStream(csvRowBuf.toString().getBytes()), expFilename, new File(expFilePath));
        } catch (Exception e) {
            FRLogger.getLogger().info("collect product info of func failed!");
        }
    }

    /**
     * Collects rows from fr_exerecord, fr_exprecord and fr_ptrecord into one file, one line per
     * row as tname,username,type,logtime, using prepared statements on a single connection instead
     * of jdbcTemplate.
     */
    private void exportTempUsageMsg(String expFileName, String expFilePath, Date beginTime, Date endTime) {

        File file = new File(StableUtils.pathJoin(expFilePath, expFileName));

        if (file.exists()) {
            return;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Connection connection = null;

        String[] tables = {"fr_exerecord", "fr_exprecord", "fr_ptrecord"};

        try {
            connection = DBRecordManager.getDB().createConnection();

            StringBuffer csvRowBuf = new StringBuffer();

            for (int i = 0; i < tables.length; i++) {
                // A table whose select could not be built yields null and is skipped, so the
                // remaining tables are still exported.
                Select select = getSingleSelectSQL(tables[i], beginTime, endTime, connection);
                if (select != null) {
                    statement = select.createPreparedStatement(connection);
                    resultSet = statement.executeQuery();
                    while (resultSet.next()) {
                        String tname = resultSet.getString("tname");
                        String username = resultSet.getString("username");
                        int type = resultSet.getInt("type");
                        String time = GeneralUtils.objectToString(resultSet.getTimestamp("logtime"));
                        csvRowBuf.append(tname)
                                .append(",")
                                .append(username)
                                .append(",")
                                .append(type)
                                .append(",")
                                .append(time).append(System.getProperty("line.separator"));
                    }
                    // 每张表查询完即释放, 避免前面的语句泄漏
                    DBUtils.closeResultSet(resultSet);
                    DBUtils.closeStatement(statement);
                }
            }
            // The file is written only after every query succeeded; any exception skips the write,
            // so the next daily run tries again since no file exists.
            IOUtils.copy(new ByteArrayInputStream(csvRowBuf.toString().getBytes()), expFileName, new File(expFilePath));

        } catch (Exception e) {
            FRLogger.getLogger().info("collect product info of tpl failed!");
        } finally {
            // These close the statement and result set left open when a query throws inside the
            // loop.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Selects tname, username, logtime and type from the named table within the logtime window;
     * returns null instead of throwing when building fails.
     */
    private Select getSingleSelectSQL(String tablename, Date beginTime, Date endTime, Connection connection) throws Exception {

        Select select = null;
        try {
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP, 3, beginTime);
            where.addColumn("logtime", Types.TIMESTAMP, 4, endTime);

            select = new Select(new Table(tablename), where, DialectFactory.generateDialect(connection));

            select.addColumnName("tname");
            select.addColumnName("username");
            select.addColumnName("logtime");
            select.addColumnName("type");
        } catch (Exception e) {
            FRLogger.getLogger().info("generate select sql failed");
            select = null;
        }
        return select;
    }

    /**
     * Synchronized so only one manager and one DBThread are made. initThread builds DBThread,
     * whose constructor runs init; if that throws, manager is reset to null so the next call
     * retries from the start.
     */
    public static synchronized RecordManager getInstance() {
        if (manager == null) {
            manager = new DBRecordManager();
            try {
                manager.initThread();
            } catch (RuntimeException e) {
                manager = null;
                throw e;
            }
        }
        return manager;
    }

    static {
        // An environment change drops the cached connection so the next getDB builds one for the
        // new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DBRecordManager.databaseConnection = null;
            }
        });
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            // Restarts the writer thread of an existing manager; a new DBThread reruns init,
            // rebuilding tables, jdbcTemplate and timers.
            public void onServletStart() {
                if (manager != null) {
                    manager.initThread();
                }
            }

            public void onServletStop() {
                //tomcat关闭前需要shutdown
                try {
                    shutdownDB();
                } catch (Throwable e) {
                    FRContext.getLogger().error("shutdown logdb failed" + e.getMessage());
                }
            }
        });
    }

    /**
     * Instances come only from getInstance.
     */
    private DBRecordManager() {
    }

    /**
     * Returns when a thread already exists; shutdownDB clears the field so a later call builds a
     * fresh one. state is reset first because the thread's loop exits on any state other than
     * STATE_ON.
     */
    private void initThread() {
        if (thread != null) {
            return;
        }
        state = STATE_ON;
        thread = new DBThread();
        thread.start();
    }

    /**
     * Opens a connection to create the module tables and then their indexes, then makes
     * jdbcTemplate and starts the timers; on failure state becomes STATE_ERROR and the error goes
     * back to the DBThread constructor.
     */
    private void init() throws Exception {
        Connection conn = null;
        try {
            conn = getDB().createConnection();
            // 各个模块中的数据库操作
            RecordTables rt = new RecordTables();
            rt.generatorModuleTables(conn);
            //创建索引...
            rt.generateIndexs(conn);
            //初始化JDBCTemplate
            jdbcTemplate = new JdbcTemplate(getDB());

            initDelTraceTimer();
        } catch (Exception e) {
            state = STATE_ERROR;
            throw e;
        } finally {
            //关闭连接
            DBUtils.closeConnection(conn);
        }
    }

    //判断汇总是否正常
    public boolean isOK() {
        return state != STATE_ERROR;
    }

    /**
     * Synchronized so concurrent first callers share one connection object.
     */
    public static synchronized JDBCDatabaseConnection getDB() {
        if (databaseConnection == null) {
            initLogDBConnection();
        }
        return databaseConnection;
    }

    private static void initLogDBConnection() {
        if (databaseConnection == null) {
            // With the LogDBRecordProcessor plugin present and enabled its driver, URL and
            // credentials are used; otherwise the embedded logdb database is used.
            LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
            if (processor != null && processor.isEnabled()) {//如果插件开启和实现类都存在
                databaseConnection = getLogDBConnection(processor);
            } else {
                databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
            }
        }
    }

    /**
     * Builds a pooled connection from the plugin settings: one connection at start, at most five
     * active, and a pool wait of at most 5000 ms.
     */
    private static JDBCDatabaseConnection getLogDBConnection(LogDBRecordProcessor processor) {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection(processor.driver(),
                processor.url(), processor.username(),
                processor.password());
        connection.setOriginalCharsetName(processor.originalCharset());
        connection.setNewCharsetName(processor.newCharset());
        DBCPConnectionPoolAttr dbcpAttr = new DBCPConnectionPoolAttr();
        dbcpAttr.setInitialSize(1);// 初始化1个连接
        dbcpAttr.setMaxActive(5);
        dbcpAttr.setMaxWait(5000);//最大等待时间
        connection.setDbcpAttr(dbcpAttr);
        return connection;
    }

    /**
     * Stops the writer thread, cancels the timer, then shuts the database: a shutdown statement
     * without the plugin, or the plugin's showdown method with it. databaseConnection is nulled in
     * finally even if this throws. Inserts still queued when the thread ends stay in the queue
     * unexecuted.
     */
    private static synchronized void shutdownDB() throws Exception {

        if (DBRecordManager.manager != null) {
            DBThread thread = manager.thread;
            if (thread != null) {
                thread.end();
            }
            // Clearing the field lets initThread start a new thread on the next servlet start.
            manager.thread = null;
        }

        try {
            if (DB_RECORD_MANAGER_TIMER != null) {
                DB_RECORD_MANAGER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }

        if (databaseConnection != null) {
            try {
                Connection conn = databaseConnection.createConnection();
                LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
                if (processor == null) {
                    conn.createStatement().execute("shutdown");
                } else {
                    processor.showdown(conn);
                }
            } finally {
                databaseConnection = null;
            }
        }
    }

    /**
     * Like every record method, this only queues the insert; it is written later on the DBThread,
     * where errors are swallowed, so callers never see a database failure from the write.
     */
    public void recordErrorInfo(String tableName, short type, String tid, String trace, String content) throws Exception {
        Insert insert = ErrorRecord.getInstance().createInsert(
                tableName, type, tid, trace, content, new Date());
        addToExecuteQueue(insert);
    }

    public void recordScheduleInfo(String tableName, short type, String tid, String trace, String content, String reportSetName) throws Exception {

        java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-DD HH:mm:ss");

        Insert insert = ScheduleRecord.getInstance().createInsert(tableName, type, tid, trace, content, format.parse(format.format(new Date())), reportSetName);
        addToExecuteQueue(insert);
    }

    public void recordFSInfo(String filePath, String password, String fsPath) throws Exception {
        Insert insert = FSRecord.getInstance().createInsert(filePath, password, fsPath);
        addToExecuteQueue(insert);
    }

    /**
     * Inserts are dropped without notice when null or when no thread exists, e.g. after
     * shutdownDB. notify is sent under the thread's monitor, matching the locked empty check in
     * DBThread.run.
     */
    private void addToExecuteQueue(Insert insert) {
        if (insert != null && thread != null) {
            queue.add(insert);
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    public void recordExecuteInfo(String tableName, DeclareRecordType msgType,
                                  ExecuteInfo executeInfo) throws Exception {
        addToExecuteQueue(ExecuteRecord.getInstance().createInsert(tableName, msgType.getTypeMark(), executeInfo));
    }

    /**
     * Builds the same insert as recordExecuteInfo; only the table name and type mark passed in
     * tell the two apart.
     */
    public void recordAccessNoExecuteInfo(String tableName, DeclareRecordType msgType,
                                          ExecuteInfo executeInfo) throws Exception {
        addToExecuteQueue(ExecuteRecord.getInstance().createInsert(tableName, msgType.getTypeMark(), executeInfo));
    }

    /**
     * Wraps session id, time and export type in an ExecuteInfo for ExportRecord.
     */
    public void recordExportInfo(String tableName, String sessionID, DeclareRecordType msgType, long time, String exportType) throws Exception {
        ExecuteInfo executeinfo = new ExecuteInfo(sessionID, time, exportType);
        Insert insert = ExportRecord.getInstance().createInsert(tableName, msgType.getTypeMark(), executeinfo);
        addToExecuteQueue(insert);
    }

    public void recordPrintInfo(String tableName, String ip, DeclareRecordType msgType) throws Exception {
        addToExecuteQueue(PrintRecord.getInstance().createInsert(tableName, msgType.getTypeMark(), ip));
    }

    private void executeInsert(Insert insert) throws Exception {
        if (insert == null) {
            return;
        }
        jdbcTemplate.execute(insert);
    }

    /**
     * 初始化运行轨迹清理定时器
     */
    private void initDelTraceTimer() {
        // When no clean attribute exists, one is created from the current time and written to the
        // configuration; a write failure is logged and the in-memory attribute is still used.
        this.cleanAttr = ConfigManager.getProviderInstance().getLogCleanAttr();
        if (cleanAttr == null) {
            cleanAttr = new FRLogCleanAttr(System.currentTimeMillis());
            try {
                ConfigManager.getProviderInstance().setLogCleanAttr(cleanAttr);

                FRContext.getCurrentEnv().writeResource(ConfigManager.getProviderInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }

        DB_RECORD_MANAGER_TIMER = new Timer();
        long currentTime = System.currentTimeMillis();
        long period = (long) dayofweek * hourofday * secondofhour * thousand;
        long normalLogRecordPeriod = (long) cleanAttr.getFrLogCleanRate() * hourofday * secondofhour * thousand;
        long productInfoCollectPeriod = (long) hourofday * secondofhour * thousand;

        // Rounds up to the next whole multiple of a week since the epoch; e.g. with period
        // 604,800,000 and currentTime 1,000,000,000, nextTime is 2 × 604,800,000 = 1,209,600,000.
        long nextTime = ((currentTime / period) + 1) * period;
        long firstTime4NormalLogRecord = currentTime;
        long firstTime4ProductInfoCollect = currentTime;

        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(nextTime), period);
        // The log clean and product collect tasks start at once and repeat every clean-rate days
        // and every day; the log task itself decides whether enough time has passed.
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask4Log(), new Date(firstTime4NormalLogRecord), normalLogRecordPeriod);
        DB_RECORD_MANAGER_TIMER.schedule(new FunctionCollectorTimerTask(), new Date(firstTime4ProductInfoCollect), productInfoCollectPeriod);
    }

    /**
     * Table creation errors are logged, not thrown, so the caller goes on to query.
     */
    private void makesureTableExist(TableObject table, Connection conn) {
        try {
            table.createTable(conn);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

    }

    /**
     * The single consumer of queue; it lives as long as running is set and state stays STATE_ON.
     */
    private class DBThread extends Thread {
        private volatile boolean running = true;

        /**
         * init runs on the caller's thread before start; a failure is rethrown as a
         * RuntimeException, which getInstance catches to reset manager.
         */
        public DBThread() {
            try {
                init();
            } catch (Exception e) {
                state = STATE_ERROR;
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Clearing running and interrupting the wait makes run leave both loops.
         */
        private void end() {
            running = false;
            try {
                this.interrupt();
            } catch (Throwable e) {
            }
        }

        public void run() {
            // The loop also ends when manager is null.
            while (running && state == STATE_ON && manager != null) {
                // Waits only when the queue is empty. The check is made holding the lock that
                // addToExecuteQueue notifies under, so an insert added before the wait is seen by
                // this check and one added after it wakes the wait.
                synchronized (this) {
                    if (queue.isEmpty()) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                while (!queue.isEmpty() && running) {
                    try {
                        // Each insert runs on its own; a failure drops only that insert and the
                        // thread keeps going.
                        manager.jdbcTemplate.execute(queue.poll());
                    } catch (Throwable e) {
                        // 防止出现异常,中断整个线程
                    }
                }
            }
        }
    }
}
