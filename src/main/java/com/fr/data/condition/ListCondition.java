/*
 * Joins several conditions with a logical AND. A single value must pass each condition in order,
 * and table rows are narrowed by giving each condition the rows the previous one kept. Conditions
 * are read from and written to repeated Condition child elements and are deep-copied on clone.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions that must all hold; with none, everything passes.
 */
public class ListCondition implements Condition {

    private List<Condition> conditions = new ArrayList<Condition>();

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    public boolean eval(Object value, Calculator calculator) {
        for (Condition condition : conditions) {
            // Stops at the first failing condition, so later ones are not evaluated, and an empty
            // list returns true.
            if (!condition.eval(value, calculator)) {
                return false;
            }
        }
        return true;
    }

    public int[] evalTableData(DataModel model, int[] rows, int columnIndex, Calculator calculator) {
        // Each condition filters the row indexes the one before kept, for example {0,1,2,3} to
        // {1,3} to {3}, and a null result ends the loop and is returned as is.
        for (int i = 0; i < conditions.size() && rows != null; i++) {
            rows = conditions.get(i).evalTableData(model, rows, columnIndex, calculator);
        }
        return rows;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            Condition condition = DataCoreXmlUtils.readCondition(reader);
            // A Condition element whose class is missing, cannot be loaded or is no Condition
            // gives null and is skipped, so reading never adds null.
            if (condition != null) {
                conditions.add(condition);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Condition condition : conditions) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition cloned = (ListCondition) super.clone();
        // super.clone shares the list reference, so a fresh list keeps additions to the clone out
        // of the original.
        cloned.conditions = new ArrayList<Condition>();
        for (Condition condition : conditions) {
            cloned.conditions.add((Condition) condition.clone());
        }
        return cloned;
    }
}
