package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Text encodings: the CJK form used in URLs and parameter names, URI, HTML and JavaScript escapes,
 * and the reversible password form of the configuration files.
 */
public class CodeUtils {

    /**
     * Marks text as encoded; passwordDecode leaves anything without it unchanged.
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * Used both to encode and to decode. Changing it makes the passwords already stored in the
     * files decode to different text.
     */
    private static final byte[] PASSWORD_KEY = {0x5a, 0x13, 0x7c, 0x2e, 0x61, 0x48, 0x0f, 0x39, 0x74, 0x26, 0x52, 0x1d};
    private static final String HEX = "0123456789abcdef";

    private CodeUtils() {
    }

    /**
     * Writes every character outside ASCII, and '[', as hex code points in brackets, a run of them in
     * one pair: "a中文" becomes "a[4e2d,6587]". Null stays null.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean open = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '[' is encoded as well, so a literal bracket is not read back as the start of a code
            // run: "[" becomes "[5b]".
            if (c > 127 || c == '[') {
                // Hex without leading zeros, one code per UTF-16 char: "中a文" becomes
                // "[4e2d]a[6587]", and a character beyond the BMP becomes two surrogate codes.
                sb.append(open ? "," : "[").append(Integer.toHexString(c));
                open = true;
            } else {
                if (open) {
                    sb.append(']');
                    open = false;
                }
                sb.append(c);
            }
        }
        if (open) {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Undoes cjkEncode; brackets that hold no hex codes are left as they are. Null stays null.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Only the nearest ']' closes the run.
            int end = c == '[' ? text.indexOf(']', i) : -1;
            // If any code in the brackets is not hex, the '[' is kept as text and decoding resumes
            // right after it.
            String decoded = end > i ? decodeCodes(text.substring(i + 1, end)) : null;
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = end + 1;
            }
        }
        return sb.toString();
    }

    private static String decodeCodes(String codes) {
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty parts, so "[]" and "[4e2d,]" fail the check and stay as
        // written.
        for (String code : codes.split(",", -1)) {
            // One to four hex digits always fit in a char; upper case is accepted, although
            // cjkEncode writes lower case.
            if (!code.matches("[0-9a-fA-F]{1,4}")) {
                return null;
            }
            sb.append((char) Integer.parseInt(code, 16));
        }
        return sb.toString();
    }

    /**
     * Decodes text that may be in the CJK form, see cjkDecode.
     */
    public static String decodeText(String text) {
        return cjkDecode(text);
    }

    /**
     * UTF-8 percent-encoding as JavaScript's encodeURIComponent does it. Null gives "".
     */
    public static String encodeURIComponent(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        try {
            // URLEncoder does form encoding, which writes spaces as "+" and escapes !'()~. A
            // literal "+" has already become %2B, so only spaces turn into %20.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
                    .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Escapes & &lt; &gt; " and ' for HTML text and attributes. Null gives "".
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes text for a JavaScript string literal in quotes of either kind, also inside a script tag.
     * Null gives "".
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // '/' is escaped so that "</script>" inside a literal cannot close the enclosing
                // script tag.
                case '/': sb.append("\\/"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces each codes[1][i] in the text with codes[0][i], e.g. {{"&t;"}, {"\t"}} writes tabs as "&t;".
     */
    public static String encodeString(String text, String[][] codes) {
        if (text == null) {
            return null;
        }
        // Pairs are applied in order, each on the result of the ones before. codes[0] must be at
        // least as long as codes[1].
        for (int i = 0; i < codes[1].length; i++) {
            text = text.replace(codes[1][i], codes[0][i]);
        }
        return text;
    }

    /**
     * Reversible form for passwords kept in the configuration files. Null stays null.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        // Works on UTF-8 bytes, so a non-ASCII character takes several bytes. The output is the
        // prefix plus two hex digits per byte, and the key repeats every 12 bytes.
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX);
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xff makes the value 0 to 255; without it, a negative byte would give a
            // negative index into HEX and throw.
            int b = (bytes[i] ^ PASSWORD_KEY[i % PASSWORD_KEY.length]) & 0xff;
            sb.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
        }
        return sb.toString();
    }

    /**
     * Undoes passwordEncode; text not in that form (e.g. a password written in plain) is returned as it is.
     */
    public static String passwordDecode(String text) {
        // Only the prefix followed by an even number of lowercase hex digits is decoded.
        if (text == null || !text.startsWith(PASSWORD_PREFIX) || !text.substring(PASSWORD_PREFIX.length()).matches("([0-9a-f]{2})*")) {
            return text;
        }
        String hex = text.substring(PASSWORD_PREFIX.length());
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ PASSWORD_KEY[i % PASSWORD_KEY.length]);
        }
        // Byte sequences that are not valid UTF-8 become U+FFFD, as new String does.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
