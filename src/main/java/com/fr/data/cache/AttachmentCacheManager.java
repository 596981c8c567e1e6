package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.UUID;

/**
 * Turns files and images into attachments held by AttachmentSource, under ids from the registered
 * AttachmentIDCreator (a random UUID without one).
 */
public class AttachmentCacheManager {

    private AttachmentCacheManager() {
    }

    public static Attachment addAttachment(String type, String filename, byte[] bytes) {
        return addAttachment(type, filename, bytes, 0, 0);
    }

    public static Attachment addAttachment(String type, String filename, BlobDelegate blob) {
        // The blob's bytes are added as they are, shown at their own size (0 by 0).
        return addAttachment(type, filename, blob.getValue());
    }

    /**
     * @param width  the width it is shown at, 0 for its own
     * @param height the height it is shown at, 0 for its own
     */
    public static Attachment addAttachment(String type, String filename, byte[] bytes, int width, int height) {
        // Looked up on every call, so a creator registered later applies to later attachments;
        // without one, a random UUID is the id.
        AttachmentIDCreator creator = StableFactory.getMarkedObject(AttachmentIDCreator.XML_TAG, AttachmentIDCreator.class);
        String id = creator == null ? UUID.randomUUID().toString() : creator.createID();
        Attachment attachment = new Attachment(id, type, filename, bytes, width, height);
        // Stored before it is returned, so the id resolves as soon as the caller has it.
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }
}
