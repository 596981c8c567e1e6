package com.fr.data.core.db.handler;

import java.sql.Blob;
import java.util.Arrays;

/**
 * Pairs a Blob with its bytes. Equality and hashing look only at the bytes.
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

    public boolean equals(Object obj) {
        return obj instanceof BlobDelegate && Arrays.equals(value, ((BlobDelegate) obj).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
