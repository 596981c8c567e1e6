/*
 * Runs the log-database record manager against a proxy env whose config keeps logs for one week,
 * seeds last month's records, and checks the written rows, the monthly CSV export and the
 * cleaning. The seeding in startRecording must come before initRecord, since records written by
 * the manager go through a queue thread and the export reads last month's rows. Tests therefore
 * poll the database or the files until results appear.
 */
package com.fr.record;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DBRecordManagerTest {

    /**
     * One day in milliseconds, used to place rows at fixed ages.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static File envDir;

    /**
     * An env in a new folder, its config.xml keeping logs a week; last month's template run and
     * function use are in the log database before the record manager starts.
     */
    @BeforeClass
    public static void startRecording() throws Exception {
        envDir = Files.createTempDirectory("frenv").toFile();
        // The proxy env serves config.xml with a ONEWEEK clean rate, answers getPath with the
        // temporary folder, reports writeResource as successful, and otherwise returns false, 0 or
        // null by return type.
        FRContext.setCurrentEnv((Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class[]{Env.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getName().equals("readResource") && "config.xml".equals(args[0])) {
                            return new ByteArrayInputStream(("<Config><LogCleanAttr><ServerLogCleanRate>ONEWEEK"
                                    + "</ServerLogCleanRate></LogCleanAttr></Config>").getBytes("UTF-8"));
                        }
                        return method.getName().equals("getPath") ? envDir.getPath()
                                : method.getName().equals("writeResource") ? (Object) true
                                : method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType().isPrimitive() ? (Object) 0 : null;
                    }
                }));
        // The module tables are created first so the inserts below have tables to go into.
        Connection conn = DBRecordManager.getDB().createConnection();
        new RecordTables().generatorModuleTables(conn);
        conn.close();
        FunctionRecorderManager.getInstance().recordFunction(3);
        // Function 3's use is flushed into the database now, apart from the record added directly
        // for function 12.
        FunctionRecorderManager.getInstance().recordIntoDB();
        // One day after the first of last month is always inside last month, which is the month
        // the export covers.
        Date lastMonth = new Date(DBRecordUtils.getOffsetMonth1st(-1).getTime() + DAY);
        JdbcTemplate template = new JdbcTemplate(DBRecordManager.getDB());
        // Function 12 used twice last month, which is why the function export is expected to start
        // with "12,".
        template.execute(FunctionRecord.getInstance().createInsert("{\"12\":2}", lastMonth));
        // A template run by anna with type 1 last month, expected as "sales.cpt,anna,1," in the
        // template export.
        Insert run = new Insert(new Table("fr_exerecord"));
        run.addColumn("tname", Types.VARCHAR, "sales.cpt");
        run.addColumn("username", Types.VARCHAR, "anna");
        run.addColumn("type", Types.TINYINT, (short) 1);
        run.addColumn("logtime", Types.TIMESTAMP, lastMonth);
        template.execute(run);
        // Recording starts only now, after the seed rows exist, so the export of last month finds
        // them.
        FRLogger.getLogger().initRecord(DBRecordManager.getInstance());
    }

    @AfterClass
    public static void stopRecording() {
        FRLogger.getLogger().closeRecord();
    }

    /**
     * Rows end with ';' and columns are joined by '|', so one row of five columns reads like
     * "sales.cpt|2|area=east|120|select 1;".
     */
    private static String query(String sql) throws Exception {
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i > 1 ? "|" : "").append(rs.getObject(i));
                }
                sb.append(';');
            }
            return sb.toString();
        } finally {
            conn.close();
        }
    }

    /**
     * The queue thread writes the records: waits until the query finds something.
     */
    private static String awaitRows(String sql) throws Exception {
        // Up to 100 checks 100 ms apart, about ten seconds; after that the last query is returned
        // even if empty.
        for (int i = 0; i < 100 && query(sql).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return query(sql);
    }

    @Test
    public void errorExecuteAndScheduleRecordsLandInTheirTables() throws Exception {
        FRLogger logger = FRLogger.getLogger();
        // An error is stored with type 6, and its trace starts with the exception's own text.
        logger.error("disk full", new IllegalStateException("no space"));
        logger.getRecordManager().recordExecuteInfo("sales.cpt", new DeclareRecordType((short) 2, "Write"),
                new ExecuteInfo("s1", 120, "area=east", "select 1", 64));
        // A schedule record is stored with type 7, and its log time starts with today's date.
        logger.scheduleInfo("nightly", "sent", "a.cpt");

        assertTrue(awaitRows("select type, trace from fr_errrecord where msg = 'disk full'")
                .startsWith("6|java.lang.IllegalStateException: no space"));
        assertEquals("sales.cpt|2|area=east|120|select 1;",
                awaitRows("select tname, type, param, time, sql from fr_exerecord where time = 120"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(awaitRows("select type, msg, detailmsg, logtime from fr_schedulerecord where tname = 'nightly'")
                .startsWith("7|sent|a.cpt|" + today));
    }

    @Test
    public void lastMonthIsExportedAsCSV() throws Exception {
        String month = new SimpleDateFormat("yyyyMM").format(DBRecordUtils.getOffsetMonth1st(-1));
        File functions = new File(envDir, "product_improvement/funcmsg" + month + ".txt");
        File templates = new File(envDir, "product_improvement/tempmsg" + month + ".txt");
        // Polls until both export files exist, up to about ten seconds.
        for (int i = 0; i < 100 && !(functions.exists() && templates.exists()); i++) {
            Thread.sleep(100);
        }
        // A file may exist before it is fully written, so there is a short extra wait before
        // reading.
        Thread.sleep(200);
        assertTrue(new String(Files.readAllBytes(functions.toPath())).startsWith("12,"));
        assertTrue(new String(Files.readAllBytes(templates.toPath())).startsWith("sales.cpt,anna,1,"));
    }

    @Test
    public void cleaningRemovesRowsOlderThanTheRateOfTheSettings() throws Exception {
        JdbcTemplate template = new JdbcTemplate(DBRecordManager.getDB());
        // One row eight days old and one six days old; under the one-week rate only the six-day
        // row is kept.
        template.execute(ErrorRecord.getInstance().createInsert("old", (short) 6, null, "m", null,
                new Date(System.currentTimeMillis() - 8 * DAY)));
        template.execute(ErrorRecord.getInstance().createInsert("new", (short) 6, null, "m", null,
                new Date(System.currentTimeMillis() - 6 * DAY)));
        DBRecordUtils.cleanLogTables();
        assertEquals("new;", query("select tname from fr_errrecord where msg = 'm'"));
    }

    @Test
    public void monitorSQLRunsOnTheLogDatabase() throws Exception {
        Connection conn = DBRecordManager.getDB().createConnection();
        // The SQL texts depend on the log database's dialect, so its type is read from a live
        // connection.
        DialectType type = DialectType.parseTypeByDialect(DialectFactory.generateDialect(conn));
        conn.close();
        String[] sqls = {type.getReportNameMapTableData("fr_exerecord"), type.getReportUsageDetailTableData(),
                type.getUserNameMapTableData(), type.getFunctionProcessDBTableData(),
                type.getReportOpDetailTableData("fr_exerecord").replace("${START_TIME}", "2000-01-01 00:00:00")
                        .replace("${END_TIME}", "2100-01-01 00:00:00"),
                type.getReportOpTimeMapTableData("fr_exerecord")};
        for (String sql : sqls) {
            // Each monitor query must run without error on the log database; only the usage detail
            // result is checked.
            query(sql);
        }
        assertTrue(query(sqls[1]).startsWith("sales.cpt|"));
    }
}
