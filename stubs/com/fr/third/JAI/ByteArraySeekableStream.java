package com.fr.third.JAI;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the byte-array stream of the JAI image codec library (repackaged, not published):
 * a plain stream over the bytes, read by javax.imageio.
 */
public class ByteArraySeekableStream extends ByteArrayInputStream {

    /**
     * No seek() here, unlike JAI's; only reset() moves back.
     */
    public ByteArraySeekableStream(byte[] src) {
        super(src);
    }
}
