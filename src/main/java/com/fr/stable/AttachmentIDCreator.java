package com.fr.stable;

/**
 * Makes the ids of new attachments; registered in StableFactory under XML_TAG.
 */
public interface AttachmentIDCreator {
    /**
     * A lookup must use this same tag to find the creator that was registered.
     */
    String XML_TAG = "AttachmentIDCreator";

    String createID();
}
