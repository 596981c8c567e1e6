/*
 * Holds a Blob together with a byte array so both travel as one value, each returned exactly as
 * given.
 */
package com.fr.data.core.db.handler;

import java.sql.Blob;

/**
 * Pairs a Blob with its bytes.
 */
public class BlobDelegate {
    private Blob blob;
    private byte[] value;

    public BlobDelegate(Blob blob, byte[] value) {
        this.blob = blob;
        this.value = value;
    }

    public Blob getBlob() {
        return blob;
    }

    public byte[] getValue() {
        return value;
    }
}
