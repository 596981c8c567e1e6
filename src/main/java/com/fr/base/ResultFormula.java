package com.fr.base;

/**
 * A formula whose result stands for it (widget values), written under the "TFC" tag.
 */
public class ResultFormula extends Formula {

    public ResultFormula() {
    }

    public ResultFormula(String content) {
        super(content);
    }

    public String getXmlTag() {
        // Only the tag differs; content and result behave as in Formula.
        return TFC_XML_TAG;
    }
}
