/*
 * Base for validation rules: clone uses Object cloning, the error message counts as editable, and
 * XML reading and writing store nothing.
 */
package com.fr.form.ui.reg;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractReg implements RegExp{
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean errorMessageEditable() {
        return true;
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

}
