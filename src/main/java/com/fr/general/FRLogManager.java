/*
 * Keeps, per thread, a stack of declares for the operation in progress, plus a log session. Each
 * declare...Start call pushes a declare onto the head of the thread's LinkedList and the matching
 * ...End call pops it, so starts and ends must nest in order. The head declare collects SQL text
 * and, together with the session, is attached to packed exceptions.
 */
package com.fr.general;

import com.fr.performance.PerformanceManager;

import java.util.LinkedList;
import java.util.Map;

/** 
 * 保存Log信息的容器。
 */
public class FRLogManager {
	private static final ThreadLocal DECLARES = new ThreadLocal();

    private static final ThreadLocal SESSION_FOR_LOG_EXE = new ThreadLocal();

	public static LogDuration getSession() {
        return (LogDuration) SESSION_FOR_LOG_EXE.get();
    }

    public static void setSession(LogDuration log) {
    	// The session is bound to the performance manager before it is stored for this thread.
    	PerformanceManager.bindSessionInfo(log);
        SESSION_FOR_LOG_EXE.set(log);
    }

    public static LogPackedException createLogPackedException(Exception e) {
        if (e == null) {
            return null;
        }

        // A null exception yields null; otherwise the current declare and session, either of which
        // may be null, are packed with it.
        return new LogPackedException(e, getCurrentDeclare(), getSession());
    }

	/**
	 * 将在Execute/Export过程中出现的一些操作，加入到堆栈中。
	 * <p>
	 * 一个Declare，相当于一个包含信息的堆栈元素。当出现异常的时候，将堆栈序列输出到Log中去，以方便调试。
	 * <p>
	 */
	public static void declareExecuteStart(String declare, String info,
	        DeclareRecordType type) {
		getDeclareList().addFirst(new ExecuteDeclare(declare, info, type));
	}

	/**
	 * 记录SQL语句，如果当前没有Declare，则不记录
	 */
	public static void declareSQLEnd(String sql) {
		LogDeclare current = getCurrentDeclare();
		// With no open declare, the SQL is discarded.
		if (current != null) {
			current.appendSqlInfo(sql);
		}
	}
	
	/*
	 * 获取记录下来的SQL语句
	 */
	public static String getDeclareSQLContent() {
		LogDeclare current = getCurrentDeclare();
		return current == null ? "" : current.getSqlInfo();
	}


	/**
	 * 得到列表
	 */
	public static LinkedList getDeclareList() {
		LinkedList list = (LinkedList)DECLARES.get();
		if (list == null) {
			list = new LinkedList();
			DECLARES.set(list);
		}
		return list;
	}
	
	/**
	 * 设置线程链表，多线程的时候需要进行注入
	 * @param list 线程链表
	 */
	public static void setDeclareList(LinkedList list) {
		// Makes the given list this thread's stack, so a thread handed another thread's list
		// pushes and pops on that same list; once an end call empties it, it is detached again.
		DECLARES.set(list);
	}

	/**
	 * 结束。
	 */
	public static void declareExecuteEnd() {
		declareEnd((short) 0);
	}


    public static void declareExportStart(String declare, String info,
            DeclareRecordType type) {
        getDeclareList().addFirst(new ExportDeclare(declare, info, type));
    }

    public static void declareExportEnd() {
        declareEnd((short) 1);
    }


    public static void declareWebWriteStart(String url, Map parameters,
            DeclareRecordType type) {
        getDeclareList().addFirst(new WebWriteDeclare(url,
                FRLogger.createParamString(parameters), type));
    }

    public static void declareWebWriteEnd() {
        declareEnd((short) 3);
    }


	public static void declareResourceReadStart(String declare) {
		getDeclareList().addFirst(new ResourceReadDeclare(declare));
	}

	public static void declareResourceReadEnd() {
		declareEnd((short) 4);
	}


	public static void declareResourceWriteStart(String declare) {
		getDeclareList().addFirst(new ResourceWriteDeclare(declare));
	}

	public static void declareResourceWriteEnd() {
		declareEnd((short) 5);
	}


	public static LogDeclare getCurrentDeclare() {
		LinkedList list = (LinkedList)DECLARES.get();
		// Unlike getDeclareList, this never creates a list, so threads with no declares get null.
		if (list != null && list.size() > 0) {
			return (LogDeclare)list.getFirst();
		}
		return null;
	}

	private static void declareEnd(short declareType) {

		LinkedList list = getDeclareList();
		if (list.size() > 0) {
			LogDeclare declare = (LogDeclare)list.removeFirst();
			// The head is removed before the check, so a mismatched end still pops it; e.g.
			// declareExportEnd passes 1, and a head of type 0 gives "Current Declare Type is not
			// EXPORT, but EXECUTE".
			if (declare.getDeclareType() != declareType) {
				throw new LogDeclareException("Current Declare Type is not "
					+ getDeclareName(declareType) + ", but "
					+ getDeclareName(declare.getDeclareType()));
			}
			if (list.size() == 0) {
				// Clearing the thread local after the last pop makes the next start create a fresh
				// list.
				DECLARES.set(null);
			}
		}
		else {
			throw new LogDeclareException("Current Declare Type is not "
				 + getDeclareName(declareType));
		}
	}


	 private static String getDeclareName(short declareType) {
		// Turns a type code into its name for error messages; unknown codes give OTHER.
		switch (declareType) {
			case 0:
				return "EXECUTE";
			case 1:
				return "EXPORT";
			case 2:
				return "PRINT";
			case 3:
				return "WEB WRITE";
			case 4:
				return "RESOURCE READ";
			case 5:
				return "RESOURCE WRITE";
			default:
				return "OTHER";
		}
	}
}
