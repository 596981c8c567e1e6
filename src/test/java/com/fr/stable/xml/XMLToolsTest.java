/*
 * Round-trips a combo box through XML. It is written as a Widget element into a byte stream, read
 * back from those bytes as UTF-8 with an XMLableReader, and the result must equal the original
 * widget.
 */
package com.fr.stable.xml;

import com.fr.form.ui.ComboBox;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;

public class XMLToolsTest {

    @Test
    public void writtenFileReadsBackAsCurrentVersion() throws Exception {
        final ComboBox combo = new ComboBox();
        combo.setDirectEdit(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The lambda is the writing callback. It writes the widget under Widget.XML_TAG, the
        // element that readXMLable reads back in the next step.
        XMLTools.writeOutputStreamXML(writer -> GeneralXMLTools.writeXMLable(writer, combo, Widget.XML_TAG), out);
        // The reader decodes the written bytes as UTF-8.
        XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), "UTF-8"));
        assertEquals(combo, GeneralXMLTools.readXMLable(reader));
    }
}
