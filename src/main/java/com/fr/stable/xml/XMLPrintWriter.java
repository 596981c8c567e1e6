package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML element by element: startTAG(...).attr(...).textNode(...).end(). Null attribute and
 * text values are skipped; names are written as given, values escaped.
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    private final List<String> tags = new ArrayList<String>();
    /** The last start tag still takes attributes (its '>' is not written yet). */
    private boolean tagOpen = false;
    /** The element last closed or opened holds child elements, so its end tag goes on a new line. */
    private boolean hasChildren = false;
    /** The root's start tag is open without an xmlVersion: the current one is added as it closes. */
    private boolean rootVersion = false;

    private XMLPrintWriter(PrintWriter out) {
        this.out = out;
    }

    /**
     * Writes UTF-8 to the stream.
     */
    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
    }

    public static XMLPrintWriter create(Writer writer) {
        // An existing PrintWriter is used as is, so close also closes the caller's writer.
        return new XMLPrintWriter(writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer));
    }

    public XMLPrintWriter startTAG(String tag) {
        // Opening a child first finishes the parent's start tag with '>'. When the parent is the
        // root, its version attribute goes in first.
        closeStartTag();
        if (!tags.isEmpty()) {
            // Each child starts on a new line, indented one space per open ancestor. The root gets
            // no leading line.
            newLine(tags.size());
        }
        out.print('<');
        out.print(tag);
        // Only the root's start tag may get the version attribute; any deeper startTAG clears the
        // flag.
        rootVersion = tags.isEmpty();
        tags.add(tag);
        tagOpen = true;
        hasChildren = false;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        // An xmlVersion the caller writes cancels the automatic one. This holds even when its
        // value is null and nothing is printed.
        rootVersion &= !XMLVersion.XMLVERSION_ATTR.equals(name);
        if (value != null) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value, true));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        if (text != null) {
            // Text closes the start tag, so attributes must come before it. Null text leaves the
            // tag open.
            closeStartTag();
            out.print(escape(text, false));
        }
        return this;
    }

    /**
     * Closes the element last started.
     */
    public XMLPrintWriter end() {
        // Calling end with no element open throws IndexOutOfBoundsException.
        String tag = tags.remove(tags.size() - 1);
        if (tagOpen) {
            writeRootVersion();
            // An element with no text and no children is written as a self-closing tag.
            out.print("/>");
            tagOpen = false;
        } else {
            if (hasChildren) {
                newLine(tags.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // The parent now holds a child element, so its own end tag will go on a new line.
        hasChildren = true;
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    /**
     * Files this program writes read back as current ones (readers check the root's xmlVersion).
     */
    private void writeRootVersion() {
        if (rootVersion) {
            rootVersion = false;
            attr(XMLVersion.XMLVERSION_ATTR, XMLVersion.CURRENT_VERSION);
        }
    }

    private void closeStartTag() {
        if (tagOpen) {
            writeRootVersion();
            out.print('>');
            tagOpen = false;
        }
    }

    private void newLine(int depth) {
        out.print('\n');
        for (int i = 0; i < depth; i++) {
            out.print(' ');
        }
    }

    private static String escape(String s, boolean attribute) {
        // Quote, newline and tab need escaping only inside attribute values, where XML parsers
        // would turn newline and tab into spaces. Carriage return is always escaped so line-end
        // normalisation does not drop it.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
