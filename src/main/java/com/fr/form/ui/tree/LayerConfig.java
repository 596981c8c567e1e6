/*
 * Holds one tree layer's settings: its layer number, the table data its rows come from, the column
 * that gives stored values, the column that gives shown text, an optional dictionary, and links
 * from this layer's columns to other layers. readXML fills these fields from attributes and from
 * TableData, Dictionary and LayerDependence child nodes, and writeXML emits the same attributes
 * and children, so the two form a round trip. getDataModelParam lists the parameter names the
 * table data asks for under a given calculator.
 */
package com.fr.form.ui.tree;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.TableDataDictionary;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class LayerConfig implements XMLable{
    public static final String XML_TAG = "LayerConfig";

    /**
     * Layer number in the tree; readXML sets it to 1 when the attribute is absent.
     */
    private int layerIndex;
    private TableDataDictionary dictionary;
    private TableData tableData;
    /**
     * Column index read as the stored node value; readXML sets both column indexes to 0 when their
     * attributes are absent.
     */
    private int modelColumn;
    private int viewColumn;

    /**
     * Links from this layer's columns to other layers; addAll and readXML append to it and keep
     * duplicates.
     */
    private List<LayerDependence> dependenceList = new ArrayList<LayerDependence>();

    public LayerConfig(int layerIndex){
        this.layerIndex = layerIndex;
    }

    /**
     * Used for XML reading; layerIndex stays 0 until readXML sets it.
     */
    public LayerConfig() {

    }

    public void setTableData(TableData data){
        this.tableData = data;
    }

    public void setModelColumn(int col){
        this.modelColumn = col;
    }

    public void setViewColumn(int col){
        this.viewColumn = col;
    }

    public int getModelColumn(){
        return this.modelColumn;
    }

    public int getViewColumn(){
        return this.viewColumn;
    }

    public TableData getTableData(){
        return tableData;
    }

    public TableDataDictionary getDictionary(){
        return dictionary;
    }

    public void setDictionary(TableDataDictionary dictionary){
        this.dictionary = dictionary;
    }

    public int getIndex(){
        return layerIndex;
    }

    /**
     * Returns the live list, so the caller's changes alter this config.
     */
    public List<LayerDependence> getDependenceList() {
        return dependenceList;
    }

    public void addAll(List<LayerDependence> dependenceList) {
        this.dependenceList.addAll(dependenceList);
    }

    public void readXML(XMLableReader reader) {
        // Attributes are taken only from this element's own tag; child nodes are matched by tag
        // name, and unknown tags are ignored.
        if (reader.isAttr()) {
            if (reader.getTagName().equals(XML_TAG)){
                layerIndex = reader.getAttrAsInt("layerIndex", 1);
                modelColumn = reader.getAttrAsInt("modelColumn", 0);
                viewColumn = reader.getAttrAsInt("viewColumn", 0);
            }
        } else if (reader.isChildNode()) {
            if (reader.getTagName().equals("TableData")){
                tableData = DataCoreXmlUtils.readXMLTableData(reader);
            } else if (reader.getTagName().equals("Dictionary")){
                dictionary = (TableDataDictionary)DataCoreXmlUtils.readXMLDictionary(reader);
            } else if (reader.getTagName().equals("LayerDependence")){
                LayerDependence dependence = new LayerDependence();
                reader.readXMLObject(dependence);
                dependenceList.add(dependence);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("layerIndex", layerIndex);
        writer.attr("modelColumn", modelColumn);
        writer.attr("viewColumn", viewColumn);
        DataCoreXmlUtils.writeXMLTableData(writer, tableData);
        DataCoreXmlUtils.writeXMLDictionary(writer, dictionary);
        // Each dependence is wrapped in a LayerDependence tag, the name readXML matches to rebuild
        // the list.
        for (LayerDependence dependence : dependenceList){
            writer.startTAG("LayerDependence") ;
            dependence.writeXML(writer);
            writer.end();
        }

    }

    /**
     * Compares the layer number, both columns, the dictionary and the table data; the dependence
     * list does not take part.
     */
    public boolean equals(Object obj){
        if (!getClass().equals(obj.getClass())){
            return false;
        }
        LayerConfig ref = (LayerConfig)obj;
        return layerIndex == ref.layerIndex
                && modelColumn == ref.modelColumn
                && viewColumn == ref.viewColumn
                && ComparatorUtils.equals(dictionary, ref.dictionary)
                && ComparatorUtils.equals(tableData, ref.tableData);
    }



    @Override
    public Object clone() {
        try {
            LayerConfig layout = (LayerConfig)super.clone();
            layout.layerIndex = this.layerIndex;
            layout.tableData = this.tableData;
            layout.modelColumn = this.modelColumn;
            layout.viewColumn = this.viewColumn;
            layout.tableData = (TableData) this.tableData.clone();

            layout.dependenceList = new ArrayList<LayerDependence>();
            for (LayerDependence dependence : dependenceList){
                layout.dependenceList.add((LayerDependence) dependence.clone());
            }
            return layout;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked, so clone need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the table data for its parameters under the calculator, which must be a Calculator. It
     * keeps names in order and skips null parameters and null names; e.g. parameters a, null, b
     * give [a, b]. When there are no parameters it returns an empty list, not null.
     */
    public List<String> getDataModelParam(CalculatorProvider provider) {
        List<String> result = new ArrayList<String>();
        ParameterProvider[] ps = tableData.getParameters((Calculator) provider);
        if(ps==null || ps.length==0){
            return result;
        }
        for(int i=0;i<ps.length;i++){
            ParameterProvider pp = ps[i];
            if(pp!=null&&pp.getName() !=null){
                result.add(pp.getName());
            }
        }
        return result;
    }

}
