/*
 * Gives ReportFitProcessor plugins a starting point where every hook it implements does nothing or
 * answers null or false, so a subclass overrides only what it needs. The two sheet-fitting methods
 * from the interface narrow their ResultReportProvider to PageResultSheetProvider and forward to
 * overloads that take that type, which are the methods to override. Concrete subclasses must still
 * supply newInstanceFitAttr, removeResultWorkBook and removeExtendPara.
 */
package com.fr.report.fun.impl;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.Widget;
import com.fr.page.PageResultSheetProvider;
import com.fr.page.ResultReportProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@API(level = ReportFitProcessor.CURRENT_LEVEL)
public abstract class AbstractReportFitProcessor implements ReportFitProcessor {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * Three-argument variant that is not part of the interface; code calling through
     * ReportFitProcessor reaches the four-argument resizeFitLayout instead.
     */
    public void resizeFitLayout(Widget widget, double scalex, double scaley) {

    }

    @Override
    public void resizeFitLayout(Widget widget, double screen, double resolution, double screenResolution) {

    }

    @Override
    public void scaleFontSize(double scale, FormElementCaseProvider formElementCase) {

    }

    @Override
    public void fitResultSheet(CalculatorProvider cal, ResultReportProvider report) {
        // The cast throws ClassCastException unless report is a PageResultSheetProvider; the
        // overload below receives the narrowed sheet.
        fitResultSheet(cal, (PageResultSheetProvider) report);
    }

    @Override
    public void fitFormElementCaseResultSheet(FormProvider form, ResultReportProvider reportProvider, String fitName) {
        // Same narrowing as fitResultSheet: reportProvider must be a PageResultSheetProvider, and
        // the form and fitName pass through unchanged.
        fitFormElementCaseResultSheet(form, (PageResultSheetProvider)reportProvider, fitName);
    }

    public ResultWorkBookProvider getResultWorkBook(Map reqParasMap, SessionIDInfor sessionIDInfor) {
        return null;
    }

    public void fitResultSheet(CalculatorProvider cal, PageResultSheetProvider resultSheet) {

    }

    public void fitFormElementCaseResultSheet(FormProvider form, PageResultSheetProvider reportProvider, String fitName){

    }

    public void applyFitPara(HttpServletRequest req) {

    }

    @Override
    public boolean parseFontFit(ReportFitAttrProvider attr) {
        return false;
    }

    @Override
    public boolean isCptFitInBrowser() {
        return false;
    }

    @Override
    public boolean isFrmFitInBrowser() {
        return false;
    }

    @Override
    public boolean isCptFitInBrowser(ReportFitAttrProvider attr) {
        return false;
    }

    @Override
    public boolean isFrmFitInBrowser(ReportFitAttrProvider attr) {
        return false;
    }

}
