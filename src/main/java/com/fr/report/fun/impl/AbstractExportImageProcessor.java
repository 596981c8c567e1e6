/*
 * Base class for export-image plugins that reports API level 1 from
 * ExportImageProcessor.CURRENT_LEVEL and layer index -1, leaving both export methods to
 * subclasses.
 */
package com.fr.report.fun.impl;

import com.fr.report.fun.ExportImageProcessor;
import com.fr.stable.fun.mark.API;

@API(level = ExportImageProcessor.CURRENT_LEVEL)
public abstract class AbstractExportImageProcessor<T> implements ExportImageProcessor<T> {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

}
