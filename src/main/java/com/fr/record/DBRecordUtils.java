/*
 * Deletes old rows from the log database after copying its files to a timestamped backup folder.
 * cleanLogTables reads the clean attribute, backs up logdb, then cleans fr_errrecord, fr_fsrecord
 * and fr_schedulerecord by the clean rate and the other four tables by whole months.
 * getOffsetMonth1st gives month-start cutoffs here and to DBRecordManager's monthly export.
 */
package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.DateUtils;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;

import java.io.IOException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

public class DBRecordUtils {

    private static int DAYOFWEEK = 7;//保留最近一周的运行轨迹记录
    private static int DAYOFMOUTH = 30;
    private static int HOUROFDAY = 24;
    private static int SECONDOFHOUR = 3600;
    private static int THOUSAND = 1000;

    private static String[] TABLES_LOG = new String[]{
            "fr_errrecord",
            "fr_fsrecord",
            "fr_schedulerecord"
    };

    private static String[] TABLES_RECORD_PROTECT = new String[]{
            "fr_exerecord",
            "fr_exprecord",
            "fr_ptrecord",
            "fr_functionrecord"
    };

    /**
     * 清理日志表
     */
    public static void cleanLogTables() {

        FRLogCleanAttr cleanAttr = ConfigManager.getProviderInstance().getLogCleanAttr();
        String currEnvPath = FRContext.getCurrentEnv().getPath();
        String logDbPath = StableUtils.pathJoin(currEnvPath, "logdb");

        //拷贝日志数据库
        String dateStr = DateUtils.getDate2AllIncludeSSS(new Date(System.currentTimeMillis()));
        String backupPath = StableUtils.pathJoin(currEnvPath, "logdbcopy", "logdb" + dateStr);
        // Each clean copies into its own logdbcopy folder named with the current time; a copy
        // failure is logged and cleaning still goes on.
        try {
            IOUtils.copyFilesInDirByPath(logDbPath, backupPath);
        } catch (IOException e) {
            FRLogger.getLogger().error("Logdb Copy failed! : " + e.getMessage(), e);
        }

        cleanNormalTables(cleanAttr);
        cleanProtectedTables(cleanAttr);
    }

    private static void doTableClean(String table, Where where) throws Exception {

        // Deletes always use HSQLDialect whichever database getDB returns, and each one makes a
        // new JdbcTemplate.
        Delete delete = new Delete(new Table(table), where, new HSQLDialect());

        new JdbcTemplate(DBRecordManager.getDB()).execute(delete);
    }

    /**
     * 清除普通流程记录
     */
    private static void cleanNormalTables(FRLogCleanAttr cleanAttr) {

        //清除的月数
        int monthOffset = (cleanAttr.getFrLogCleanRate()) / DAYOFMOUTH;
        // Rates under 30 days cut off that many days back; from 30 up the cutoff is the first of
        // the month monthOffset months ago. E.g. rate 15 gives now minus 15 days; rate 65 gives
        // monthOffset 2, the first of the month two months back.
        Date outOfDate = (monthOffset == 0) ? new Date(System.currentTimeMillis() - (long) cleanAttr.getFrLogCleanRate() * HOUROFDAY * SECONDOFHOUR * THOUSAND) : getOffsetMonth1st(-monthOffset);

        Where where = new Where();
        where.addColumn("logtime", Types.TIMESTAMP, 4, outOfDate);

        // A failing table is logged and the remaining tables are still cleaned.
        for (String table : TABLES_LOG) {
            try {
                doTableClean(table, where);
            } catch (Exception e) {
                FRLogger.getLogger().error("Log_DelTimerTask action failed! exception occur in cleaning " + table);
            }
        }
    }

    private static void cleanProtectedTables(FRLogCleanAttr cleanAttr) {

        Where where = new Where();

        // The cutoff is never later than the first of last month: a rate under 30 gives that date,
        // and e.g. rate 90 gives the first of the month three months back.
        int monthOffset = cleanAttr.getFrLogCleanRate() / DAYOFMOUTH;

        where.addColumn("logtime", Types.TIMESTAMP, 4, getOffsetMonth1st(monthOffset == 0 ?
                -1 : -monthOffset));

        for (String table : TABLES_RECORD_PROTECT) {
            try {
                doTableClean(table, where);
            } catch (Exception e) {
                FRLogger.getLogger().error("Log_DelTimerTask action failed! exception occur in cleaning " + table);
            }
        }
    }

    /**
     * Returns midnight on the first of the current month moved by offsetMonth; e.g. -1 gives the
     * first of last month. Milliseconds are not reset, so they keep the current time's value.
     */
    public static Date getOffsetMonth1st(int offsetMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MONTH, offsetMonth);

        return calendar.getTime();
    }
}
