/*
 * Base class for email processors. It reports API level 1 and layer index -1, and it MIME-encodes
 * email text with a fallback to the raw input.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.mark.API;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

@API(level = 1)
public abstract class AbstractEmailProcessor implements EmailProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public String encodeEmailText(String text) {
        try {
            // MimeUtility.encodeText returns pure-ASCII text unchanged; any other text becomes an
            // RFC 2047 encoded-word using the platform default charset.
            return MimeUtility.encodeText(text);
        } catch (UnsupportedEncodingException e) {
            // When the charset is unsupported, the original text is sent unencoded instead of the
            // exception being propagated.
            return text;
        }
    }

}
