package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the formulas of "O" elements: type "Formula" and "TFC" (ResultFormula), and the arrays
 * of type "FArray" (one "O" element per element, as BaseObjectXMLWriterFinder writes them).
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

    public Object tokenizerObject(XMLableReader reader, String type) {
        if ("FArray".equals(type)) {
            final FArray array = new FArray();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader child) {
                    // Children other than O elements are skipped, and the array keeps the order in
                    // which the elements are written.
                    if (child.isChildNode() && "O".equals(child.getTagName())) {
                        array.add(GeneralXMLTools.readObject(child));
                    }
                }
            });
            return array;
        }
        Formula formula = FormulaProvider.XML_TAG.equals(type) ? new Formula()
                : FormulaProvider.TFC_XML_TAG.equals(type) ? new ResultFormula() : null;
        // Any other type gives null and leaves the element unread.
        if (formula != null) {
            reader.readXMLObject(formula);
        }
        return formula;
    }
}
