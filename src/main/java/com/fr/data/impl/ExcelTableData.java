/*
 * Table-data definition for an Excel source. It stores the file path, a header-row flag, a flag
 * for resolving the path against the environment directory, and a parameter array, and it saves
 * and loads them as XML. createDataModel evaluates the parameters with the calculator and works
 * out the final path. It then returns ExcelDataModelPlus when POI support is detected; otherwise
 * it returns a model from a plugin-supplied processor, or ExcelDataModel. The returned model does
 * the actual file reading.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.data.ExcelDataModelProcessor;
import com.fr.data.impl.excelplus.ExcelDataModelPlus;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Excel表单数据集
 *
 */
public class ExcelTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
    private String filePath = null;
    private Parameter[] params;
    private boolean needColumnName;
    /**
     * Defaults to true, so a relative path is joined to the environment path unless the XML or
     * setFromEnv turns the flag off.
     */
    private boolean isFromEnv = true;


    public Parameter[] getParams() {
        return params;
    }

    public void setParams(Parameter[] params) {
        this.params = params;
    }

    public Parameter[] getParameters(Calculator calculator) {
        // Never returns null: a missing parameter array becomes an empty one.
        return params == null ? new Parameter[0] : params;
    }

    public DataModel createDataModel(Calculator calculator) {
        // Evaluated values replace the stored parameters only when evaluation yields at least one;
        // otherwise the earlier array is kept. The replacement stays on this object, so later
        // calls and writeXML see the evaluated parameters.
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, params));
        this.params = ps.length == 0 ? params : ps;
        if (ExcelUtils.checkThirdJarSupportPOI()) {
            // The path is joined to the environment directory only when it does not contain http
            // and isFromEnv is set; a blank path becomes an empty string instead of being joined.
            if ((filePath == null || filePath.indexOf("http") == -1) && isFromEnv) {
                String finalPath = StringUtils.isBlank(this.filePath) ? "" : StableUtils.pathJoin(GeneralContext.getEnvProvider().getPath(), this.filePath);
                return new ExcelDataModelPlus(finalPath, this.needColumnName, this.params);
            }
            return new ExcelDataModelPlus(this.filePath, this.needColumnName, this.params);
        }

        // The processor is looked up through the plugin class manager on every call; when none is
        // registered, the built-in ExcelDataModel is used.
        ExcelDataModelProcessor processor = (ExcelDataModelProcessor) StableFactory
                .getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class)
                .getSingle("ExcelDataModelProcessor");

        // Same path rule as in the POI branch above.
        if ((filePath == null || filePath.indexOf("http") == -1) && isFromEnv) {
            String finalPath = StringUtils.isBlank(this.filePath) ? "" : StableUtils.pathJoin(GeneralContext.getEnvProvider().getPath(), this.filePath);
            return processor != null ? processor.getExcelDataModel(finalPath, needColumnName, params)
                    : new ExcelDataModel(finalPath, needColumnName, params);
        }
        return processor != null ? processor.getExcelDataModel(this.filePath, needColumnName, params)
                : new ExcelDataModel(this.filePath, this.needColumnName, this.params);
    }

    /**
     * 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean needColumnName() {
        return needColumnName;
    }

    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName = needColumnName;
    }

    /**
     * 读取xml
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ExcelTableDataAttr".equals(tagName)) {
                String fp;
                // Each attribute is optional, and an absent one leaves the field as it is, so
                // isFromEnv stays true for XML written without it.
                if ((fp = reader.getAttrAsString("filePath", null)) != null) {
                    filePath = fp;
                }

                String ncn;
                if ((ncn = reader.getAttrAsString("needColumnName", null)) != null) {
                    // Only the exact string true turns the flag on; any other value turns it off.
                    needColumnName = ComparatorUtils.equals(ncn, "true");
                }
                String ife;
                if ((ife = reader.getAttrAsString("isFromEnv", null)) != null) {
                    isFromEnv = ComparatorUtils.equals(ife, "true");
                }
            } else if ("Parameters".equals(tagName)) {
                // Parameters nested under this tag are collected by an anonymous reader, which
                // ignores any child whose tag is not Parameter.
                final List parameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            Parameter para = StableXMLUtils.readParameter(reader);
                            parameterList.add(para);
                        }
                    }
                });

                // An empty Parameters element leaves the existing params in place rather than
                // clearing them.
                if (!parameterList.isEmpty()) {
                    this.params = new Parameter[parameterList.size()];
                    parameterList.toArray(this.params);
                }
            }
        }
    }

    /**
     * 写出为xml
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the attributes under the same names readXML looks for, followed by the parameter
        // list.
        writer.startTAG("ExcelTableDataAttr")
                .attr("needColumnName", this.needColumnName())
                .attr("isFromEnv", this.isFromEnv)
                .attr("filePath", this.getFilePath()).end();
        StableXMLUtils.writeParameters(writer, this.params);
    }

    /**
     * 比较是否相等
     *
     * @param obj 比较对象
     * @return 相等为true
     */
    public boolean equals(Object obj) {
        // Parameters play no part in the comparison; equality is decided by the path, both flags
        // and the superclass check.
        return obj instanceof ExcelTableData
                && super.equals(obj)
                && this.needColumnName == ((ExcelTableData) obj).needColumnName
                && this.isFromEnv == ((ExcelTableData) obj).isFromEnv
                && ComparatorUtils.equals(this.filePath, ((ExcelTableData) obj).filePath);
    }

    public void setFromEnv(boolean isFromEnv) {
        this.isFromEnv = isFromEnv;
    }
}
