/*
 * Routes the program's log output through a java.util.logging Logger named "FineReport" that has a
 * single console handler. Each record that reaches the handler is stamped with the current time
 * and passed to every LogProvider plugin. It is also added to the record list of the calling
 * thread's key, set by setThreadLocal, when that key has been registered. The error, schedule and
 * SAP-sync methods first print the message and then send it, with the stack trace rendered as
 * text, to the current RecordManager. That manager is a NoRecordManager until initRecord is
 * called, and again after closeRecord.
 */
package com.fr.general;

import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LogProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FRLogger {
	/**
	 * Parameter names that createParamString always leaves out, in addition to the names each
	 * caller passes in.
	 */
	private static final List<String> EXPECT_PARAM = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());
	/**
	 * Shared instance. getLogger creates it on the first call that finds it still null.
	 */
	private static FRLogger logger = null;

	/**
	 * Maps each registered key to the list of LogRecordTime entries collected for it. Every method
	 * that touches it is synchronized.
	 */
	private HashMap usersLogRecords = new HashMap();
	/**
	 * Static, but each thread sees only the key it set itself. The console handler reads it to
	 * pick the list that receives a record.
	 */
	private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();
	protected Logger LOGGER;
	/**
	 * Starts as a NoRecordManager, so the record paths have a manager to call before initRecord.
	 */
	private RecordManager recordManager = new NoRecordManager();
	/**
	 * Becomes true once setLogLevel is called with the designer flag. After that, the next plain
	 * setLogLevel call leaves the level unchanged.
	 */
	private boolean isForDesigner = false;
	private static Comparator entryNameComparator = new EntryNameComparator();

	public static FRLogger getLogger() {
		if (logger == null) {
			logger = new FRLogger();
		}
		return logger;
	}
	
	public FRLogger() {
		LOGGER = Logger.getLogger("FineReport"); 
		LOGGER.setLevel(FRLogLevel.ERROR);
		// Without this, the records would also go to the root logger's handlers and could be
		// printed a second time.
		LOGGER.setUseParentHandlers(false);
		
		// Besides printing, forwards each record to the log providers and the registered user of the current thread
		ConsoleHandler ch = new ConsoleHandler(){
			@Override
			public void publish(LogRecord record) {
				// Forwarding errors are swallowed so that a failing provider or user list never
				// stops super.publish from printing the record.
				try {
					record.setSourceClassName("");
					// The time is taken when the handler publishes the record, not read from the
					// LogRecord.
					Date date = new Date();
					LogRecordTime recordTime = new LogRecordTime(date, record);
					recordToExtra(recordTime);
		    		// The record is kept only if this thread's key matches a registered key;
		    		// otherwise it is dropped.
		    		addRecordToUsers(threadLocal.get(), recordTime);
				} catch (Throwable th) {
				}

				super.publish(record);
			}
		};
		ch.setFormatter(new FRLogFormatter());
		LOGGER.addHandler(ch);
	}

	private void recordToExtra(LogRecordTime recordTime) {
		// The plugin manager is looked up on every record. When there is none, nothing is
		// forwarded. Otherwise every LogProvider receives the same LogRecordTime, in the order the
		// array returns them.
		ExtraClassManagerProvider manager = StableFactory.getMarkedObject("ExtraClassManager",
				ExtraClassManagerProvider.class);
		if (manager != null) {
			Iterator logProviders = manager.getArray("LogProvider").iterator();
			while (logProviders.hasNext()) {
				LogProvider logProvider = (LogProvider) logProviders.next();
				logProvider.record(recordTime);
			}
		}
	}
	
	public boolean isRecordOK(){
	   return this.getRecordManager().isOK();
    }

	/**
	 * Checks every key with ComparatorUtils.equals and appends to each list whose key matches. The
	 * lists keep growing until clearPrintedLogRecords or unRegistLogger is called.
	 */
	public synchronized void addRecordToUsers(String thread, LogRecordTime recordTime) {
		for (String threadKey : (Set<String>) usersLogRecords.keySet()) {
			if (ComparatorUtils.equals(threadKey, thread)) {
				List recordList = (List) usersLogRecords.get(threadKey);
				recordList.add(recordTime);
			}
		}
	}

	/**
	 * 给当前用户注册日志信息
	 * 
	 * @param loggerInfo
	 *            记录信息
	 * 
	 */
	public synchronized void registLoggger(String loggerInfo) {
		// Registering a key that already exists keeps its list, so the records collected so far
		// survive.
		if (!usersLogRecords.containsKey(loggerInfo)) {
			usersLogRecords.put(loggerInfo, new ArrayList());
		}
	}

	/**
	 * 清除已打印的日志信息
	 * 
	 * @param loggerInfo
	 *            记录信息
	 * 
	 */
	public synchronized void clearPrintedLogRecords(String loggerInfo) {

		// An unknown key is left unregistered here, unlike in getUserLogRecords.
		if (!usersLogRecords.containsKey(loggerInfo)) {
			return;
		}
		List records = (List) usersLogRecords.get(loggerInfo);
		records.clear();
	}

	/**
	 * 给当前用户取消注册日志信息
	 * 
	 * @param loggerInfo
	 *            记录信息
	 * 
	 */
	public synchronized void unRegistLogger(String loggerInfo) {
		if (usersLogRecords.containsKey(loggerInfo)) {
			usersLogRecords.remove(loggerInfo);
		}
	}

	/**
	 * 给当前用户获取注册日志信息
	 * 
	 * @param loggerInfo
	 *            记录信息
	 * 
	 */
	public synchronized List getUserLogRecords(String loggerInfo) {
		// An unknown key is registered as a side effect. The stored list itself is returned, so
		// the caller sees records added later, and changing it changes the stored entries.
		if (!usersLogRecords.containsKey(loggerInfo)) {
			usersLogRecords.put(loggerInfo, new ArrayList());
		}
		return (List) usersLogRecords.get(loggerInfo);
	}

	public void initRecord(RecordManager recordManager) {
		this.recordManager = recordManager;
	}

	public void closeRecord() {
		// Falls back to a NoRecordManager rather than null, so the record methods still have a
		// manager to call.
		this.recordManager = new NoRecordManager();
	}


	/**
	 * 加入其他日志输出操作
	 * @param handler
	 */
	public void addLogHandler(Handler handler){
		LOGGER.addHandler(handler);
	}

    /**
     * Log级别。
     * @param level
     */
    public void setLogLevel(Level level) {
        setLogLevel(level, false);
    }

    /**
     * 第二次由designer再设置,需要生效
     * @param level
     */
    public void setLogLevel(Level level, boolean isForDesigner) {
        // A call with true always applies. A plain call applies only if the previous call was
        // plain. Example: setLogLevel(INFO, true) followed by setLogLevel(DEBUG) keeps INFO but
        // resets the flag, so a third plain call does change the level.
        if (!this.isForDesigner || isForDesigner) {
            LOGGER.setLevel(level);
        }
        this.isForDesigner = isForDesigner;
    }

    /**
     * 获取Log级别
     */
    public Level getLogLevel() {
        return LOGGER.getLevel();
    }

    /**
     * 获取log name
     */
    public String getLogName() {
        return LOGGER.getName();
    }

    public boolean isLoggable(Level level) {
        return LOGGER.isLoggable(level);
    }

    /**
     * 为当前绘制线程设置线程标量
     *
     * @param thread
     */
    public void setThreadLocal(String thread) {
        synchronized (this) {
            threadLocal.set(thread);
        }
    }

    /**
     * 获取当前绘制线程的标量
     */
    public String getThreadLocal() {
        return threadLocal.get();
    }



    /**
     * 关闭log
     */
    public void close() {
        // Every logging method uses LOGGER, so nothing may be logged through this instance after
        // close.
        removeHandlers(LOGGER);
        LOGGER = null;
    }

    private void removeHandlers(Logger logger) {
        // Works on the array returned by getHandlers, so removing handlers inside the loop is
        // fine. A handler whose close fails does not stop the rest from being removed.
        Handler[] hs = logger.getHandlers();
        for (int i = 0; i < hs.length; i++) {
            Handler h = hs[i];
            logger.removeHandler(h);
            try {
                h.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

	/**
	 * 记录DEBUG级别日志
	 * 
	 * @param info
	 *            日志内容
	 */
	public void debug(String info) {
		LOGGER.log(FRLogLevel.DEBUG, info);
	}

	/**
	 * 记录INFO级别日志
	 * 
	 * @param info
	 *            日志内容
	 */
	public void info(String info) {
		info(info, FRLogLevel.INFO);
	}

	/**
	 * 记录级别为SEVERE
	 * @param info
	 */
	public void infoWithServerLevel(String info){
		info(info, FRLogLevel.SEVERE);
    }
	
	private void info(String info, Level level) {
		LOGGER.log(level, info);
	}

	/**
	 * 按指定级别记录日志
	 * 
	 * @param level
	 *            优先级别
	 * @param s
	 *            日志内容
	 */
	public void log(Level level, String s) {
		LOGGER.log(level, s);
	}

	/**
	 * 按指定级别记录日志及异常
	 * 
	 * @param level
	 *            优先级别
	 * @param s
	 *            日志内容
	 */
	public void log(Level level, String s, Throwable throwable) {
		LOGGER.log(level, s, throwable);
	}


	/**
	 * 记录ERROR级别日志
	 * 
	 * @param info
	 *            日志内容
	 */
	public void error(String info) {
		// The error variants go through logAndRecordErrorInfo, so they are both printed and
		// recorded. log and info only print.
		error(info, null);
	}

	/**
	 * 记录ERROR级别日志及异常
	 * 
	 * @param info
	 *            日志内容
	 * @param throwable
	 *            异常
	 */
	public void error(String info, Throwable throwable) {
		error(info, throwable, FRLogLevel.ERROR);
	}

	/**
	 * 记录级别为SEVERE
	 * @param info
	 */
	public void errorWithServerLevel(String info){
		error(info, null, FRLogLevel.SEVERE);
    }

	/**
	 * 记录级别为SEVERE,记录throwable的信息
	 * @param info
	 * @param throwable
	 */
	public void errorWithServerLevel(String info, Throwable throwable){
		error(info, throwable, FRLogLevel.SEVERE);
    }

	private void error(String info, Throwable throwable, Level level) {
		logAndRecordErrorInfo(info, throwable, level);
	}

	/**
	 * 记录定时任务INFO级别日志
	 * @param taskName
	 * @param info
	 */
	public void scheduleInfo(String taskName, String info) {
		scheduleInfo(taskName,info,null);
	}
	
	/**
	 * 记录定时任务ERROR级别日志
	 * @param taskName
	 * @param throwable
	 */
	public void scheduleError(String taskName, String message, Throwable throwable){
		scheduleError(taskName, message, throwable,null);
	}
	
	/**
	 * 记录定时任务INFO级别日志
	 * @param taskName
	 * @param info
	 * @param filePath
	 */
	public void scheduleInfo(String taskName, String info, String filePath) {
		logAndRecordScheduleInfo(taskName, info, null, FRLogLevel.INFO, filePath);
	}
	
	/**
	 * 记录定时任务ERROR级别日志
	 * @param taskName
	 * @param throwable
	 * @param filePath
	 */
	public void scheduleError(String taskName, String message, Throwable throwable, String filePath){
		logAndRecordScheduleInfo(taskName, message, throwable, FRLogLevel.ERROR,filePath);
	}
	
	private void logAndRecordScheduleInfo(String taskName, String message, Throwable throwable, Level level, String filePath){
		// 7: 定时任务信息, 8: 带异常的定时任务信息
		int scheduleLogType = 7;
		//有异常时，记录异常信息
		if (throwable != null) {
			scheduleLogType = 8;
			LOGGER.log(level, message, throwable);
		} else {
			LOGGER.log(level, message);
		}

		// Recorded without checking isLoggable, so the record is stored even when the level keeps
		// the message from printing.
		recordScheduleInfo(taskName, (short) scheduleLogType, message, throwable, filePath);
	}
	
	/**
	 * 记录SAP同步执行过程中的任务信息
	 * @param taskName
	 * @param info
	 */
	public void sapSynInfo(String taskName, String info) {
		sapSynInfo(taskName, info,null);
	}
	
	
	/**
	 * 记录SAP同步执行过程中的任务信息
	 * @param taskName
	 * @param info
	 * @param fileName
	 */
	public void sapSynInfo(String taskName, String info,String fileName){
		logAndRecordSAPSynInfo(taskName, info, null, FRLogLevel.INFO,fileName);
	}
	
	/**
	 * 记录SAP同步执行过程中的任务信息
	 * @param taskName
	 * @param throwable
	 */
	public void sapSynError(String taskName, String message, Throwable throwable){
		sapSynError(taskName, message, throwable,null);
	}

	public void sapSynError(String taskName, String message, Throwable throwable, String fileName){
		logAndRecordSAPSynInfo(taskName, message, throwable, FRLogLevel.ERROR,fileName);
	}

	private void logAndRecordSAPSynInfo(String taskName, String message, Throwable throwable, Level level, String fileName){
		// 9: SAP同步信息, 10: 带异常的SAP同步信息
		int scheduleLogType = 9;
		//有异常时，记录异常信息
		if (throwable != null) {
			scheduleLogType = 10;
			LOGGER.log(level, message, throwable);
		} else {
			LOGGER.log(level, message);
		}
		recordScheduleInfo(taskName, (short) scheduleLogType, message, throwable, fileName);
	}
	
	/**
	 * Renders the throwable's stack trace as a string, then delegates. Any failure while doing so
	 * is logged at ERROR instead of being thrown to the caller.
	 */
	private void recordScheduleInfo(String taskName, short scheduleLogType, String message, Throwable throwable, String fileName){
		try{
			String throwableMessage = null;

			if (throwable != null) {
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				throwable.printStackTrace(printWriter);
				printWriter.close();
				throwableMessage = writer.toString();
			}
					
			// The filePath argument is always null on this path; the file name is passed as the
			// last argument.
			recordScheduleInfo(taskName, scheduleLogType, null, message, throwableMessage,fileName);
		} catch (Exception e) {
			String logMsg = "Log Error when recordErrorInfo : " + e.getMessage();
			LOGGER.log(FRLogLevel.ERROR, logMsg, e);
		}
	}
	
	/**
	 * Collects the context for an error record: the duration prefix, the declare type and info,
	 * and the message with its declare content in front.
	 */
	private void logAndRecordErrorInfo(String info, Throwable throwable, Level level) {
		LogDeclare logDeclare = null;//存储异常信息
		LogDuration logDeclaare = null;//存储此次操作
		//取异常链中被嵌套最深的LogPackedException的信息
		LogPackedException logPackedException = null;
		boolean hasLogPackedException = false;
		Throwable t = throwable;
		// The loop walks the whole cause chain, so a deeper LogPackedException overrides a
		// shallower one. Example: for the chain A(packed) → B → C(packed), C's declare and
		// duration are used.
		while (t != null) {
			if (t instanceof LogPackedException) {
				hasLogPackedException = true;
				logPackedException = (LogPackedException) t;
				logDeclare = logPackedException.getLogDeclare();
				logDeclaare = logPackedException.getLogDuaration();
			}
			t = t.getCause();
		}

		if (hasLogPackedException == false) {
			// With no packed exception in the chain, the current declare and session from
			// FRLogManager are used.
			logDeclare = FRLogManager.getCurrentDeclare();
			logDeclaare = FRLogManager.getSession();
		}

		//异常信息
		String duration = logDeclaare != null ? logDeclaare.getDurationPrefix(): Inter.getLocText("FR-Engine_Error_With_Non_Template");
		// Stays 6 when no declare is found.
		short declareType = 6;
		String declareInfo = null;

		if (logDeclare != null) {
			// Example: declare content "X" with info "msg" gives "X :\nmsg". That combined text is
			// both printed and recorded.
			StringBuffer infobuffer = new StringBuffer(logDeclare.getDeclareContent());
			infobuffer.append(" :").append("\n").append(info);
			info = infobuffer.toString();
			declareType = logDeclare.getDeclareType();
			declareInfo = logDeclare.getDeclareInfo();
		}
		
		// Prints before recording, so a failure while recording never suppresses the console
		// output.
		loglevel(info, throwable, level);

		try {
			String throwableMessage = null;

			if (throwable != null) {
				StringWriter writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				throwable.printStackTrace(printWriter);
				printWriter.close();
				throwableMessage = writer.toString();
			}


			recordErrorInfo(duration, declareType, declareInfo, info, throwableMessage);
		} catch (Exception e) {	
			String logMsg = "Log Error when recordErrorInfo : " + e.getMessage();
			LOGGER.log(FRLogLevel.ERROR, logMsg, e);
		}
	}

	private void loglevel(String message, Throwable throwable, Level level){
		//有异常时，记录异常信息
		if (throwable != null) {
			LOGGER.log(level, message, throwable);
		} else {
			LOGGER.log(level, message);
		}
	}

	private void recordErrorInfo(String duration, short declareType,
			String declareInfo, String info, String throwableMessage) {

		// Error recording depends on LogConfig's isRecordErr. Schedule recording has no such
		// check.
		if (!LogConfig.getLogConfig().isRecordErr()) {
			return;
		}
		try {
			getRecordManager().recordErrorInfo(duration, declareType, declareInfo, info, throwableMessage);
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			LOGGER.log(Level.WARNING,"RecordManager error. Record is close.");
		}
	}


	private void recordScheduleInfo(String taskName, short scheduleLogType, String filePath, String info, String throwableMessage,String fileName) {
		try {
			getRecordManager().recordScheduleInfo(taskName, scheduleLogType, filePath, info, throwableMessage,fileName);
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			LOGGER.log(Level.WARNING,"RecordManager error. Record is close.");
		}
	}

	public static String createParamString(Map parameterMap) {
		return createParamString(parameterMap, ArrayUtils.EMPTY_STRING_ARRAY);
	}

	/**
	 * Builds "name : value[class]" entries joined by ", " and sorted by key, ignoring case.
	 * Example: {b=1, A="x"} gives "A : x[java.lang.String], b : 1[java.lang.Integer]". A null map
	 * gives "", and a null value prints as "null" without a class suffix.
	 */
	public static String createParamString(Map parameterMap, String[] hasPrintParameter){
		 StringBuffer param = new StringBuffer();
		 if (parameterMap != null) {
			Iterator it = parameterMap.entrySet().iterator();

			List entryList = new ArrayList(parameterMap.size());
			List exceptNameList = new ArrayList();
			exceptNameList.addAll(Arrays.asList(hasPrintParameter));
			exceptNameList.addAll(EXPECT_PARAM);

			while (it.hasNext()) {
				Map.Entry ent = (Map.Entry) it.next();
				// Exclusion uses List.contains, so names must match exactly, including case,
				// unlike the sort.
				if (!exceptNameList.contains(ent.getKey())) {
					entryList.add(ent);
				}
			}
			Collections.sort(entryList, entryNameComparator);
			it = entryList.iterator();

			// The flag adds the separator only between entries, never before the first.
			boolean start = false;
		
			while (it.hasNext()) {
				if (start == true) {
				    param.append(", ");
				} else {
					start = true;
				}

				Map.Entry ent = (Map.Entry) it.next();
				Object value = ent.getValue();
				param.append(ent.getKey()).append(" : ").append(value);
				if (value != null) {
					param.append("[").append(value.getClass().getName()).append("]");
				}
			}
		}
		return param.toString();
    }

	public RecordManager getRecordManager() {
		return this.recordManager;
	}
	
	private static class EntryNameComparator implements Comparator {

		public int compare(Object entry1, Object entry2){
			// Collections.sort is stable, so keys that differ only in case keep the map's
			// iteration order.
			return ((Map.Entry)entry1).getKey().toString().toLowerCase().compareTo(((Map.Entry)entry2).getKey().toString().toLowerCase());
		}
	}
}
