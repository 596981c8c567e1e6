package com.fr.stable.web;

/**
 * Browser-specific flags that tell the rendering code which layout and CSS workarounds apply to
 * the current client.
 */
public interface BrowserProvider {

    String getBrowser();

    String getFlashPlayerInstallerURL();

    boolean isIE();

    boolean isLowIEVersion();

    boolean isIE11();

	boolean isWebkit();

    boolean isFireFox();

    boolean isQuirksModel();

    boolean shouldWrapCenter();

    boolean shouldRelativePosition4ZoomCSS();

    boolean shouldConsiderVML();

    boolean supportCanvas();

    boolean shouldWriteResizableFeature();

    boolean supportBoxModel();

    /*auto adjust span.*/
    boolean shouldConsiderHeavyTD();

    /*auto adjust the height of table. distract some pixel after spanning the cells*/
    boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    /*adjust the position of the height border*/
    boolean shouldConsiderLineBorder();

    /**
     * The answer may depend on whether the content has already been converted.
     */
    boolean justDealWithTheHiddenRowsOfTail(boolean converted);

    boolean shouldAddHiddenTr();

    /*adjust the width of painter*/
    boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    boolean supportTransparentImage();

    boolean isUseTDWidthInTable();

    boolean isNoBlurInImage();

    /*adjust line height of TD*/
    boolean needAdjustLineHeight();

    boolean countHiddenItemForSpan();

    boolean skipEmptyPart();

    boolean addHiddenTRAhead();

    boolean fixRowByBorder();

    boolean fixFrozenOffsetByBorder();

    boolean isNeedAppendBlankTD();

}
