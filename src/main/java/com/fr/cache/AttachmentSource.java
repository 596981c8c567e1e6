package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments of this node, by id, until released.
 */
public class AttachmentSource {
    /**
     * The map is shared by all threads. ConcurrentHashMap rejects null, so putting a null id or
     * attachment throws NullPointerException.
     */
    private static Map<String, Attachment> attachments = new ConcurrentHashMap<String, Attachment>();

    private AttachmentSource() {
    }

    public static void putAttachment(String id, Attachment attachment) {
        attachments.put(id, attachment);
    }

    /**
     * @return the attachment, null when there is none under the id
     */
    public static Attachment getAttachment(String id) {
        // A null id is answered with null instead of reaching the map, which would throw.
        return id == null ? null : attachments.get(id);
    }

    public static void removeAttachment(String id) {
        attachments.remove(id);
    }
}
