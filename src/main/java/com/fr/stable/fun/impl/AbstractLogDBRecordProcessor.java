/*
 * Base class for log database record processors. It reports API level 1 and layer index -1, is
 * enabled by default, leaves both charsets null, and does nothing on shutdown.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.fun.mark.API;

import java.sql.Connection;

/**
 * 日志数据库记录扩展
 */
@API(level = 1)
public abstract class AbstractLogDBRecordProcessor implements LogDBRecordProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public String originalCharset() {
        // Null means no source charset is given; the same applies to newCharset below.
        return null;
    }

    @Override
    public String newCharset() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // The processor reports itself as enabled unless a subclass overrides this method.
        return true;
    }

    /**
     * The connection is not closed here; it stays with the caller.
     */
    @Override
    public void showdown(Connection conn) {
    }
}
