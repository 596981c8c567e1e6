/*
 * Holds the filter condition shared by dictionaries, reads and writes it as a Condition child
 * element, and deep-copies it on clone, while subclasses supply the entries.
 */
package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base of the dictionaries: keeps the condition read with them.
 */
public abstract class AbstractDict implements Dictionary {

    protected Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }

    public void reset() {
    }

    public void readXML(XMLableReader reader) {
        // Only a Condition child is taken here, and other child elements are ignored.
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null condition writes nothing, because writeXMLObject returns early on null.
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractDict dict = (AbstractDict) super.clone();
        // super.clone copies only the reference, so without this the clone and the original would
        // share one condition object.
        if (condition != null) {
            dict.condition = (Condition) condition.clone();
        }
        return dict;
    }
}
