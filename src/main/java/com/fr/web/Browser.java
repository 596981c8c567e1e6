/*
 * Classifies the client browser from the lowercased User-Agent header into a name and an Internet
 * Explorer version, then answers the renderer's layout questions from those two fields. resolve
 * tests markers in a fixed order, and the first match wins. Every predicate derives from isIE,
 * isLowIEVersion, isQuirksModel, isWebkit or isFireFox, so changing one threshold shifts many
 * answers at once.
 */
package com.fr.web;

import com.fr.stable.web.BrowserProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * The client browser, told from the User-Agent header: Internet Explorer (with its version), a
 * WebKit browser, Firefox, or another. The layout workarounds follow from that.
 */
public class Browser implements BrowserProvider {

    /**
     * Low IE means a version below 9, so 7 and 8 are low and 9 is not.
     */
    private static final int LOW_IE = 9;
    /**
     * Quirks mode means a version below 8, so 7 is quirks and 8 is not; every quirks version is
     * also low.
     */
    private static final int QUIRKS_IE = 8;
    /**
     * A trident agent without an msie token is taken as version 11.
     */
    private static final int IE11 = 11;

    private final String name;
    // 0 when the browser is not Internet Explorer.
    private final int ieVersion;

    private Browser(String name, int ieVersion) {
        this.name = name;
        this.ieVersion = ieVersion;
    }

    /**
     * The browser of the request; a missing User-Agent counts as an unknown browser.
     */
    public static Browser resolve(HttpServletRequest req) {
        String agent = req == null ? null : req.getHeader("User-Agent");
        // Lowercasing lets every marker test below match any capitalisation; an empty agent
        // matches none and gives other.
        agent = agent == null ? "" : agent.toLowerCase();
        // msie is tested before trident so an agent carrying both keeps its parsed version, e.g.
        // "msie 7.0; ... trident/4.0" gives 7, not 11.
        int msie = agent.indexOf("msie ");
        if (msie != -1) {
            // With no digits after the token the version is 0, and isIE then answers false
            // although the name is ie.
            return new Browser("ie", parseVersion(agent, msie + "msie ".length()));
        }
        if (agent.contains("trident/")) {
            return new Browser("ie", IE11);
        }
        if (agent.contains("firefox")) {
            return new Browser("firefox", 0);
        }
        // chrome is tested before safari because Chrome agents also contain safari and
        // applewebkit.
        if (agent.contains("chrome")) {
            return new Browser("chrome", 0);
        }
        if (agent.contains("safari") || agent.contains("applewebkit")) {
            return new Browser("safari", 0);
        }
        return new Browser("other", 0);
    }

    /**
     * Reads the digit run starting at from, so "10.0" stops at the dot and returns 10.
     */
    private static int parseVersion(String agent, int from) {
        int end = from;
        while (end < agent.length() && Character.isDigit(agent.charAt(end))) {
            end++;
        }
        return end == from ? 0 : Integer.parseInt(agent.substring(from, end));
    }

    /**
     * The file name as the Content-disposition header of a download takes it: URL encoded for
     * Internet Explorer, the UTF-8 bytes as ISO-8859-1 characters for the others.
     */
    public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
        if (isIE()) {
            // URLEncoder writes spaces as +, which are turned into %20, so "a b.xls" becomes
            // a%20b.xls.
            return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        }
        // Each UTF-8 byte becomes one char of the same value, so a writer sending chars as
        // ISO-8859-1 puts the original UTF-8 bytes on the wire.
        return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
    }

    /**
     * Browsers without canvas get the scripts that draw charts another way.
     */
    public boolean shouldLoadCanvas() {
        return !supportCanvas();
    }

    /**
     * Whether images can be sent inline as base64 data URLs.
     */
    public boolean supportIMAGEBase64Decode() {
        return !isLowIEVersion();
    }

    public boolean isLowIEVersionQuicksModel() {
        return isLowIEVersion() && isQuirksModel();
    }

    public String getBrowser() {
        return name;
    }

    public String getFlashPlayerInstallerURL() {
        return "/com/fr/web/core/flash/install_flash_player.exe";
    }

    public boolean isIE() {
        return ieVersion > 0;
    }

    public boolean isLowIEVersion() {
        return isIE() && ieVersion < LOW_IE;
    }

    public boolean isIE11() {
        return ieVersion == IE11;
    }

    public boolean isWebkit() {
        return "chrome".equals(name) || "safari".equals(name);
    }

    public boolean isFireFox() {
        return "firefox".equals(name);
    }

    public boolean isQuirksModel() {
        return isIE() && ieVersion < QUIRKS_IE;
    }

    public boolean shouldWrapCenter() {
        return isLowIEVersion();
    }

    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    public boolean shouldConsiderVML() {
        return isLowIEVersion();
    }

    public boolean supportCanvas() {
        return !isLowIEVersion();
    }

    public boolean shouldWriteResizableFeature() {
        return !isIE();
    }

    public boolean supportBoxModel() {
        return !isQuirksModel();
    }

    public boolean shouldConsiderHeavyTD() {
        return isIE();
    }

    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isFireFox();
    }

    public boolean shouldConsiderLineBorder() {
        return !isIE();
    }

    /**
     * True only when the caller passes converted and the browser is IE.
     */
    public boolean justDealWithTheHiddenRowsOfTail(boolean converted) {
        return converted && isIE();
    }

    public boolean shouldAddHiddenTr() {
        return isLowIEVersion();
    }

    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isIE();
    }

    public boolean supportTransparentImage() {
        return !isQuirksModel();
    }

    public boolean isUseTDWidthInTable() {
        return isIE();
    }

    public boolean isNoBlurInImage() {
        return isWebkit();
    }

    public boolean needAdjustLineHeight() {
        return isFireFox();
    }

    public boolean countHiddenItemForSpan() {
        return isLowIEVersion();
    }

    public boolean skipEmptyPart() {
        return isWebkit();
    }

    public boolean addHiddenTRAhead() {
        return isLowIEVersion();
    }

    public boolean fixRowByBorder() {
        return isWebkit();
    }

    public boolean fixFrozenOffsetByBorder() {
        return isFireFox();
    }

    public boolean isNeedAppendBlankTD() {
        return isLowIEVersion();
    }
}
