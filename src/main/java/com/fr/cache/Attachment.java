package com.fr.cache;

import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * A file held for the web page, by id: an image ("image") or any other file ("other"), with its
 * name and content; an image may carry the size it is shown at.
 */
public class Attachment implements Serializable {
    private String id;
    private String type;
    private String filename;
    private byte[] bytes;
    private int width;
    private int height;

    public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // The array is kept as given, and getBytes returns that same array. Changes made to it by
        // the caller show in the attachment.
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * What the page gets of it; JSONUtils.objectDecode turns it back into this attachment by its
     * attach_id.
     */
    public JSONObject toConfig() {
        // The content bytes are not sent. Only attach_id leads back to them, so the attachment
        // must stay in AttachmentSource until the page is done with it.
        return new JSONObject().put("attach_id", id).put("attach_type", type).put("filename", filename)
                .put("width", width).put("height", height);
    }
}
