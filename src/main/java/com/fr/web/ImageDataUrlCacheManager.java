/*
 * Caches image data URLs in a three-level map keyed by session ID, then report index, then cell
 * Point. The map is static and reached through the single instance. Put methods fill only levels
 * that already exist, so callers must register the session map with putSessionID2Map and then the
 * report map with putSheetIndex2Map before putImageUrl2Map stores anything; otherwise the value is
 * dropped without notice. Lookups return null at the first missing level.
 */
package com.fr.web;

import java.awt.Point;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDataUrlCacheManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so a null sessionID makes both lookup and
     * insert throw NullPointerException.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>> imageUrlMap = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>>();
    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    private ImageDataUrlCacheManager() {
    }

    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    public String getImageDataUrl(String sessionID, int reportIndex, Point point) {
        ConcurrentHashMap<Point, String> pointStringConcurrentHashMap = getSheetIndexMap(sessionID, reportIndex);
        if(pointStringConcurrentHashMap != null) {
            return pointStringConcurrentHashMap.get(point);
        }
        return null;
    }

    public ConcurrentHashMap<Point, String> getSheetIndexMap(String sessionID, int reportIndex) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> integerConcurrentHashMapConcurrentHashMap = getSessionIDMap(sessionID);
        if(integerConcurrentHashMapConcurrentHashMap != null) {
            return integerConcurrentHashMapConcurrentHashMap.get(reportIndex);
        }
        return null;
    }

    public ConcurrentHashMap<Integer,ConcurrentHashMap<Point, String>> getSessionIDMap(String sessionID) {
        return imageUrlMap.get(sessionID);
    }

    public void putImageUrl2Map(String sessionID, int reportIndex, Point point, String dataUrl) {
        ConcurrentHashMap<Point, String> sheetIndexMap = getSheetIndexMap(sessionID, reportIndex);
        if(sheetIndexMap != null) {
            sheetIndexMap.put(point, dataUrl);
        }
    }

    public void putSheetIndex2Map(ConcurrentHashMap<Point, String> sheetIndexMap, String sessionID, int reportIndex) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionIDMap = getSessionIDMap(sessionID);
        if(sessionIDMap != null) {
            sessionIDMap.put(reportIndex, sheetIndexMap);
        }
    }

    public void putSessionID2Map(ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionID2ImageUrlMap, String sessionID) {
        // Replaces any map already registered for this session, discarding its cached URLs.
        imageUrlMap.put(sessionID, sessionID2ImageUrlMap);
    }

    /**
     * Empties the report's point map but keeps it registered, so later puts for that report still
     * land.
     */
    public void clearImageUrlMapByReportIndex(String sessionID, int reportIndex) {
        ConcurrentHashMap<Point, String> pointStringConcurrentHashMap = getSheetIndexMap(sessionID, reportIndex);
        if (pointStringConcurrentHashMap != null) {
            pointStringConcurrentHashMap.clear();
        }
    }

    /**
     * Empties the session's report map but leaves the session entry in place; nothing in this
     * class ever removes a session key.
     */
    public void clearImageUrlMapBySessionID(String sessionID) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> integerConcurrentHashMapConcurrentHashMap = getSessionIDMap(sessionID);
        if (integerConcurrentHashMapConcurrentHashMap != null) {
            integerConcurrentHashMapConcurrentHashMap.clear();
        }
    }
}
