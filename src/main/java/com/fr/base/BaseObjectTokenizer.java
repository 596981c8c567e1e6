package com.fr.base;

import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the formulas of "O" elements: type "Formula" and "TFC" (ResultFormula).
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

    public Object tokenizerObject(XMLableReader reader, String type) {
        Formula formula = FormulaProvider.XML_TAG.equals(type) ? new Formula()
                : FormulaProvider.TFC_XML_TAG.equals(type) ? new ResultFormula() : null;
        if (formula != null) {
            reader.readXMLObject(formula);
        }
        return formula;
    }
}
