/*
 * Base class for AttachmentDownloader plug-ins that reports API level 1, matching its annotation,
 * and a default layer index of -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractAttachmentDownloader implements AttachmentDownloader {
    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
