package com.fr.data;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes submit jobs as &lt;SubmitJob class="..."&gt; elements.
 */
public class DataXmlUtils {

    private DataXmlUtils() {
    }

    /**
     * @return the job of the current element, or null when its class is missing or no SubmitJob
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        XMLable job = GeneralXMLTools.readXMLable(reader);
        // Any other XMLable type gives null rather than failing.
        return job instanceof SubmitJob ? (SubmitJob) job : null;
    }

    public static void writeXMLSubmitJob(XMLPrintWriter writer, SubmitJob job) {
        // A null job writes no element at all.
        if (job != null) {
            GeneralXMLTools.writeXMLable(writer, job, "SubmitJob");
        }
    }
}
