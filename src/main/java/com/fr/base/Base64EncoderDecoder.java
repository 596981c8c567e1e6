package com.fr.base;

/**
 * Base64 bytes to bytes, as Base64 uses it; decoding skips line breaks and other non-alphabet bytes.
 */
class Base64EncoderDecoder {

    private Base64EncoderDecoder() {
    }

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        // The MIME decoder is what lets decoding skip line breaks and bytes outside the alphabet.
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
