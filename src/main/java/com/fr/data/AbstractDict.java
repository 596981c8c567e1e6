package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * Base of the dictionaries: keeps the condition and looks views up through entrys.
 */
public abstract class AbstractDict implements Dictionary {

    protected Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }

    public Object get(Object key, Calculator calculator) {
        for (Iterator it = entrys(calculator); it.hasNext(); ) {
            MV mv = (MV) it.next();
            if (ComparatorUtils.equals(mv.getModel(), key)) {
                return mv.getView();
            }
        }
        return null;
    }

    public void reset() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractDict dict = (AbstractDict) super.clone();
        if (condition != null) {
            dict.condition = (Condition) condition.clone();
        }
        return dict;
    }
}
