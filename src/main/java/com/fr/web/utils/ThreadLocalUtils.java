/*
 * Resets per-thread state: saved calculator parameters and namespace, the performance manager's
 * thread-local data and the log manager's session.
 */
package com.fr.web.utils;

import com.fr.general.FRLogManager;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;

public class ThreadLocalUtils {

    public static void clear() {
        clearCalculator();
        PerformanceManager.clearThreadLocal();
        clearOther();
    }

    private static void clearCalculator(){
        Calculator.clearThreadSavedParameter();
        FRLogManager.setSession(null);
        Calculator.putThreadSavedNameSpace(null);
    }

    private static void clearOther(){
       FRLogManager.setSession(null);
       Calculator.putThreadSavedNameSpace(null);
    }

}
