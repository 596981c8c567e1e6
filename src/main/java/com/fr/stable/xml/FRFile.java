package com.fr.stable.xml;

/**
 * A file value (e.g. an uploaded image): its kind ("image"...) and its bytes.
 */
public class FRFile {

    private final String type;
    private final byte[] bytes;

    public FRFile(String type, byte[] bytes) {
        this.type = type;
        // The array is kept and handed out as given, not copied.
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
