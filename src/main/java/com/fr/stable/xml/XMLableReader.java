package com.fr.stable.xml;

import com.fr.general.FRLogger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.Reader;

/**
 * Reads an XML document into XMLReadable objects. The reader stands on one element at a time:
 * readXMLObject hands the element to readXML once for its attributes (isAttr), then once per
 * child element (isChildNode, the reader standing on that child).
 */
public class XMLableReader {

    /**
     * NONE means no readXMLObject is running. ATTR and CHILD tell readXML which of its calls it is
     * in.
     */
    private static final int NONE = 0, ATTR = 1, CHILD = 2;
    /** Marks an element whose children have been handed out, so they are read only once. */
    private static final String CHILDREN_READ = "childrenRead";

    private final XMLVersion xmlVersion = new XMLVersion();
    private Element current;
    private int state = NONE;

    private XMLableReader(Element root) {
        this.current = root;
        // Without the attribute, the version stays as new XMLVersion() leaves it.
        if (root.hasAttribute(XMLVersion.XMLVERSION_ATTR)) {
            xmlVersion.setXmlVersionByString(root.getAttribute(XMLVersion.XMLVERSION_ATTR));
        }
    }

    /**
     * Parses the whole document; the reader stands on its root element. Null, with the error
     * logged, when the document cannot be parsed.
     */
    public static XMLableReader createXMLableReader(Reader reader) throws Exception {
        try {
            return parse(reader);
        } catch (SAXException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Parses the whole document like createXMLableReader, throwing the parse error for one that
     * cannot be parsed.
     */
    static XMLableReader parse(Reader reader) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External entities and external DTDs are not loaded, so parsing never pulls in other
        // files or URLs.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // CDATA merges with neighbouring text, so an element's text comes as one node.
        factory.setCoalescing(true);
        // The whole document is held in memory as a DOM from here on.
        return new XMLableReader(factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
    }

    /**
     * Calls readable.readXML for the current element (isAttr) and then for each of its child
     * elements (isChildNode). Children already handed out by a nested call on the same element
     * are not handed out again.
     */
    public void readXMLObject(XMLReadable readable) {
        Element element = current;
        // Saved and restored at the end, so a readXMLObject nested in readXML leaves the outer
        // element and state as they were.
        int oldState = state;
        state = ATTR;
        readable.readXML(this);
        // A readXMLObject nested in the isAttr call on this same element has already handed out
        // the children and set the flag. The mark also stays in the DOM, so a later call on this
        // element gives only the isAttr call.
        if (element.getUserData(CHILDREN_READ) == null) {
            element.setUserData(CHILDREN_READ, Boolean.TRUE, null);
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Text, comments and other non-element nodes are skipped here; getElementValue
                // reads the text.
                if (n instanceof Element) {
                    current = (Element) n;
                    state = CHILD;
                    readable.readXML(this);
                }
            }
        }
        current = element;
        state = oldState;
    }

    public boolean isAttr() {
        return state == ATTR;
    }

    public boolean isChildNode() {
        return state == CHILD;
    }

    public String getTagName() {
        return current.getTagName();
    }

    /**
     * The text directly inside the current element, or null when it holds none.
     */
    public String getElementValue() {
        StringBuilder sb = null;
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Null only when there is no text node at all. Whitespace between child elements
                // counts as text.
                sb = sb == null ? new StringBuilder() : sb;
                sb.append(n.getNodeValue());
            }
        }
        return sb == null ? null : sb.toString();
    }

    public String getAttrAsString(String name, String defaultValue) {
        // The default applies only when the attribute is absent, not when it is present but empty.
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        // Any value but "true", in any case, reads as false rather than the default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        // Text that does not parse throws NumberFormatException instead of giving the default; the
        // same holds for long, float and double.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Double.parseDouble(value.trim());
    }

    /**
     * The version read from the root's xmlVersion attribute or set by setXmlVersionByString.
     */
    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        xmlVersion.setXmlVersionByString(version);
    }
}
