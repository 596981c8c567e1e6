/*
 * Keeps named datasets as two parallel lists, where the name at index i belongs to the TableData
 * at index i, and every mutator changes both lists together to keep them aligned. Lookups check
 * these lists first and then fall back to DataCoreUtils. readXML clears the lists and refills them
 * from a TableDataMap element, and writeXML emits the same element. A stored-procedure entry that
 * cannot be read as TableData is registered with DatasourceManager instead of being kept here.
 * clone copies the name list and clones each dataset; copyDataSourceAttr makes another source
 * share these same two lists.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.TableDataSourceDependent;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 以名字-TableData对应关系保存数据集的 TableDataSource 基类。
 */
public abstract class AbstractTableDataSource implements TableDataSource, TableDataNameObserver {
    /**
     * Element name that writeXML opens around all entries and that readXML looks for among child
     * nodes.
     */
    public static final String XML_TAG = "TableDataMap";

    //一个用于保存名字-Data对应关系的名字列表。
    protected List tableDataNameList = new ArrayList();

    //一个用于保存名字-Data对应关系的Data列表。
    protected List tableDataList = new ArrayList();

    /**
     * 所有的TableData名字的迭代器.
     *
     * @return 迭代器
     */
    public Iterator getTableDataNameIterator() {
        return tableDataNameList.iterator();
    }

    /**
     * 按名字取得Name-TableData结构中的TableData.
     *
     * @param name 名字
     * @return 名字为name的TableData, 不存在时为null
     */
    public TableData getTableData(String name) {
        TableData result = null;

        // The local lists win; DataCoreUtils.existsName is consulted with this source only when no
        // local entry has the name.
        if ((result = isEmptyTableData(name)) == null) {
            result = DataCoreUtils.existsName(name, this);
        }
        return result;
    }


    /**
     * Despite the name, this is a plain local lookup: it returns the TableData at the name's
     * index, or null when the name is absent.
     */
    public TableData isEmptyTableData(String name) {
        int index = tableDataNameList.indexOf(name);
        return index != -1 ? (TableData) tableDataList.get(index) : null;
    }

    /**
     * 将TableData放入Name-TableData结构中.
     *
     * @param name 名字
     * @param td   TableData
     */
    public void putTableData(String name, TableData td) {
        // A null name is ignored, so no entry is ever stored under null.
        if (name == null) {
            return;
        }

        int index = tableDataNameList.indexOf(name);

        // A null td removes the entry. For names [a, b], putTableData("b", null) removes index 1
        // from both lists.
        if (td == null) {
            if (index != -1) {
                this.tableDataNameList.remove(index);
                this.tableDataList.remove(index);
            }
        } else if (index != -1){
            // An existing name keeps its position and only its dataset is replaced.
            this.tableDataList.set(index, td);
        } else {
            this.tableDataNameList.add(name);
            this.tableDataList.add(td);
        }
    }

    /**
     * Name-TableData结构中对象重命名.
     *
     * @param oldName 旧名字
     * @param newName 新名字
     * @return 是否重命名成功
     */
    public boolean renameTableData(String oldName, String newName) {
        if (newName == null || oldName == null) {
            return false;
        }
        // Renaming to the same name counts as no change and reports false.
        if (ComparatorUtils.equals(oldName, newName)) {
            return false;
        }
        int index = this.tableDataNameList.indexOf(oldName);
        if (index != -1) {
            // Only the name list changes, so the dataset stays at the same index under its new
            // name.
            this.tableDataNameList.set(index, newName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将TableData从Name-TableData结构中移出.
     *
     * @param name 名字
     */
    public void removeTableData(String name) {
        if (name == null) {
            return;
        }
        int index = this.tableDataNameList.indexOf(name);
        if (index != -1) {
            // Both removals use the same index so the lists stay aligned.
            tableDataNameList.remove(index);
            tableDataList.remove(index);
        }
    }

    /**
     * 移出Name-TableData结构中的所有TableData.
     */
    public void clearAllTableData() {
        this.tableDataNameList.clear();
        this.tableDataList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            final String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                // The anonymous readers run as callbacks for each node inside TableDataMap, so
                // they write straight into this object's lists.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            // The attribute pass on the TableDataMap element comes before its
                            // children, so clearing here drops old entries before new ones are
                            // added.
                            clearAllTableData();
                        }
                        if (reader.isChildNode()) {
                            // The name is taken from the outer element before descending, because
                            // the inner reader sees the TableData element, which carries no name.
                            final String name = reader.getAttrAsString("name", null);
                            // Two layouts are accepted: entries wrapped in NameTableData with an
                            // inner TableData element, or the dataset element read directly.
                            if ("NameTableData".equals(reader.getTagName())) {
                                reader.readXMLObject(new XMLReadable() {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.getTagName().equals("TableData")) {
                                            TableData data = DataCoreXmlUtils.readXMLTableData(reader);
                                            putTableData(name, data);
                                        }
                                    }
                                });
                            } else {
                                TableData data = DataCoreXmlUtils.readXMLTableData(reader);
                                dealWithTableData(data, reader, name);
                                // When data is null, as after a stored procedure is diverted, this
                                // call removes any existing entry with that name.
                                putTableData(name, data);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * 判断是否是StoreProcedure, 是则放入数据源管理器.
     *
     * @param data     tableData
     * @param reader   XMLableReader
     * @param origName 名字
     */
    private void dealWithTableData(TableData data, XMLableReader reader, String origName) {
        // This runs only for the direct layout. When no TableData could be read, the class
        // attribute decides whether a stored procedure is rebuilt by reflection.
        if (data == null) {
            String className = reader.getAttrAsString("class", null);

            if (ComparatorUtils.equals(className, "com.fr.data.impl.storeproc.StoreProcedure")) {
                StoreProcedure procalc = null;
                try {
                    procalc = (StoreProcedure)
                            GeneralUtils.classForName(className).newInstance();
                } catch (InstantiationException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }

                // If any of the reflection errors was caught, procalc stays null, and a null data
                // simply falls through.
                if (procalc != null) {
                    reader.readXMLObject(procalc);

                    //以名字加后缀作为存储过程保存.
                    DatasourceManager.getProviderInstance().putProcedure(origName + "from655", procalc);
                    return;
                }

            }
        }

        // Datasets that depend on a data source get this source set on them, so their later
        // lookups resolve against it.
        if (data instanceof TableDataSourceDependent) {
            ((TableDataSourceDependent) data).setTableDataSource(this);
        }

    }

    /**
     * 写出xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        Iterator map = this.getTableDataNameIterator();
        // An empty source writes nothing, not even an empty TableDataMap element.
        if (map.hasNext()) {
            writer.startTAG(XML_TAG);
            while (map.hasNext()) {
                String name = (String) map.next();
                // getTableData checks the local lists first, so each name here gets its own stored
                // dataset.
                DataCoreXmlUtils.writeXMLTableData(writer, this.getTableData(name), name);
            }
            writer.end();
        }
    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource cloned = (AbstractTableDataSource) super.clone();

        List tableDataNameList = new ArrayList();
        // Names are strings and go into a new list, so renames on the clone leave the original
        // unchanged.
        tableDataNameList.addAll(this.tableDataNameList);
        cloned.tableDataNameList = tableDataNameList;

        List tableDataList = new ArrayList();
        for (int i = 0; i < this.tableDataList.size(); i++) {
            // Each dataset is cloned so that the clone and the original do not share TableData
            // objects.
            tableDataList.add(((TableData) this.tableDataList.get(i)).clone());
        }
        cloned.tableDataList = tableDataList;
        return cloned;
    }

    /**
     * 把本对象的名字列表和数据集列表共享给ds
     */
    protected void copyDataSourceAttr(AbstractTableDataSource ds) {
        // The lists are shared, not copied, so any later put, rename or remove on either source
        // shows up in both.
        ds.tableDataList = this.tableDataList;
        ds.tableDataNameList = this.tableDataNameList;
    }

    /**
     * equals
     *
     * @param ob 比较的对象
     * @return 相同返回true
     */
    public boolean equals(Object ob) {
        // Equality needs both lists to match in order, so the same entries in a different order
        // compare unequal.
        return ob instanceof AbstractTableDataSource &&

                ComparatorUtils.equals(this.tableDataNameList, ((AbstractTableDataSource) ob).tableDataNameList) &&
                ComparatorUtils.equals(this.tableDataList, ((AbstractTableDataSource) ob).tableDataList);
    }
}
