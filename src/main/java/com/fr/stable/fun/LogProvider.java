/*
 * Plugin contract for log records: record is handed a LogRecordTimeProvider, and the
 * implementation decides the format and where the record is written.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.xml.LogRecordTimeProvider;

/**
 * <p>现在目标:<p>
 * 实现这个类型的任何类都会被认为是需要在之后记录的日志对象<br>
 * 如果你有了新的记录方案方向，记录格式变了，或者改变输出，也需要实现它
 *
 */
public interface LogProvider extends Mutable {

    String MARK_STRING = "LogProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 记录日志
     * @param timestamp
     */
    void record(LogRecordTimeProvider timestamp);
}
