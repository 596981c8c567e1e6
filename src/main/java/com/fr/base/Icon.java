/*
 * Pairs an icon's name and image path with an optional decoded image. It is serialized as an Icon
 * element with name and path attributes and, when an image is set, a nested IconImage element
 * holding the encoded image as text. readXML handles both the attribute pass and the child-node
 * pass.
 */
package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

/**
 * A toolbar icon: its name, the class path of its image and, once read, the image; an icon added
 * at run time keeps its image in the XML.
 */
public class Icon implements XMLable {
    public static final String XML_TAG = "Icon";
    private static final String IMAGE_TAG = "IconImage";

    private String name;
    private String path;
    /**
     * Null until it is decoded from XML or set, and written only when it is not null.
     */
    private Image image;

    public Icon() {
    }

    public Icon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute makes the field null, replacing any earlier value.
            name = reader.getAttrAsString("name", null);
            path = reader.getAttrAsString("path", null);
        } else if (reader.isChildNode() && IMAGE_TAG.equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                // getBytes uses the platform's default charset to turn the element text back into
                // bytes for decoding.
                image = GeneralXMLTools.imageDecode(text.getBytes());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Unlike the attribute-only writers, this opens its own Icon tag, and the end call below
        // closes it after the optional image child.
        writer.startTAG(XML_TAG).attr("name", name).attr("path", path);
        if (image != null) {
            writer.startTAG(IMAGE_TAG).textNode(GeneralXMLTools.imageEncode(image)).end();
        }
        writer.end();
    }

    /**
     * The copy is shallow, so the clone shares the same Image object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
