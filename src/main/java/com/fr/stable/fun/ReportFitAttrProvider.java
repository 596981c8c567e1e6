/*
 * XML-serializable contract for report fit settings: a PC fit state, separate horizontal and
 * vertical app fit values, and browser, font and app flags.
 */
package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

public interface ReportFitAttrProvider extends XMLable, Level{
	int CURRENT_LEVEL = 1;
	
	int fitStateInPC();
	
	void setFitStateInPC(int fitState);
	
	boolean fitInBrowser();
	
	boolean isFitFont();
	
	int fitHorizontalInApp();
	
	int fitVerticalInApp();
	
	void setFitHorizontalInApp(int fitHInApp);
	
	void setFitVerticalInApp(int fitVInApp);
	
	boolean fitInApp();
}
