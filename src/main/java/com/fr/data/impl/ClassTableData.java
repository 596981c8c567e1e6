/*
 * Wraps a table data whose concrete class is named by a string. The first call to createDataModel,
 * getParameters or clone instantiates that class by reflection, and every later call delegates to
 * the same instance. The class name is the only state of its own that this class saves to and
 * loads from XML, under a ClassTableDataAttr element. A failure to load or construct the class
 * leaves the shared empty table data in place, so the error is logged once and not retried.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ClassTableData extends AbstractParameterTableData implements XMLable {
    private String className;//形如:com.fr.io.TextFileTableData

    //此处不做静态是没必要的, 只要不会每次都new一个TableData就可以了
    private TableData _tableData = null;

    public ClassTableData() {

    }

    public ClassTableData(String className) {
        this.setClassName(className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Built once per object; the cached instance, including the empty fallback, is returned on
     * every later call.
     */
    private TableData createTableData() {
        if(this._tableData == null){
            try{
                this._tableData = (TableData) GeneralUtils.classForName(getClassName()).newInstance();

                Calculator c = Calculator.createCalculator();
                // A created table data that declares no parameters of its own inherits the
                // parameters stored on this wrapper.
                if(ArrayUtils.isEmpty(_tableData.getParameters(c))){
                    _tableData.setParameters(super.getParameters(c));
                }
            }catch (Exception e){
                FRLogger.getLogger().error("ClassName: " + getClassName());
                FRLogger.getLogger().error(e.getMessage(), e);
                this._tableData = TableData.EMPTY_TABLEDATA;
            }catch (Error e) {
                FRLogger.getLogger().error("ClassName: " + getClassName());
                FRLogger.getLogger().error(e.getMessage(), e);
                this._tableData = TableData.EMPTY_TABLEDATA;
            }
        }

        return this._tableData;
    }

    public DataModel createDataModel(Calculator calculator) {
        return createTableData().createDataModel(calculator);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return createTableData().getParameters(calculator);
    }

    public String toString() {
        return "ClassTableData[Class:"+ this.getClassName()+ "]";
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassTableData &&
                super.equals(obj) && ComparatorUtils.equals(className, ((ClassTableData)obj).className)
                ;
    }

    public Object clone() throws CloneNotSupportedException {
        ClassTableData tableData = new ClassTableData(this.getClassName());
        // getParameters delegates to the wrapped table data, so cloning creates it if needed and
        // copies its parameters as the clone's defaults.
        tableData.setDefaultParameters(this.getParameters(Calculator.createCalculator()));

        return tableData;
    }

    /**
     * Reads  from the reader.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("ClassTableDataAttr")) {
                // A missing attribute keeps the current class name.
                String className = reader.getAttrAsString("className", null);
                if (className != null) {
                    setClassName(className);
                }
            }
        }
    }

    /**
     * Writes the xml.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("ClassTableDataAttr")
                .attr("className", this.getClassName())
                .end();
    }
}
