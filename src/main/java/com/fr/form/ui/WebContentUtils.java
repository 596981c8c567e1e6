/*
 * Builds JavaScript expression strings that call methods or read properties on the report content
 * panel. getContentPanel always returns the same expression whatever ctx is, and every other
 * method appends to its result, so the panel expression is defined in one place. Arguments are
 * joined into the text directly: strings and the PDF print flag go inside single quotes, while the
 * other flags and the workflow ids are written as bare literals. The constants are the event names
 * used when listeners are attached to the panel, plus two other names.
 */
package com.fr.form.ui;

import com.fr.stable.web.Repository;

public class WebContentUtils {

    /**
     * ToolBarButton attaches its enable and disable scripts to the panel using the afterload and
     * startload names.
     */
    public static final String EVENT_AFTERLOAD = "afterload";
    public static final String EVENT_STARTLOAD = "startload";
    public static final String FR_SUBMITINFO = "fr_submitinfo";
    public static final String FR_VERIFYINFO = "fr_verifyinfo";
    public static final String EVENT_CELLSELECT = "cellselect";
    public static final String EVENT_TABCHANGE = "tabchange";

    /**
     * The private constructor stops the class from being instantiated, since every member is
     * static.
     */
    private WebContentUtils() {
    }

    public static String getContentPanel(Repository ctx) {
        // ctx is not used, so the result never changes; editing this string changes every action
        // built below.
        return "_g()";
    }

    public static String getFirstPageAction(Repository ctx) {
         return getContentPanel(ctx) + ".gotoFirstPage()";
    }

    public static String getPreviousPageAction(Repository ctx) {
        return getContentPanel(ctx) + ".gotoPreviousPage()";
    }

    public static String getNextPageAction(Repository ctx) {
        return getContentPanel(ctx) + ".gotoNextPage()";
    }

    public static String getLastPageAction(Repository ctx) {
        return getContentPanel(ctx) + ".gotoLastPage()";
    }

    public static String getCurrentPageNumberAction(Repository ctx) {
        // These two give property reads with no call parentheses, e.g. "_g().currentPageIndex", so
        // the expression evaluates to a value rather than running an action.
        return getContentPanel(ctx) + ".currentPageIndex";
    }

    public static String getTotalPageNumberAction(Repository ctx) {
        return getContentPanel(ctx) + ".totalPageNumber";
    }

    public static String getServerPrintAction(Repository ctx) {
        return getContentPanel(ctx) + ".printReportServer()";
    }

    public static String getPDFPrintAction(Repository ctx, boolean lowVersion) {
        // The boolean goes inside quotes, so the script receives a string: getPDFPrintAction(ctx,
        // true) gives "_g().pdfPrint('true')".
        return getContentPanel(ctx) + ".pdfPrint('" + lowVersion + "')";
    }

    public static String getAPPLETPrintAction(Repository ctx) {
        return getContentPanel(ctx) + ".appletPrint()";
    }

    public static String getFlashPrintAction(Repository ctx) {
        return getContentPanel(ctx) + ".flashPrint()";
    }

    public static String getPDFExportAction(Repository ctx, String des) {
        // des is placed between single quotes exactly as given: des "x" gives
        // "_g().exportReportToPDF('x')".
        return getContentPanel(ctx) + ".exportReportToPDF('" + des + "')";
    }

    public static String getExcelExportAction(Repository ctx, String des) {
        return getContentPanel(ctx) + ".exportReportToExcel('" + des + "')";
    }

    public static String getImageExportAction(Repository ctx, String des) {
        return getContentPanel(ctx) + ".exportReportToImage('" + des + "')";
    }

    public static String getHTMLExportAction(Repository ctx) {
        return getContentPanel(ctx) + ".exportReportToHtml()";
    }

    public static String getWriteOfflineHTMLExportAction(Repository ctx) {
        return getContentPanel(ctx) + ".exportReportToWriteOfflineHtml()";
    }

    public static String getClearAction(Repository ctx) {
        // this is passed as literal text, so it refers to whatever JavaScript this is where the
        // expression runs, such as the element whose listener runs it.
        return getContentPanel(ctx) + ".clear(this)";
    }

    public static String getUndoAction(Repository ctx) {
        return getContentPanel(ctx) + ".undo(this)";
    }

    public static String getRedoAction(Repository ctx) {
        return getContentPanel(ctx) + ".redo(this)";
    }

    public static String getWordExportAction(Repository ctx) {
        return getContentPanel(ctx) + ".exportReportToWord()";
    }

    public static String getPageSetupAction(Repository ctx) {
        return getContentPanel(ctx) + ".pageSetup()";
    }

    public static String getEmailReportAction(Repository ctx) {
        return getContentPanel(ctx) + ".emailReport()";
    }

    public static String getPrintPreviewAction(Repository ctx) {
        return getContentPanel(ctx) + ".printPreview()";
    }

    public static String getEditAction(Repository ctx) {
        return getContentPanel(ctx) + ".edit()";
    }

    public static String getSubmitReportFociblyAction(Repository ctx, boolean isIndexId) {
        String strIndex;
        if(isIndexId) {
            // The inner "_g()" is written out here rather than built with getContentPanel, so a
            // change to getContentPanel does not reach the argument.
            strIndex = ".writeReport(_g().selectedIndex)";
        } else {
            strIndex = ".writeReport()";
        }
        return getContentPanel(ctx) + strIndex;
    }

    public static String getSubmitReportFociblyVerifyAction(Repository ctx, boolean isIndexId) {
        // The boolean is a bare literal here: isIndexId false gives
        // "_g().writeReportIgnoreVerify(false)".
        String strIndex = ".writeReportIgnoreVerify(" + isIndexId + ")";
        return getContentPanel(ctx) + strIndex;
    }

    public static String getSetPrinterOffsetAction(Repository ctx) {
        return getContentPanel(ctx) + ".SetPrinterOffset()";
    }

    public static String getBackAction(Repository ctx, long workflowId) {
        // The workflow actions write the id as a decimal number: id 42 gives "_g().back(42)".
        return getContentPanel(ctx) + ".back(" + workflowId + ")";
    }

    public static String getPassAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".pass(" + workflowId + ")";
    }

    public static String getReportAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".report(" + workflowId + ")";
    }

    public static String getCloseAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".close(" + workflowId + ")";
    }

    public static String getDistributeAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".distribute(" + workflowId + ")";
    }

    public static String getAddNoteAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".addNote(" + workflowId + ")";
    }

    public static String getViewProcessAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".viewProcess(" + workflowId + ")";
    }

    public static String getStashDataAction(Repository ctx, long workflowId) {
        return getContentPanel(ctx) + ".stashData(" + workflowId + ")";
    }

}
