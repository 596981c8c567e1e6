/*
 * Checks that the record flags of a log configuration survive a write to XML and a read back into
 * a second object. Three flags are set and written, and two flags that were never set are checked
 * on the read copy too.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogConfigTest {

    @Test
    public void xmlRoundTrip() throws Exception {
        LogConfig config = new LogConfig();
        config.setRecordExe4view(false);
        config.setRecordExe4edit(true);
        config.setRecordErr(false);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        config.writeXML(writer);
        writer.flush();

        // The record-to-log-DB flag is set on the target before reading, so the read has to work
        // on an object that already holds a non-default state.
        LogConfig read = new LogConfig();
        read.setRecordToLogDB(true);
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertFalse(read.isRecordExe4view());
        assertTrue(read.isRecordExe4edit());
        assertFalse(read.isRecordErr());
        // The page and chart flags were never set on either object, so these two checks pin the
        // state they have after the write and read.
        assertTrue(read.isRecordExe4page());
        assertFalse(read.isRecordExe4Chart());
    }
}
