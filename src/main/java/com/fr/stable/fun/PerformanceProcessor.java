/*
 * Immutable plugin hook that closes log recording and turns a requested chart script name into
 * another string.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface PerformanceProcessor extends Immutable{

	public static final String MARK_STRING = "PerformanceProcessor";
	
	public static final int CURRENT_LEVEL = 1;
	
	void closeLogRecord();
	
	String analysisNeedChartJsName(String NeedChartJsName);
	
}
