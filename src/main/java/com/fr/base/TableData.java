package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named source of rows (a query, an embedded table, a file...) that builds a DataModel for the
 * parameters of a calculator.
 */
public interface TableData extends XMLable, Serializable {

    /**
     * A table data without columns or rows.
     */
    TableData EMPTY_TABLEDATA = new EmptyTableData();

    DataModel createDataModel(Calculator calculator);

    /**
     * @param option a row limit or a cursor option, as the kind of table data reads it
     */
    DataModel createDataModel(Calculator calculator, int option);

    ParameterProvider[] getParameters(Calculator calculator);

    void setParameters(ParameterProvider[] parameters);

    /**
     * Every call gives the empty model and no parameters, and nothing is read or written for it.
     */
    class EmptyTableData extends AbstractTableData {
        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public DataModel createDataModel(Calculator calculator, int option) {
            return DataModel.EMPTY_DATAMODEL;
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            // A new empty array on each call.
            return new ParameterProvider[0];
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }
    }
}
