/*
 * Keeps a small table in memory as three parallel lists: column names, column classes, and rows.
 * Each row is a List whose positions line up with the columns. The column and row editing methods
 * pad or trim every row so that widths stay in step. writeXML stores the names, the class names
 * and a tab/newline text blob of all cells as UTF-8 bytes, and readXML rebuilds them; ColumnTypes
 * must be read before RowData, because readRowData picks a per-column reader from the class list.
 * embedify copies another TableData's model into a new instance, and createDataModel exposes this
 * table through a cached inner model that reads the lists live.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.impl.storeproc.MemCachedProcedureDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内存数据
 */
public class EmbeddedTableData extends AbstractParameterTableData implements XMLable {
    /**
     * Text that filterDataType writes over any cell whose class matches the type being filtered.
     */
    private static final String BINARYOBJECT = "binary object cannot be previewed";
    /**
     * Entry i of columnNameList and columnClassList describes column i; each entry of rowData is a
     * List of cells in that same column order.
     */
    private List columnNameList = new ArrayList();
    private List columnClassList = new ArrayList();
    private List rowData = new ArrayList();
    /**
     * Written and read as the DSName element, handed to MemCachedProcedureDataModel, and replaced
     * by addColumnNameAndData.
     */
    private String dsName = "";
    private static final long serialVersionUID = 2974039836068979294L;
    /**
     * Transient, so it is not serialized; createDataModel builds it once, and because it reads
     * through to this instance, later edits show up without rebuilding it.
     */
    private transient DataModel dataModel = null;
    /**
     * The \Q..\E quoting makes each pattern literal: RowData text is split into rows on newline
     * and into cells on tab, and the two token patterns turn escaped tab and newline back into
     * real characters.
     */
    Pattern nSplitPattern = Pattern.compile("\\Q\n\\E");
    Pattern tSplitPattern = Pattern.compile("\\Q\t\\E");
    Pattern tPattern = Pattern.compile("\\Q&t;\\E");
    Pattern nPattern = Pattern.compile("\\Q&n;\\E");


    /**
     * Turns each column class into its fully qualified name for the ColumnTypes element; any
     * element that is not a Class becomes null.
     */
    private static final Mapper CLASS2NAME = new Mapper() {

        public Object map(int i, Object element, List src) {
            return element instanceof Class ? ((Class) element).getName() : null;
        }
    };


    /**
     * Appends the column at the end and pads every existing row with the class default, e.g. an
     * Integer column added to three rows gives each row a trailing 0.
     */
    public void addColumn(String columnname, Class cls) {
        columnNameList.add(columnname);
        columnClassList.add(cls);
        for (int i = 0; i < rowData.size(); i++) {
            List temp = (List) rowData.get(i);
            temp.add(getDefaultValueOfClass(cls));
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change this table.
     */
    public List getRowData() {
        return rowData;
    }

    /**
     * Inserts after index, not at it: index -1 puts the new column first, and index 2 puts it at
     * position 3; every row gets the default at that same position.
     */
    public void insertColumn(String columnname, Class cls, int index) {
        columnNameList.add(index + 1, columnname);
        columnClassList.add(index + 1, cls);
        for (int i = 0; i < rowData.size(); i++) {
            List temp = (List) rowData.get(i);
            temp.add(index + 1, getDefaultValueOfClass(cls));
        }
    }

    /**
     * 设置列名及列类型
     */
    public void setColumn(int index, String newName, Class newClass) {
        // An index outside the current columns is ignored with no error.
        if (index < 0 || index >= columnNameList.size())
            return;

        // Step 1: 替换列名及类型
        columnNameList.set(index, newName);
        columnClassList.set(index, newClass);
        // Step 2: 遍历行，检查模数据的Class
        for (int i = 0, rowcount = rowData.size(); i < rowcount; i++) {
            List rowList = (List) rowData.get(i);
            // Null cells are left alone; every other cell goes through getValueOfClass, which
            // falls back to the class default when the text cannot be parsed, e.g. "abc" becomes 0
            // for an Integer column.
            Object rowValue = rowList.get(index);
            if (rowValue == null) {// 数据是null不理睬
                continue;
            }
            rowList.set(index, getValueOfClass(rowValue, newClass));
        }
    }

    /**
     * Drops the column from both lists and from every row, so names, classes and cells keep the
     * same positions afterwards.
     */
    public void removeColumn(int index) {
        if (index < 0 || index >= columnNameList.size())
            return;
        columnNameList.remove(index);
        columnClassList.remove(index);

        for (int i = 0, len = rowData.size(); i < len; i++) {
            ((List) rowData.get(i)).remove(index);
        }
    }

    public void addRow(List rowList) {
        // getRowCount equals the list size, which the two-argument overload treats as an append.
        addRow(getRowCount(), rowList);
    }

    /**
     * 将一行值插入到第Row行,如果Row大于等于RowCount则追加到末尾
     *
     * @param row:插入页 数从0开始
     * @param rowList：value值
     */
    public void addRow(int row, List rowList) {
        // Short rows are padded in place with each column's default, so the caller's own list is
        // changed and stored as is, not copied; longer rows are kept unchanged.
        int colCount = getColumnCount();
        if (rowList.size() < colCount) {
            for (int i = rowList.size(); i < colCount; i++) {
                rowList.add(getDefaultValueOfClass(getColumnClass(i)));
            }
        }
        // A row at or past the end is appended; a negative row would make List.add throw.
        if (row >= rowData.size()) {
            rowData.add(rowList);
        } else {
            rowData.add(row, rowList);
        }
    }

    public void addRow(int row, String[] strs) {
        // Cells stay Strings whatever the column class is; no conversion is done here.
        ArrayList list = new ArrayList();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        addRow(row, list);
    }

    public void addNewRow(int row) {
        // A table with no columns gets no new row; the local rowData hides the field of the same
        // name.
        int columnCount = getColumnCount();
        if (columnCount <= 0) {
            return;
        }
        List rowData = new ArrayList(columnCount);
        for (int i = 0; i < columnCount; i++) {
            rowData.add(getDefaultValueOfClass(getColumnClass(i)));
        }
        addRow(row, rowData);
    }

    public void removeRow(int row) {
        if (row < 0 || row >= rowData.size())
            return;
        rowData.remove(row);
    }

    public int getColumnCount() {
        return columnNameList.size();
    }

    /**
     * Copies each row into an Object[] sized to that row and the names into a String[]; the row
     * arrays are new, but the cell objects are shared with this table.
     */
    public ProcedureDataModel trans2ProcedureDataModel() {
        List rows = new ArrayList();
        for (int j = 0; j < rowData.size(); j++) {
            List dataList = (List) rowData.get(j);
            Object[] row = new Object[dataList.size()];
            rows.add(row);
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    row[i] = dataList.get(i);
                }
            }
        }
        String[] headers = new String[columnNameList.size()];
        for (int i = 0; i < columnNameList.size(); i++) {
            headers[i] = (String) columnNameList.get(i);
        }
        return new MemCachedProcedureDataModel(rows, headers, dsName);
    }

    public String getColumnName(int columnIndex) {
        return (String) columnNameList.get(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        // Any index outside the class list gives String.class, so addRow and addNewRow pad the
        // extra cells with "".
        if (columnIndex >= 0 && columnIndex < columnClassList.size())
            return (Class) columnClassList.get(columnIndex);
        return String.class;
    }

    public int getRowCount() {
        return rowData.size();
    }

    /**
     * A null cell is returned as Primitive.NULL, a column past the row's length as plain null; a
     * bad rowIndex throws from List.get.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        List dataList = (List) rowData.get(rowIndex);
        if (columnIndex >= 0 && columnIndex < dataList.size()) {
            Object val = dataList.get(columnIndex);
            if (val == null) {
                return Primitive.NULL;
            } else {
                return val;
            }
        }
        return null;
    }

    /**
     * 根据Class转换渲成数据
     *
     * @param rowValue   行的数值
     * @param newClass:新的Class
     * @return 将value值转成newClass类型
     */
    public Object getValueOfClass(Object rowValue, Class newClass) {
        // A null value becomes Primitive.NULL, and an exact class match is returned unchanged;
        // subclasses are still converted through their text.
        if (rowValue == null) {
            return Primitive.NULL;
        }
        if (rowValue.getClass() == newClass) {
            return rowValue;
        }
        String dataStr = rowValue.toString();
        try {
            // Integer targets are parsed as float and rounded half up, so "2.6" gives 3 and "2.5"
            // gives 3; a Float target yields a Double, and a Date target expects epoch
            // milliseconds, e.g. "0" gives the epoch.
            if (newClass == Integer.class) {
                java.lang.Float e = Float.valueOf(dataStr);
                return new Integer(Math.round(e.floatValue()));
            } else if (newClass == Double.class || newClass == Float.class) {
                return new Double(dataStr);
            } else if (newClass == Date.class) {
                return new java.util.Date(Long.parseLong(dataStr));
            } else if (newClass == Boolean.class) {
                return Boolean.valueOf(dataStr);
            } else if (newClass == Image.class) {
                // Image columns get the marker string "Image" instead of a converted value.
                return "Image";
            }
            // 默认返回String
            return dataStr;
        } catch (Exception e) {
            // Any parse failure, such as NumberFormatException, yields the class default from
            // getDefaultValueOfClass.
            return getDefaultValueOfClass(newClass);
        }
    }

    public void setValueAt(Object obj, int row, int col) {
        // Writes outside the current rows or columns are ignored.
        boolean isColBad = col < 0 || col >= getColumnCount();
        boolean isRowBad = row < 0 || row >= getRowCount();
        if (isColBad || isRowBad)
            return;

        List dataList = (List) rowData.get(row);
        if (dataList == null) {
            dataList = new ArrayList();
        }

        // A row shorter than col is padded with "" up to col, e.g. a one-cell row written at col 3
        // gets "" at 1 and 2 and then obj at 3; the value is stored as given, not converted to the
        // column class.
        if (dataList.size() <= col) {
            for (int i = dataList.size(); i < col; i++) {
                dataList.add(i, "");
            }
            dataList.add(col, obj);
        } else {
            dataList.set(col, obj);
        }
    }

    /**
     * 输出描述字符串
     *
     * @return String
     */
    public String toString() {
        return "EmbeddedTableData[ColumnCount:" + getColumnCount() + ",RowCount" + getRowCount() + "]";
    }

    /**
     * 克隆对象
     *
     * @return Object
     * @throws CloneNotSupportedException 不支持Clone异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the three lists are replaced to keep edits on
        // the copy away from this table; cell values and Class objects are still shared, and a
        // null row becomes an empty list in the copy.
        EmbeddedTableData mem = (EmbeddedTableData) super.clone();
        mem.columnNameList = new ArrayList();
        for (int i = 0; i < columnNameList.size(); i++) {
            mem.columnNameList.add(columnNameList.get(i));
        }
        mem.columnClassList = new ArrayList();
        for (int i = 0; i < columnClassList.size(); i++) {
            mem.columnClassList.add(columnClassList.get(i));
        }
        mem.rowData = new ArrayList();
        for (int j = 0; j < rowData.size(); j++) {
            List row = new ArrayList();
            mem.rowData.add(row);
            List dataList = (List) rowData.get(j);
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    row.add(dataList.get(i));
                }
            }
        }
        return mem;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取对象
     */
    public void readXML(XMLableReader reader) {
        // Called for each node; the attribute pass starts a fresh class list, so ColumnTypes
        // entries append to an empty list rather than to the old classes.
        super.readXML(reader);
        if (reader.isAttr()) {
            columnClassList = new ArrayList();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String elementValue = null;
            if (tagName.equals("XMLVersion")) {
                if ((elementValue = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(elementValue);
                }
            } else if ("DSName".equals(tagName)) {
                if ((elementValue = reader.getElementValue()) != null) {
                    dsName = elementValue;
                }
            } else if ("ColumnNames".equals(tagName)) {
                if ((elementValue = reader.getElementValue()) != null) {
                    columnNameList.clear();
                    // The ",,.,," separator matches the one writeXML joins with, so names holding
                    // single commas split correctly.
                    String[] temp = StableUtils.splitString(elementValue, ",,.,,");

                    for (int i = 0; i < temp.length; i++) {
                        columnNameList.add(temp[i]);
                    }
                }
            } else if ("ColumnTypes".equals(tagName)) {
                if ((elementValue = reader.getElementValue()) != null) {
                    // A class name that cannot be loaded becomes String.class, so the class count
                    // still matches the number of names in the element.
                    String[] temp = StableUtils.splitString(elementValue, ",");
                    for (int i = 0; i < temp.length; i++) {
                        try {
                            columnClassList.add(GeneralUtils.classForName(temp[i]));
                        } catch (Exception e) {
                            columnClassList.add(String.class);
                        }
                    }
                }
            } else if ("RowData".equals(tagName)) {
                // Depends on ColumnTypes having been read first, since readRowData stops when the
                // class list is empty.
                readRowData(reader);
            }
        }
    }

    /**
     * Decodes the RowData bytes to text, splits it into rows and cells, restores escaped tabs and
     * newlines, and converts each cell with a reader picked from its column class.
     */
    public void readRowData(XMLableReader reader) {
        String data = null;
        // 新版本的XML按UTF-8读取，旧版本按默认编码读取
        if (reader.getXMLVersion().isAfterEM_CODE_XML_VERSION()) {
            try {
                //将二进制读出来转成String
                data = new String(GeneralXMLTools.readByteArray(reader), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else {
            data = new String(GeneralXMLTools.readByteArray(reader));
        }
        // With no column classes or no text, the existing rowData is left untouched.
        if (columnClassList.size() <= 0 || data == null) {
            return;
        }
        int columnCount = columnClassList.size();
        ValueReader[] readers = new ValueReader[columnCount];
        for (int i = 0; i < columnCount; i++) {
            Class clazz = (Class) columnClassList.get(i);
            readers[i] = ValueReaderFactory.createValueReader(clazz);
        }
        rowData.clear();
        // 如果数据为空则构造长度为0的数组，在下面的for循环里面对其进行处理
        String[] rows = null;
        if (data == null || data.length() == 0) {
            rows = new String[0];
        } else {
            // Pattern.split drops trailing empty strings, so blank lines after the last row are
            // not kept, while a blank line in the middle becomes a row with no cells.
            rows = nSplitPattern.split(data);
        }

        for (int i = 0; i < rows.length; i++) {
            String rowStr = rows[i];
            // 空行也保留为一行
            String[] singleValue = null;
            if (rowStr == null || rowStr.length() == 0) {
                singleValue = new String[0];
            } else {
                // Trailing empty cells are dropped by the split as well, e.g. "a\t\t" gives a
                // single cell, so such a row is shorter than the column count.
                singleValue = tSplitPattern.split(rowStr);
            }

            List row = new ArrayList();
            rowData.add(row);
            for (int j = 0; j < singleValue.length; j++) {
                String cellStr = singleValue[j];
                // Empty cells skip unescaping and go straight to the reader: StringReader keeps
                // "", the numeric readers give 0, and BooleanReader gives false.
                if (cellStr != null && cellStr.length() > 0) {
                    Matcher m = tPattern.matcher(cellStr);
                    cellStr = m.replaceAll("\t");

                    m = nPattern.matcher(cellStr);
                    cellStr = m.replaceAll("\n");
                }
                // Readers are chosen by cell position, so cell j is parsed with column j's class.
                Object cellObject = readers[j].readValue(cellStr);
                row.add(cellObject);
            }
        }
    }

    //根据value的类型去读取value的具体的值
    private void readDataDetails(List vector, String dataDetails, Class cls) {
        // Applies the same per-class parsing as the ValueReader classes but appends to the given
        // list; a bad BigDecimal keeps the raw text, and a failed image appends nothing.
        if (ComparatorUtils.equals(Double.class, cls)) {
            try {
                vector.add(new Double(dataDetails));
            } catch (NumberFormatException ex) {
                vector.add(new Double(0));
            }
        } else if (ComparatorUtils.equals(Integer.class, cls)) {
            try {
                vector.add(Integer.valueOf(dataDetails));
            } catch (NumberFormatException ex) {
                vector.add(new Integer(0));
            }
        } else if (ComparatorUtils.equals(BigDecimal.class, cls)) {
            try {
                vector.add(new BigDecimal(dataDetails));
            } catch (NumberFormatException ex) {
                vector.add(dataDetails);
            }
        } else if (ComparatorUtils.equals(Boolean.class, cls)) {
            vector.add(Boolean.valueOf(dataDetails));
        } else if (ComparatorUtils.equals(Image.class, cls)) {
            readClass(dataDetails, vector);
        } else if (ComparatorUtils.equals(java.util.Date.class, cls)) {
            vector.add(DateUtils.object2Date(dataDetails, false));
        } else {
            vector.add(dataDetails);
        }
    }

    /**
     * 读取序列化中对象
     *
     * @return 读取序列化的对象，该对象为一个Image
     */
    private static Image readClass(String class_str) {
        // Three parts split on ",;," are read as two integers plus text bytes and passed to
        // deprecatedDecodeImage; a single part goes to imageDecode; any other count, or a failed
        // decode, is logged and gives null.
        String[] rue = StableUtils.splitString(class_str, ",;,");

        if (rue.length == 3) {
            try {
                return GeneralXMLTools.deprecatedDecodeImage(Integer.parseInt(rue[0]),
                        Integer.parseInt(rue[1]), rue[2].getBytes());
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        } else if (rue.length == 1) {
            // 图的处理
            return GeneralXMLTools.imageDecode(rue[0].getBytes());
        } else {
            FRLogger.getLogger().error("Error to load embbed image object");
        }
        return null;
    }

    /**
     * 读取Image的二进制流并添加到vector中
     *
     * @param val    渲染串
     * @param vector 存入值的vector
     */
    private void readClass(String val, List vector) {
        // Same decoding as the static readClass, but on failure nothing is appended, so the list
        // ends up one value shorter.
        String[] rue = StableUtils.splitString(val, ",;,");
        if (rue.length == 3) {
            try {
                vector.add(GeneralXMLTools.deprecatedDecodeImage(Integer.parseInt(rue[0]),
                        Integer.parseInt(rue[1]), rue[2].getBytes()));
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        } else if (rue.length == 1) {
            // 图的处理
            vector.add(GeneralXMLTools.imageDecode(rue[0].getBytes()));
        } else {
            FRLogger.getLogger().error("Error to load embbed image object");
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer XML写入路径
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the parent's content first, then DSName, ColumnNames and ColumnTypes, and RowData
        // last.
        super.writeXML(writer);
        writer.startTAG("DSName").textNode(dsName).end();
        writer.startTAG("ColumnNames").textNode(StableUtils.join(columnNameList, ",,.,,")).end();
        writer.startTAG("ColumnTypes").textNode(StableUtils.join(
                StableUtils.map(columnClassList, CLASS2NAME), ",")).end();
        //二进制写入
        if (rowData.size() <= 0) {
            return;
        }
        StringBuffer sbf = new StringBuffer();
        writeAllData(sbf);
        writer.startTAG("RowData");
        try {
            // Bytes are UTF-8, the charset readRowData uses for newer XML versions.
            GeneralXMLTools.writeByteArray(writer, sbf.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        writer.end();
    }

    /**
     * Rows are joined by newline and cells by tab; a null cell adds no text, so the separators
     * alone keep the cells that follow in their positions.
     */
    private void writeAllData(StringBuffer sbf) {
        for (int j = 0; j < rowData.size(); j++) {
            if (j != 0) {
                sbf.append('\n');
            }
            List rows = (List) rowData.get(j);
            for (int i = 0; i < rows.size(); i++) {
                if (i != 0) {
                    sbf.append('\t');
                }
                Object dataAt = rows.get(i);
                String rowstr = null;
                if (dataAt == null) {
                    // For the null object, set the value to the empty string.
                    sbf.append("");
                    continue;
                }
                // The format follows the column's declared class, not the value's own class; e.g.
                // a Date column holding a String skips the date branch and is written as escaped
                // text.
                Class dataClassAt = (Class) columnClassList.get(i);
                if (dataClassAt == Integer.class || dataClassAt == Double.class || dataClassAt == Float.class
                        || dataClassAt == BigDecimal.class || dataClassAt == Boolean.class) {
                    rowstr = GeneralUtils.objectToString(dataAt);
                } else if (dataClassAt == java.util.Date.class && dataAt instanceof java.util.Date) {
                    java.util.Date date = (java.util.Date) dataAt;
                    // Dates use the shared default date-time format, which DateReader parses back
                    // through DateUtils.object2Date.
                    rowstr = GeneralContext.getDefaultValues().getDateTimeFormat().format(date);
                } else if (dataClassAt == Image.class) {
                    rowstr = GeneralXMLTools.imageEncode((Image) dataAt);
                } else if (dataClassAt == Timestamp.class) {
                    // Timestamp columns write their text straight into the buffer, so the shared
                    // append below is skipped.
                    writeTimeType(dataAt, sbf);
                    continue;
                } else {
                    // 转义其中的制表符和换行符
                    rowstr = CodeUtils.encodeString(GeneralUtils.objectToString(dataAt), new String[][]{{"&t;", "&n;"},
                            {"\t", "\n"}});
                }
                sbf.append(rowstr);
            }
        }
    }

    /**
     * 将对象转成直接的格式
     *
     * @param obj  对象
     * @param sbfo 输出字符串
     */
    private void writeTimeType(Object obj, StringBuffer sbfo) {
        // Turns a String, Date or Timestamp into a Timestamp and writes it with the default
        // date-time format; blank strings and other types write nothing.
        DefaultValues defaultValues = GeneralContext.getDefaultValues();
        String rtn = null;
        SimpleDateFormat DEFAULTTIMESTAMPFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Timestamp realDate = null;
        // 日期处理
        if (obj instanceof String) {
            // A string with no colon is read as a date only and comes out at midnight; other
            // strings must follow Timestamp.valueOf syntax, or it throws IllegalArgumentException.
            if (StringUtils.isBlank((String) obj)) {
                realDate = null;
            } else if (((String) obj).indexOf(":") == -1) {
                // 不带小时
                // 日期直接输出会默认填成0:00:00
                realDate = java.sql.Timestamp.valueOf(DEFAULTTIMESTAMPFORMAT.format(java.sql.Date
                        .valueOf((String) obj)));
            } else {
                realDate = java.sql.Timestamp.valueOf((String) obj);
            }
        } else if (obj instanceof java.util.Date) {
            // 日期直接输出会默认填成0:00:00
            realDate = java.sql.Timestamp.valueOf(DEFAULTTIMESTAMPFORMAT.format((java.util.Date) obj));
        } else if (obj instanceof java.sql.Timestamp) {
            realDate = (java.sql.Timestamp) obj;
        }
        // 日期已处理完
        if (realDate != null) {
            rtn = defaultValues.getDateTimeFormat().format(new java.util.Date(realDate.getTime()));
            sbfo.append(rtn);
        }
    }

    /**
     * 将TableData对象编码
     *
     * @param td td数据
     * @return 返回表格模型
     * @throws TableDataException 数据异常
     */
    public static EmbeddedTableData embedify(TableData td, Calculator calculator)
            throws TableDataException {
        // A limit of -1 means every row of the source is copied.
        return embedify(td, calculator, -1);
    }

    public void clear() {
        // Clears the column and row lists; dsName and the cached data model stay as they were.
        columnClassList.clear();
        columnNameList.clear();
        rowData.clear();
    }

    /**
     * 将TableData对象根据指定的行数编码
     *
     * @param td td数据
     * @return 返回表格模型
     * @throws TableDataException 数据异常
     */
    public static EmbeddedTableData embedify(TableData td, Calculator calculator, int rowLimit)
            throws TableDataException {
        EmbeddedTableData etd = new EmbeddedTableData();
        // A null source gives an empty table with no columns.
        if (td == null) {
            return etd;
        }
        DataModel dm = createDataModel(td, calculator, rowLimit);
        // Only a zero limit is probed; if reading the column count fails, the model is rebuilt
        // with a limit of 1.
        if (!isValidSQL(dm, rowLimit)) {
            dm = createDataModel(td, calculator, 1);
        }
        int colCount = dm.getColumnCount();
        Class[] colClasses = new Class[colCount];
        String[] colNames = new String[colCount];
        for (int i = 0; i < colCount; i++) {
            colNames[i] = dm.getColumnName(i);
        }
        // 最多只取rowLimit行，小于0或行数不足时取全部
        if (rowLimit < 0) {
            rowLimit = dm.getRowCount();
        } else if (rowLimit != 0 && !dm.hasRow(rowLimit - 1)) {
            rowLimit = dm.getRowCount();
        }
        for (int i = 0; i < rowLimit; i++) {
            List<Object> rv = new ArrayList<Object>();
            for (int j = 0; j < colCount; j++) {
                Object obj = dm.getValueAt(i, j);
                // Each column takes the class of its first non-null value; a column that is null
                // in every copied row keeps a null class.
                if (colClasses[j] == null && obj != null) {
                    colClasses[j] = obj.getClass();
                }
                rv.add(obj);
            }
            // The column lists are still empty at this point, so addRow adds no padding.
            etd.addRow(rv);
        }
        // Classes and names are set only after the rows are added, replacing the empty lists.
        etd.columnClassList = new ArrayList<Class>();
        etd.columnClassList.addAll(Arrays.asList(colClasses)); // new ArrayList
        etd.columnNameList = new ArrayList<String>();
        etd.columnNameList.addAll(Arrays.asList(colNames)); // new ArrayList

        try {
            // Releases the source model; any failure is wrapped in a TableDataException.
            dm.release();
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
        return etd;
    }

    /**
     * Replaces the names and rows from Object[] rows, turning a null row into an empty one; column
     * classes come from the first non-null row, with String.class for null cells, and are appended
     * to the existing class list rather than replacing it.
     */
    public void addColumnNameAndData(String[] columnName, List data, String dsName) {
        this.dsName = dsName;
        columnNameList = new ArrayList();
        columnNameList.addAll(Arrays.asList(columnName)); // new ArrayList
        rowData = new ArrayList();

        boolean needToAddColumnClass = true;
        for (int i = 0; i < data.size(); i++) {
            List rv = new ArrayList();
            rowData.add(rv);
            Object[] row = (Object[]) data.get(i);
            if (row != null) {
                for (int k = 0; k < row.length; k++) {
                    Object obj = row[k];
                    rv.add(obj);
                    if (!needToAddColumnClass) {
                        continue;
                    }
                    columnClassList.add(obj != null ? row[k].getClass() : String.class);
                }
                needToAddColumnClass = false;
            }

        }
    }

    /**
     * 根据计算模型构建DataModel
     *
     * @param td         td数据
     * @param calculator 计算模型
     * @param rowLimit   行限制
     * @return 返回数据模型
     */
    private static DataModel createDataModel(TableData td, Calculator calculator, int rowLimit) {
        // A null model from the source becomes DataModel.EMPTY_DATAMODEL, so callers need no null
        // check.
        DataModel dm = td.createDataModel(calculator, rowLimit);
        if (dm == null) {
            dm = DataModel.EMPTY_DATAMODEL;
        }
        return dm;
    }

    /**
     * 判断是否为有效SQL
     *
     * @param dm       数据模型
     * @param rowLimit 行限制
     * @return 是否为有效sql
     */
    private static boolean isValidSQL(DataModel dm, int rowLimit) {
        // Any nonzero limit counts as valid without probing the model.
        if (rowLimit == 0) {//仅只取列的时候做这样的判断
            try {
                if (dm != null) {
                    dm.getColumnCount();
                } else {
                    return false;
                }
            } catch (TableDataException ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
                return false;
            }
        }

        return true;
    }

    public boolean equals(Object obj) {
        // Compares classes, names and rows only; dsName does not affect equality.
        return obj instanceof EmbeddedTableData &&
                ComparatorUtils.equals(this.columnClassList, ((EmbeddedTableData) obj).columnClassList) &&
                ComparatorUtils.equals(this.columnNameList, ((EmbeddedTableData) obj).columnNameList) &&
                ComparatorUtils.equals(this.rowData, ((EmbeddedTableData) obj).rowData);
    }

    /**
     * 返回数据模型
     *
     * @param calculator 计算模型
     * @return 返回内嵌数据数据模型
     */
    public DataModel createDataModel(Calculator calculator) {
        // Built once and reused; it reads this table live, so it needs no rebuild after edits.
        if (dataModel == null) {
            dataModel = new EmbeddedTDDataModel();
        }
        return dataModel;
    }

    /**
     * Integer gives 0, Double and Float give Double 0, Date gives the current time, Boolean gives
     * TRUE, Image gives the marker "Image", and any other class gives "".
     */
    private Object getDefaultValueOfClass(Class cls) {
        if (cls == Integer.class) return new Integer(0);
        else if (cls == Double.class || cls == Float.class) return new Double(0);
        else if (cls == Date.class) return new Date();
        else if (cls == Boolean.class) return Boolean.TRUE;
        else if (cls == Image.class) return "Image";
        else
            return "";
    }

    /**
     * 在预览的时候过滤掉某些类型
     */
    public void filterDataType(Class<?> dataType) {
        // Replaces cells in place using exact class equality, so subclasses of dataType are left
        // unchanged and the replaced data does not come back.
        for (int row = 0; row < getRowCount(); row++) {
            List dataList = (List) rowData.get(row);
            for (int col = 0; col < getColumnCount() && dataList != null; col++) {
                Object value = dataList.get(col);
                if (value != null && value.getClass().equals(dataType)) {
                    dataList.set(col, BINARYOBJECT);
                }
            }
        }
    }


    /**
     * A non-static inner class, so every call goes to the enclosing table; release has nothing to
     * free.
     */
    public class EmbeddedTDDataModel extends AbstractDataModel {


        public int getColumnCount() throws TableDataException {
            return EmbeddedTableData.this.getColumnCount();
        }

        public Class getColumnClass(int columnIndex) {
            return EmbeddedTableData.this.getColumnClass(columnIndex);
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getColumnName(columnIndex);
        }

        public int getRowCount() throws TableDataException {
            return EmbeddedTableData.this.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getValueAt(rowIndex, columnIndex);
        }

        public void release() throws Exception {
            // do nothing
        }
    }


    /**
     * Turns one cell's text from RowData back into a value of its column's type.
     */
    static interface ValueReader<T> {
        T readValue(String value);
    }

    static private class ValueReaderFactory {
        /**
         * Classes with no match here, such as Float or Timestamp, are read back as plain strings.
         */
        private static ValueReader createValueReader(Class cls) {
            if (ComparatorUtils.equals(Double.class, cls)) {
                return new DoubleReader();
            } else if (ComparatorUtils.equals(Integer.class, cls)) {
                return new IntegerReader();
            } else if (ComparatorUtils.equals(BigDecimal.class, cls)) {
                return new BigDecimalReader();
            } else if (ComparatorUtils.equals(Boolean.class, cls)) {
                return new BooleanReader();
            } else if (ComparatorUtils.equals(Image.class, cls)) {
                return new ImageReader();
            } else if (ComparatorUtils.equals(java.util.Date.class, cls)) {
                return new DateReader();
            } else {
                return new StringReader();
            }
        }
    }

    static private class StringReader implements ValueReader<String> {
        public String readValue(String value) {
            // Empty text stays "", and null stays null.
            if (value != null && value.length() == 0) {
                return "";
            }
            return value;
        }
    }

    static private class DateReader implements ValueReader<java.util.Date> {

        public Date readValue(String value) {
            return DateUtils.object2Date(value, false);
        }
    }

    static private class ImageReader implements ValueReader<Image> {
        public Image readValue(String value) {
            return readClass(value);
        }
    }

    static private class BooleanReader implements ValueReader<Boolean> {
        public Boolean readValue(String value) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other text,
            // including "", gives false.
            return Boolean.valueOf(value);
        }
    }

    static private class BigDecimalReader implements ValueReader<BigDecimal> {
        /**
         * BigDecimal is immutable, so one shared zero can serve every failed parse.
         */
        private BigDecimal DEFAULT_VALUE = new BigDecimal(0);

        public BigDecimal readValue(String value) {
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException ex) {
                return DEFAULT_VALUE;
            }
        }
    }

    static private class IntegerReader implements ValueReader<Integer> {
        private Integer DEFAULT_VALUE = new Integer(0);

        public Integer readValue(String value) {
            try {
                // Integer.valueOf takes whole-number text only, so "1.5" or "" falls back to 0.
                return Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                return DEFAULT_VALUE;
            }
        }
    }

    static private class DoubleReader implements ValueReader<Double> {
        private Double DEFAULT_VALUE = new Double(0);

        public Double readValue(String value) {
            try {
                // Text that does not parse as a double, such as "", falls back to the shared zero.
                return Double.valueOf(value);
            } catch (NumberFormatException ex) {
                return DEFAULT_VALUE;
            }
        }
    }
}
