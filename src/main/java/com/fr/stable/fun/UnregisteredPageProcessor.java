/*
 * Immutable plugin hook that creates the Weblet for a third-party option listed after the report
 * selection window.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.Weblet;

/**
 * 列在报表选择窗口之后的选项，在这之后选第三方的，不属于内置的某些内容
 *
 */
public interface UnregisteredPageProcessor extends Immutable {

	public static final String MARK_STRING = "UnregisteredPageProcessor";

	/**
	 * 当前级别
	 */
	public static final int CURRENT_LEVEL = 1;

	Weblet createWeblet();
}
