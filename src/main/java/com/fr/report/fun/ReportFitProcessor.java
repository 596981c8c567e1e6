/*
 * Defines the plugin contract for fitting reports and forms to the browser: creating fit
 * attributes, scaling result sheets, widgets and font sizes, and applying fit parameters from a
 * request. It also covers getting a result workbook from request parameters and a session, and
 * removing one by session id. AbstractReportFitProcessor gives most of these methods empty
 * defaults.
 */
package com.fr.report.fun;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.page.ResultReportProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表块字体自适应
 */
public interface ReportFitProcessor extends Immutable {
    /**
     * 配置文件名
     */
    String XML_TAG = "ReportFitProcessor";
    /**
     * AbstractReportFitProcessor declares this as its API level and returns it from
     * currentAPILevel.
     */
    int CURRENT_LEVEL = 3;

    ReportFitAttrProvider newInstanceFitAttr();

    void fitFormElementCaseResultSheet(FormProvider formProvider, ResultReportProvider reportProvider, String fitName);

    void fitResultSheet(CalculatorProvider cal, ResultReportProvider report);

    void resizeFitLayout(Widget widget, double scalex, double scaley, double screenHeight);

    ResultWorkBookProvider getResultWorkBook(Map reqParasMap, SessionIDInfor sessionIDInfor);

    void removeResultWorkBook(String sessionId);

    void removeExtendPara(Map reqParaMap);

    void scaleFontSize(double scale, FormElementCaseProvider formElementCase);

    void applyFitPara(HttpServletRequest req);

    boolean parseFontFit(ReportFitAttrProvider fitAttr);

    /**
     * Kept alongside the overloads that take a ReportFitAttrProvider; the base class answers false
     * to both forms.
     */
    @Deprecated
    boolean isFrmFitInBrowser();

    @Deprecated
    boolean isCptFitInBrowser();

    boolean isFrmFitInBrowser(ReportFitAttrProvider fitAttr);

    boolean isCptFitInBrowser(ReportFitAttrProvider fitAttr);
}
