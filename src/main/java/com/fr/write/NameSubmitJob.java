/*
 * Pairs a submit job with a name and writes and reads the pair as XML. It is a NameSubmitJob
 * element with the name as an attribute and the job as a child that DataXmlUtils writes and reads.
 */
package com.fr.write;

import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A submit job with the name it is listed under.
 */
public class NameSubmitJob implements XMLable {

    public static final String XML_TAG = "NameSubmitJob";

    private String name;
    private SubmitJob submitJob;

    public NameSubmitJob() {
    }

    public NameSubmitJob(String name, SubmitJob submitJob) {
        this.name = name;
        this.submitJob = submitJob;
    }

    public SubmitJob getSubmitJob() {
        return submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
    }

    public void readXML(XMLableReader reader) {
        // readXML is called once for the element's attributes and then once per child. Only a
        // child tagged SubmitJob sets the job, and other children are passed over.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "SubmitJob".equals(reader.getTagName())) {
            submitJob = DataXmlUtils.readSubmitJob(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        DataXmlUtils.writeXMLSubmitJob(writer, submitJob);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameSubmitJob cloned = (NameSubmitJob) super.clone();
        // The clone gets its own clone of the job instead of sharing this reference. A null job
        // stays null.
        if (submitJob != null) {
            cloned.submitJob = (SubmitJob) submitJob.clone();
        }
        return cloned;
    }
}
