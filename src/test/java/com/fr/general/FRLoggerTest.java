/*
 * Checks that an error logged while a declare is open reaches the record manager. The record
 * carries the session's file name, a description built from the declare's name, parameter and
 * type, and the exception's stack trace. A NoRecordManager subclass captures the five arguments of
 * each recordErrorInfo call.
 */
package com.fr.general;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FRLoggerTest {

    @Test
    public void loggedErrorIsRecordedUnderTheCurrentDeclare() {
        final List<Object[]> records = new ArrayList<Object[]>();
        FRLogger logger = FRLogger.getLogger();
        // The record manager must be installed before logging for the error to be captured.
        logger.initRecord(new NoRecordManager() {
            public void recordErrorInfo(String tableName, short type, String tid, String trace, String content) {
                records.add(new Object[]{tableName, type, tid, trace, content});
            }
        });
        FRLogManager.setSession(new LogDuration() {
            public String getDurationPrefix() {
                return "sales.cpt";
            }

            public Map durationParameters() {
                return new HashMap();
            }
        });
        // Opens the declare that the error is recorded under. The finally block closes it and
        // clears the session and record manager, even if logging throws.
        FRLogManager.declareExecuteStart("sales.cpt", "area : east", new DeclareRecordType((short) 1, "Page"));
        try {
            logger.error("no data", new IllegalStateException("table missing"));
        } finally {
            FRLogManager.declareExecuteEnd();
            FRLogManager.setSession(null);
            logger.closeRecord();
        }

        assertEquals(1, records.size());
        Object[] record = records.get(0);
        assertEquals("sales.cpt", record[0]);
        // The record's type is 0, not the declare's type 1.
        assertEquals((short) 0, record[1]);
        // The declare text ends with a space. The trace field adds " :", a newline and the log
        // message.
        assertEquals("[Name : sales.cpt][Parameter : {area : east}][Type : Page] ", record[2]);
        assertEquals("[Name : sales.cpt][Parameter : {area : east}][Type : Page]  :\nno data", record[3]);
        // The content starts with the exception's class name and message, then the stack trace
        // follows.
        assertTrue(((String) record[4]).startsWith("java.lang.IllegalStateException: table missing"));
    }
}
