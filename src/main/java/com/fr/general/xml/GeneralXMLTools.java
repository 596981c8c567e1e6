package com.fr.general.xml;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.ModuleContext;
import com.fr.stable.module.Module;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * XML read/write helpers for XMLable objects, plain values ("O" elements), bytes and images.
 */
public class GeneralXMLTools {

    /**
     * The types readObject decodes itself. Any other "t" value is offered to the module tokenizers
     * first.
     */
    private static final List<String> PLAIN_TYPES = Arrays.asList("S", "I", "L", "D", "F", "BD", "B", "DT");

    private GeneralXMLTools() {
    }

    /**
     * The object writers (or readers) of the started modules.
     */
    private static <T> List<T> fromModules(boolean writers) {
        // Collected anew on each call, so only modules started at that moment count. Modules that
        // offer nothing are skipped.
        List<T> result = new ArrayList<T>();
        for (Iterator<String> it = ModuleContext.iteratorForStartedModule(); it.hasNext(); ) {
            Module module = ModuleContext.getModule(it.next());
            Object offered = writers ? module.startObjectXMLWriterFinder() : module.startXMLReadObjectTokenizer();
            if (offered != null) {
                // Unchecked cast: callers must pick T to match the flag, ObjectXMLWriterFinder for
                // writers and ObjectTokenizer otherwise.
                result.add((T) offered);
            }
        }
        return result;
    }

    /**
     * Writes the object as an element of the tag, with its class in the "class" attribute.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        // The class needs a public no-argument constructor, since readXMLable recreates it with
        // newInstance.
        writer.startTAG(tagName).attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the element the reader stands on, as written by writeXMLable, into a new object of
     * the class it names; null (logged) when the class cannot be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        // An element without the class attribute yields null and its content is not read.
        if (className == null) {
            return null;
        }
        XMLable xmlable;
        try {
            xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        reader.readXMLObject(xmlable);
        return xmlable;
    }

    /**
     * The object written as an "XMLable" root element (read it back with readXMLable).
     */
    public static String writeXMLableAsString(XMLable xmlable) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writeXMLable(writer, xmlable, "XMLable");
        // Flushed so the text is in the StringWriter before it is read.
        writer.flush();
        return out.toString();
    }

    /**
     * Writes an "O" element: the value as text, its kind in the "t" attribute (XMLable objects
     * write themselves inside, their class in "class"). The writer finders of the started
     * modules come first. Null writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        if (obj == null) {
            return;
        }
        writer.startTAG("O");
        for (ObjectXMLWriterFinder finder : GeneralXMLTools.<ObjectXMLWriterFinder>fromModules(true)) {
            // A finder that returns true has written the content but not closed "O"; it is closed
            // here.
            if (finder.writeObject(writer, obj)) {
                writer.end();
                return;
            }
        }
        // Reached only when no module finder took the object.
        if (obj instanceof XMLable) {
            writer.attr("t", "XMLable").attr("class", obj.getClass().getName());
            ((XMLable) obj).writeXML(writer);
            writer.end();
            return;
        }
        // Anything not listed, e.g. a Short or a Character, is written as "S" and reads back as a
        // String.
        String type = obj instanceof Integer ? "I" : obj instanceof Long ? "L" : obj instanceof Double ? "D"
                : obj instanceof Float ? "F" : obj instanceof BigDecimal ? "BD" : obj instanceof Boolean ? "B"
                : obj instanceof Date ? "DT" : "S";
        // Dates are written as epoch milliseconds, so they read back without a time zone or
        // format.
        String text = obj instanceof Date ? String.valueOf(((Date) obj).getTime()) : obj.toString();
        writer.attr("t", type).textNode(text).end();
    }

    /**
     * Reads the "O" element the reader stands on, as written by writeObject; types other than
     * the plain ones go to the tokenizers of the started modules.
     */
    public static Object readObject(XMLableReader reader) {
        // A missing "t" means a string.
        String type = reader.getAttrAsString("t", "S");
        if ("XMLable".equals(type)) {
            return readXMLable(reader);
        }
        if (!PLAIN_TYPES.contains(type)) {
            // A tokenizer that returns null passes. When none takes the type, the default case
            // returns the text as a String.
            for (ObjectTokenizer tokenizer : GeneralXMLTools.<ObjectTokenizer>fromModules(false)) {
                Object value = tokenizer.tokenizerObject(reader, type);
                if (value != null) {
                    return value;
                }
            }
        }
        String text = reader.getElementValue();
        if (text == null) {
            // An empty "S" element reads as the empty string; an empty element of any other type
            // reads as null.
            return "S".equals(type) ? "" : null;
        }
        switch (type) {
            case "I":
                // A malformed number throws NumberFormatException, which is not caught here.
                return Integer.valueOf(text);
            case "L":
                return Long.valueOf(text);
            case "D":
                return Double.valueOf(text);
            case "F":
                return Float.valueOf(text);
            case "BD":
                return new BigDecimal(text);
            case "B":
                // Any text other than "true", in any case, gives false.
                return Boolean.valueOf(text);
            case "DT":
                return new Date(Long.parseLong(text));
            default:
                return text;
        }
    }

    /**
     * Writes the bytes, Base64 encoded, as the text of the open element.
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
        writer.textNode(Base64.getEncoder().encodeToString(bytes));
    }

    /**
     * The bytes written by writeByteArray in the element the reader stands on (empty when none).
     */
    public static byte[] readByteArray(XMLableReader reader) {
        String text = reader.getElementValue();
        // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped text
        // still decodes. No text gives an empty array.
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    }

    /**
     * The image as PNG, Base64 encoded.
     */
    public static String imageEncode(Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel, and imageDecode reads it back through ImageIO.
        IOUtils.writeImage(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The image written by imageEncode (given as the bytes of its text); null when unreadable.
     */
    public static Image imageDecode(byte[] bytes) {
        try {
            // Bad Base64 or unreadable image bytes are logged and give null. ImageIO.read also
            // returns null when no reader knows the format.
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(bytes)));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The older form: width x height ARGB pixels, four bytes each (big-endian), Base64 encoded.
     */
    public static Image deprecatedDecodeImage(int width, int height, byte[] bytes) {
        byte[] data = Base64.getMimeDecoder().decode(bytes);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Needs at least width * height * 4 decoded bytes; e.g. a 2x1 image takes 8. Pixel i goes
        // to column i % width, row i / width.
        for (int i = 0; i < width * height; i++) {
            int p = i * 4;
            // Each byte is masked to 0..255 before shifting, because Java bytes are signed; e.g.
            // bytes ff 00 80 40 give 0xff008040.
            int argb = (data[p] & 0xff) << 24 | (data[p + 1] & 0xff) << 16 | (data[p + 2] & 0xff) << 8 | (data[p + 3] & 0xff);
            image.setRGB(i % width, i / width, argb);
        }
        return image;
    }
}
