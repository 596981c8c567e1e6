package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named parameter with its (default) value, which may be a Formula. Its XML is an Attributes
 * element with the name and an "O" element with the value.
 */
public class Parameter implements ParameterProvider, XMLable {
    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The parameters themselves where they are Parameters, else Parameters with their names and
     * values.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        // A null array gives an empty result.
        Parameter[] parameters = new Parameter[providers == null ? 0 : providers.length];
        for (int i = 0; i < parameters.length; i++) {
            // Parameters pass through without copying, so a change to one shows in the source
            // array too.
            parameters[i] = providers[i] instanceof Parameter ? (Parameter) providers[i]
                    : new Parameter(providers[i].getName(), providers[i].getValue());
        }
        return parameters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as text, a formula's result where it has one.
     */
    public String valueToString() {
        // A formula without a result is converted as the Formula itself.
        boolean evaluated = value instanceof Formula && ((Formula) value).getResult() != null;
        return GeneralUtils.objectToString(evaluated ? ((Formula) value).getResult() : value);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Attributes".equals(reader.getTagName())) {
                // The name comes from Attributes and the value from "O", read in whichever order
                // they come.
                name = reader.getAttrAsString("name", null);
            } else if ("O".equals(reader.getTagName())) {
                value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        // The value follows the Attributes element, and readXML takes them in any order.
        GeneralXMLTools.writeObject(writer, value);
    }

    /**
     * A formula value is copied too, so the copy keeps its own result.
     */
    public Object clone() {
        try {
            Parameter parameter = (Parameter) super.clone();
            if (value instanceof Formula) {
                // Without this, the copy and the original would share one Formula and so one
                // result.
                parameter.value = ((Formula) value).clone();
            }
            return parameter;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
