/*
 * Holds one database write configuration: a target table, an ordered list of column configs
 * (column name plus a value source), a row condition and follow-up submit jobs, all read from and
 * written to XML. execute and executeAndFeedback wrap a connection in an ExtractionSubmitter and
 * hand it to extract. extract first offers that submitter to a DMLReport stored in the calculator,
 * and runs it once itself when no such report exists or the report returns a first row of zero or
 * less. Each run evaluates the column values, expands them into one or more value rows, and drops
 * rows that are all null or fail the condition. It passes each remaining row to the subclass's
 * dmlSubmitBatch, then runs the submit jobs with that row's values visible as parameters. The
 * dialect and the column type lookup are cached on the instance after first use.
 */
package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.data.DBFeedback;
import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This action finged to finish the sql manipulation function.
 */
public abstract class DMLConfig implements XMLable, ColumnRowRelated {

    /**
     * execute stores this config in the calculator under this key for the whole extraction and
     * removes it in a finally block, so code evaluated meanwhile can reach the running config.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey(DMLConfig.class.getName());
    /**
     * ExtractionSubmitter.run takes any value under this key out of the calculator while submit
     * jobs run and puts it back afterwards if one was present.
     */
    public static final CalculatorKey P_TAG = CalculatorKey.createKey("es_process_tag");
    public static final String XML_TAG = "DMLConfig";
    //The table data
    protected Table table = null;
    /**
     * Rebuilt on every getTable() call from a fresh calculator; transient, so it is not
     * serialized.
     */
    protected transient Table evaledTable = null;
    /**
     * Created from the first connection passed to getDialect and then reused, even when a later
     * call passes a connection to another database.
     */
    protected Dialect dialect = null;
    //The column value group.
    protected List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
    /**
     * Jobs run in list order after each submitted row, unless isIgnoreUpdate reports true for that
     * row.
     */
    protected List<NameSubmitJob> submitJobList = new ArrayList<NameSubmitJob>();
    //The condition
    protected Condition condition = null;
    /**
     * Filled once by checkColumnTypes and then reused by every getColumnType call; transient, so a
     * deserialized copy reloads it.
     */
    private transient ColumnInformation[] columnInformations = null;
    //If this submission will make the update menu status,we defalt it no
    private boolean updateSelected = false;

    public int getTotalTimes() {
        // The base class keeps no count: this always returns 0, and setTotalTimes discards its
        // argument.
        return 0;
    }

    public void setTotalTimes(int times) {
    }

    public Dialect getDialect(Connection conn) {
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    /**
     * @return	Get the table.
     */
    public Table getTable() {
        // Each call evaluates schema and name in a new, empty Calculator and stores the result in
        // evaledTable; getOriTable instead returns the stored table with its raw, possibly
        // formula, names.
        return getTable(false);
    }

    public Table getOriTable() {
        return getTable(true);
    }

    private Table getTable(boolean isOri) {
        if (!isOri) {
            evaledTable = getTable(Calculator.createCalculator());
            return evaledTable;
        }
        return table;
    }

    private String getEvaledName(Calculator c, String tbName) {
        // Only names that can be formulas are evaluated, so a plain name such as ORDERS comes back
        // unchanged; if evaluation fails, the error is logged and the raw name is kept.
        String newTbName = tbName;
        if (StableUtils.canBeFormula(tbName)) {
            try {
                newTbName = GeneralUtils.objectToString(c.eval(tbName));
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage());


            }
        }
        return newTbName;

    }

    public Table getTable(Calculator c) {
        Table newTable;
        // A null table gives null, and a null calculator gives the stored Table instance itself;
        // otherwise a new Table is built from the evaluated schema and name.
        if (table == null) { //没有table，直接返回null
            return null;
        }
        if (c == null) {
            return table;
        }
        String owner = getEvaledName(c, table.getSchema());
        String name = getEvaledName(c, table.getName());
        newTable = new Table(owner, name);
        return newTable;
    }

    /**
     * Set the table.
     * @param table	the table
     */
    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * Add a column configuration.
     * @param columnConfig	the column configuration
     */
    public void addColumnConfig(ColumnConfig columnConfig) {
        columnConfigList.add(columnConfig);
    }

    /**
     * How many column configurations.
     * @return	column configuration count
     */
    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    /**
     * Get column configuration.
     * @param idx	index
     * @return	column configuration
     */
    public ColumnConfig getColumnConfig(int idx) {
        return columnConfigList.get(idx);
    }

    /**
     * Clear all column configurations.
     */
    public void clearColumnConfigs() {
        columnConfigList.clear();
    }

    /**
     * Add a submit job.
     * @param submitJob	the submit job
     */
    public void addSubmitJob(NameSubmitJob submitJob) {
        submitJobList.add(submitJob);
    }

    /**
     * How many submit jobs.
     * @return	the count of submit jobs
     */
    public int getSubmitJobCount() {
        return submitJobList.size();
    }

    /**
     * Get submit job.
     * @param idx	index
     * @return	the submit job
     */
    public NameSubmitJob getSubmitJob(int idx) {
        return submitJobList.get(idx);
    }

    /**
     * Clear all submit jobs
     */
    public void clearSubmitJobs() {
        submitJobList.clear();
    }

    /**
     * Get the condition.
     * @return the Condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Set the condition.
     * @param condition the Condition
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public boolean isUpdateSelected() {
        return updateSelected;
    }

    public void setUpdateSelected(boolean updateSelected) {
        this.updateSelected = updateSelected;
    }

    /**
     * Get related column row.
     * @return	the related column row reference
     */
    public ColumnRow[] getRelatedColumnRows() {
        return getRelatedColumnRows(-1);
    }

    /**
     * Get column row related with the DMLConfig.
     * @param idx index inside the column row groups. Column row groups are skipped when idx is negative or not less than the group size.
     * @return reference ColumnRow
     */
    public ColumnRow[] getRelatedColumnRows(int idx) {
        // A set is used, so a cell referenced by several columns appears once, and the order of
        // the returned array is not fixed. A ColumnRowGroup adds only its idx-th cell, so with idx
        // -1 groups add nothing. Any other ColumnRowRelated adds all its cells. A string starting
        // with "=" is parsed for the cells it references; parse errors are logged and that column
        // adds nothing.
        Set crSet = new HashSet();
        for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
            Object columnValue = getColumnConfig(i).getColumnValue();
            if (columnValue instanceof ColumnRowGroup) {
                ColumnRowGroup crg = (ColumnRowGroup) columnValue;
                if (idx < 0 || idx >= crg.getSize()) {
                    continue;
                }
                crSet.add(crg.getColumnRow(idx));
            } else if (columnValue instanceof ColumnRowRelated) {
                crSet.addAll(Arrays.asList(((ColumnRowRelated) columnValue).getRelatedColumnRows()));
            } else if (columnValue instanceof String && ((String) columnValue).startsWith(
                    "=")) {
                try {
                    crSet.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray(
                            (String) columnValue)));
                } catch (ANTLRException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return (ColumnRow[]) crSet.toArray(new ColumnRow[0]);
    }

    private boolean isColumnRowGroup() {
        // True as soon as any column value is a ColumnRowGroup.
        for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
            if (getColumnConfig(i).getColumnValue() instanceof ColumnRowGroup) {
                return true;
            }
        }
        return false;
    }

    private int getColumnRowGroupSize() {
        // Only the first ColumnRowGroup in column order decides the count; the result is 0 when no
        // column holds a group.
        for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
            Object columnValue = getColumnConfig(i).getColumnValue();
            if (columnValue instanceof ColumnRowGroup) {
                return ((ColumnRowGroup) columnValue).getSize();
            }
        }
        return 0;
    }

    /**
     * This function to execute.
     * @param conn The database connention
     * @param c The calculator
     * @throws Exception
     */
    public void execute(Connection conn, Calculator c)
            throws Exception {
        // No DBFeedback is attached here, so run skips building feedback maps unless submit jobs
        // need them.
        ExtractionSubmitter extraction = new ExtractionSubmitter(conn);

        c.setAttribute(KEY, this);

        // The finally block lets the closeStatement hook run and the KEY attribute be removed even
        // when extraction throws.
        try {
            extractGroup(extraction, c);
        } finally {
            closeStatement(conn);
            c.removeAttribute(KEY);
        }
    }

    public DBFeedback executeAndFeedback(Connection conn, Calculator calculator)
            throws Exception {
        // Unlike execute, this neither sets KEY in the calculator nor calls closeStatement; it
        // returns the DBFeedback that run filled with one map per submitted row.
        ExtractionSubmitter extractionSubmitter = new ExtractionSubmitter(conn, new DBFeedback());

        extractGroup(extractionSubmitter, calculator);

        return extractionSubmitter.getFeedback();
    }

    private void extractGroup(ExtractionSubmitter extractionSubmitter, Calculator calculator) throws Exception {
        // With groups, extract runs once per group index with that index's cells; for a group size
        // of 3, indexes 0, 1 and 2 each get a call. Without groups, one call passes -1.
        if (isColumnRowGroup()) {//计算出groupsize,然后对每组进行一次extract
            for (int idx = 0, size = getColumnRowGroupSize(); idx < size; idx++) {
                extract(calculator, getRelatedColumnRows(idx), calculator.getCurrentFromColumnRow(),
                        extractionSubmitter, idx);
            }
        } else {
            extract(calculator, getRelatedColumnRows(), calculator.getCurrentFromColumnRow(),
                    extractionSubmitter, -1);
        }
    }

    private static void extract(Calculator c, ColumnRow[] ids, ColumnRow currentColumnRow,
                                DBWriteAction action, int currentGroupIndex) throws Exception {
        // Stays 0 when no DMLReport is present, which makes the action run directly below.
        int firstRow = 0;

        DMLReport model = (DMLReport) c.getAttribute(DMLReport.KEY);
        if (model != null) {
            // Calls on the same report object are serialized, so concurrent extractions sharing
            // one report do not interleave setCurrentColumnRow.
            synchronized (model) {
                firstRow =
                        model.setCurrentColumnRow(ids, currentColumnRow, c, action, currentGroupIndex);
            }
        }

        // A positive first row from the report skips this direct run with start row 0.
        if (firstRow <= 0) {
            action.run(0, c, currentGroupIndex);
        }
    }

    private DMLColumnValues[] rebuildDMLConfig(Calculator c, int groupIndex)
            throws CloneNotSupportedException {
        //A column value that is an FArray yields several DMLColumnValues (several rows).
        Object[] columnValues = new Object[getColumnConfigCount()];
        // Values are evaluated in column-config order, so index i of the array always matches
        // column config i; later code such as generateWhere and run relies on this alignment.
        for (int idx = 0, size = getColumnConfigCount(); idx < size; idx++) {
            columnValues[idx] = calculateColumnValue2DML(getColumnConfig(idx).getColumnValue(), c, groupIndex);
        }
        return extractByValues2Column(columnValues);
    }

    private Object calculateColumnValue2DML(Object columnValue, Calculator c, int groupIndex) {
        // Parameters, formulas and widget names are evaluated by the calculator, while cells and
        // group cells are resolved as variables. Any other kind passes through unevaluated. An
        // evaluation error is logged and makes this column's value null.
        if (columnValue instanceof Parameter) {
            try {
                columnValue = c.evalValue(((Parameter) columnValue).getName());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (columnValue instanceof ColumnRow) {
            columnValue = c.resolveVariable(columnValue);
        } else if (columnValue instanceof ColumnRowGroup) {
            columnValue = c.resolveVariable(((ColumnRowGroup) columnValue).getColumnRow(groupIndex));
        } else if (columnValue instanceof FormulaProvider) {
            try {
                columnValue = c.evalValue(((FormulaProvider) columnValue).getContent());
                // A formula that evaluates to an empty string is turned into Primitive.NULL, so
                // isAllNull counts it as no value.
                if (ComparatorUtils.equals(columnValue, "")) {
                    columnValue = Primitive.NULL;
                }
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (columnValue instanceof WidgetName) {
            try {
                columnValue = c.evalValue(((WidgetName) columnValue).getName());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        // An array result is copied element by element so the charset conversion reaches each
        // string inside it.
        if (columnValue instanceof FArray) {
            FArray newArray = new FArray();
            int len = ((FArray) columnValue).length();
            for (int i = 0; i < len; i++) {
                newArray.add(processStringCharset(((FArray) columnValue).elementAt(i), c));
            }
            columnValue = newArray;
        } else {
            columnValue = processStringCharset(columnValue, c);
        }
        return columnValue;
    }

    private Object processStringCharset(Object value, Calculator c) {
        // Converts only when both calculator variables are set: the string is encoded in the
        // $$_NEWCHAR charset and the bytes are decoded as $$_ORIGINALCHAR. An unknown charset name
        // is logged and the value is left as it was; non-strings are never touched.
        if (value instanceof String
                && c.resolveVariable("$$_NEWCHAR") != null
                && c.resolveVariable("$$_ORIGINALCHAR") != null) {
            try {
                value = new String(((String) value).getBytes((String) c.resolveVariable("$$_NEWCHAR")),
                        (String) c.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return value;
    }

    //The first attachment group decides how many rows are produced.
    private int getPrimaryIndex(Object[] vals) {
        // Returns the index of the first non-empty FArray whose first element is an Attachment, or
        // -1 when there is none.
        for (int i = 0; i < vals.length; i++) {
            if (isAttachmentGroup(vals[i])) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAttachmentGroup(Object value) {
        return value instanceof FArray
                && ((FArray) value).length() > 0
                && ((FArray) value).elementAt(0) instanceof Attachment;

    }

    public DMLColumnValues[] extractByValues2Column(Object[] values)
            throws CloneNotSupportedException {
        // Without an attachment array, every array column multiplies the rows. For example,
        // [FArray(a,b), FArray(x,y), 5] yields (a,x,5), (a,y,5), (b,x,5) and (b,y,5). With an
        // attachment array, its length alone sets the number of rows.
        int primaryIndex = getPrimaryIndex(values);
        List cfgList = new ArrayList();
        if (primaryIndex == -1) {
            DMLColumnValues cfg = new DMLColumnValues();
            cfgList.add(cfg);
            addDMLConfig2List(cfg, 0, values, cfgList);
        } else {
            addDMLConfig2ListWithPrimary(cfgList, values, primaryIndex);
        }
        return (DMLColumnValues[]) cfgList.toArray(new DMLColumnValues[cfgList.size()]);
    }

    private void addDMLConfig2ListWithPrimary(List cfgList, Object[] values, int primaryIndex)
            throws CloneNotSupportedException {
        FArray primaryField = (FArray) values[primaryIndex];
        // One row per attachment; the rows are filled independently, so no cloning is needed here.
        for (int i = 0; i < primaryField.length(); i++) {
            DMLColumnValues cfg = new DMLColumnValues();
            cfgList.add(cfg);
            setDMLConfigValues(cfg, 0, values, primaryIndex, i);
        }
    }

    private void setDMLConfigValues(DMLColumnValues cfg, int idx, Object[] values, int primaryIndex, int rowIndex)
            throws CloneNotSupportedException {
        // Recurses once per column; the idx >= values.length check ends the recursion after the
        // last column.
        if (idx >= values.length) {
            return;
        }
        FArray primaryField = (FArray) values[primaryIndex];
        Object value = values[idx];
        if (value instanceof FArray) {
            int len = ((FArray) value).length();
            // Shorter arrays repeat their last element for the remaining rows. For example, with a
            // primary array of 3 attachments and another column array of 2 values, row 2 takes
            // that column's element 1. An empty non-primary array gives an empty string, as in
            // addDMLConfig2List.
            value = len == 0 ? "" :
                    ((FArray) value).elementAt(
                            rowIndex < len ? rowIndex : len - 1);
        }
        cfg.set(idx, value);
        idx++;
        setDMLConfigValues(cfg, idx, values, primaryIndex, rowIndex);
    }

    private void addDMLConfig2List(DMLColumnValues cfg, int idx, Object[] values, List cfgList)
            throws CloneNotSupportedException {
        // Recursion over columns: a scalar is written into the current partial row, while an array
        // column forks it.
        if (idx >= values.length) {
            return;
        }

        Object value = values[idx];
        if (value instanceof FArray) {
            int size = ((FArray) value).length();
            // An empty array gets an empty string appended to the array object itself, so the
            // caller's value changes and the column still yields exactly one row.
            if (size == 0) {
                ((FArray) value).add("");
                size++;
            }
            for (int i = 0; i < size; i++) {
                DMLColumnValues nextCfg = cfg;
                Object v = ((FArray) value).elementAt(i);
                // The first element reuses the current row. Each later element clones that row,
                // keeping the earlier columns, and adds the clone to the list before the remaining
                // columns are filled in.
                if (i > 0) {
                    nextCfg = (DMLColumnValues) cfg.clone();
                    cfgList.add(nextCfg);
                }
                nextCfg.set(idx, v);
                addDMLConfig2List(nextCfg, idx + 1, values, cfgList);
            }
        } else {
            cfg.set(idx, value);
            addDMLConfig2List(cfg, idx + 1, values, cfgList);
        }
    }

    protected abstract int dmlSubmit(Connection conn, Calculator c, Object[] values, Map map)
            throws SQLException;

    /**
     * run calls this hook for every accepted row, passing its start row as totalResult and the
     * shared data map, which is null when no feedback or submit jobs exist.
     */
    protected abstract int dmlSubmitBatch(int totalResult, Connection conn, Calculator c,
                                          Object values[], Map map)
            throws SQLException;

    /**
     * Queried right after each dmlSubmitBatch; true makes run skip the submit jobs for that row.
     */
    protected abstract boolean isIgnoreUpdate(Calculator c);

    /**
     * Interpret the file as XML tag.
     * @param reader	the xml reader
     */
    public void readXML(XMLableReader reader) {
        // The attribute phase comes before the child tags, so clearing here makes a reread replace
        // the column configs and jobs rather than append to them. It also resets the condition to
        // an empty ListCondition.
        if (reader.isAttr()) {
            clearColumnConfigs();
            clearSubmitJobs();

            condition = new ListCondition();
        } else if (reader.isChildNode()) {
            String tagname = reader.getTagName();
            if ("Table".equals(tagname)) {
                table = new Table();
                reader.readXMLObject(table);
            } else if ("ColumnConfig".equals(tagname)) {
                ColumnConfig cc = new ColumnConfig();
                reader.readXMLObject(cc);
                addColumnConfig(cc);
            } else if ("NameSubmitJob".equals(tagname)) {
                NameSubmitJob sj = new NameSubmitJob();
                reader.readXMLObject(sj);
                addSubmitJob(sj);
            } else if ("SubmitJob".equals(tagname)) {
                // A plain SubmitJob tag is wrapped in a NameSubmitJob so submitJobList holds only
                // one element type; a null result from reading is dropped.
                SubmitJob job = DataXmlUtils.readSubmitJob(reader);
                if (job != null) {
                    NameSubmitJob nameJob = new NameSubmitJob();
                    nameJob.setSubmitJob(job);
                    addSubmitJob(nameJob);
                }
            } else if ("Condition".equals(tagname)) {
                condition = DataCoreXmlUtils.readCondition(reader);
            } else if ("UpdateAttr".equals(tagname)) {
                updateSelected = reader.getAttrAsBoolean("updateStatus", false);
            }
        }
    }

    /**
     * Write out the xml tag.
     * @param writer	the xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Null column configs are skipped. UpdateAttr is written only when true, which matches the
        // false default readXML uses when the tag is absent.
        if (table != null) {
            table.writeXML(writer);
        }
        int size = getColumnConfigCount();

        for (int i = 0; i < size; i++) {
            ColumnConfig column = getColumnConfig(i);
            if (column != null) {
                column.writeXML(writer);
            }
        }

        size = getSubmitJobCount();
        for (int i = 0; i < size; i++) {
            getSubmitJob(i).writeXML(writer);
        }

        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        if (updateSelected) {
            writer.startTAG("UpdateAttr")
                    .attr("updateStatus", updateSelected)
                    .end();
        }
    }

    protected Where generateWhere(Connection conn, Object[] values) {
        // Stays null when no column is marked as a key. Each key column adds its name, its
        // looked-up type and values[i], relying on values being aligned with the column configs.
        Where where = null;
        //searching the key columns.
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig column = getColumnConfig(i);
            if (column.isKey()) {
                if (where == null) {
                    where = new Where();
                }

                String name = column.getColumnName();
                int type = getColumnType(name, conn);
                where.addColumn(name, type, 0, values[i]);
            }
        }

        return where;
    }

    protected int getColumnType(String colName, Connection conn) {
        // The name match ignores case; an unknown column, or an empty type cache, gives 0.
        checkColumnTypes(conn);

        for (int i = 0; i < columnInformations.length; i++) {
            if (colName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
                return columnInformations[i].getColumnType();
            }
        }

        return 0;
    }

    private void checkColumnTypes(Connection conn) {
        // When the first column query fails, the stored table is replaced by the evaluated one
        // from getTable(false) and the query is retried. From then on getOriTable and writeXML see
        // the evaluated names. If the retry also throws SQLException, the first error's message is
        // logged and an empty array is cached, so later lookups return 0 without querying again.
        if (columnInformations == null) {
            Dialect dialect = getDialect(conn);
            String selectTable = DataCoreUtils.createSelectSQL(table, getDialect(conn));

            try {
                columnInformations = DBUtils.checkInColumnInformation(conn, dialect, selectTable);
            } catch (Exception e) {
                table = getTable(false);
                selectTable = DataCoreUtils.createSelectSQL(table, getDialect(conn));
                try {
                    columnInformations = DBUtils.checkInColumnInformation(conn, dialect, selectTable);
                } catch (SQLException ex) {

                    FRLogger.getLogger().error(e.getMessage());

                    columnInformations = new ColumnInformation[0];
                }
            }
        }
    }

    /**
     * No-op hook that execute calls in its finally block after every extraction.
     */
    protected void closeStatement(Connection conn)
            throws SQLException {
    }

    /**
     * Used only by toString to list the column names and the raw column values.
     */
    private static Mapper toName = new Mapper() {
        public Object map(int i, Object obj, List list) {
            return ((ColumnConfig) obj).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        public Object map(int i, Object obj, List list) {
            return ((ColumnConfig) obj).getColumnValue();
        }
    };

    public String toString() {
        // For columns A and B with values 1 and 2 this gives "(A, B) values(1, 2)"; with no column
        // configs the result is an empty string.
        StringBuffer sb = new StringBuffer();
        if (getColumnConfigCount() > 0) {
            sb.append('(');
            sb.append(StableUtils.join(StableUtils.map(columnConfigList, toName), ", "));
            sb.append(") values(");
            sb.append(StableUtils.join(StableUtils.map(columnConfigList, toValue), ", "));
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * Clone the DMLConfig.
     * @return  the cloned DMLConfig.
     * @throws CloneNotSupportedException if clone the datamodel with error
     */
    public Object clone()
            throws CloneNotSupportedException {
        // The table, column configs, submit jobs and condition are cloned into new objects. The
        // dialect, evaledTable and cached column information keep the references copied by
        // super.clone, so the copy shares them with the original.
        DMLConfig dc = (DMLConfig) super.clone();
        if (table != null) {
            dc.table = (Table) table.clone();
        }

        if (columnConfigList != null) {
            dc.columnConfigList = new ArrayList<ColumnConfig>();
            for (int i = 0; i < getColumnConfigCount(); i++) {
                dc.addColumnConfig((ColumnConfig) getColumnConfig(i).clone());
            }
        }
        if (submitJobList != null) {
            dc.submitJobList = new ArrayList<NameSubmitJob>();
            for (int i = 0; i < submitJobList.size(); i++) {
                dc.submitJobList.add((NameSubmitJob) getSubmitJob(i).clone());
            }
        }
        //Condition
        if (condition != null) {

            dc.condition = (Condition) condition.clone();

        }
        return dc;
    }


    protected String getColumnName(int idx) {
        return getColumnConfig(idx).getColumnName();
    }

    protected Object getColumnDefValue(int idx) {
        return getColumnConfig(idx).getColumnValue();
    }

    protected Exception dealWithException(Exception ex) {
        return ex;
    }

    protected void dealWithIllegal(Connection conn, Calculator c) throws SQLException {

    }

    /**
     * Class DMLColumnValues.
     */
    public static class DMLColumnValues implements Serializable, Cloneable {
        /**
         * Indexed by column-config position, the same as the array from rebuildDMLConfig.
         */
        private ArrayList values = new ArrayList();

        protected void set(int index, Object value) {
            // Pads with nulls so any index can be set in any order; an FRFile is stored as its
            // bytes rather than as the file object.
            while (index >= values.size()) {
                values.add(null);
            }
            if (value instanceof FRFile) {
                values.set(index, ((FRFile) value).getBytes());
            } else {
                values.set(index, value);
            }
        }

        public Object get(int index) {
            return values.get(index);
        }

        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        /**
         * Clone the object.
         * @return    Object
         * @throws   CloneNotSupportedException  if clone not supported.
         * @see java.lang.Object#clone()
         */
        public Object clone()
                throws CloneNotSupportedException {
            // A new list is built and each element passes through cloneObject, so a fork in
            // addDMLConfig2List never writes into its source row's list.
            DMLColumnValues cfg = (DMLColumnValues) super.clone();
            cfg.values = new ArrayList();
            for (int i = 0, len = size(); i < len; i++) {
                cfg.set(i, StableUtils.cloneObject(get(i)));
            }
            return cfg;
        }
    }

    /**
     * Class SimpleDataModel.
     */
    public class SimpleDataModel extends AbstractDataModel
            implements DataModel {
        /**
         * Each element is an Object[] row; passCondition wraps exactly one row.
         */
        List row_list = new ArrayList();
        String[] columnNames;

        /**
         * @param row_list the rows
         * @param columnNames the column names
         */
        public SimpleDataModel(List row_list, String[] columnNames) {
            this.row_list = row_list;
            this.columnNames = columnNames;
        }

        /**
         * Return column count.
         */
        public int getColumnCount()
                throws TableDataException {
            // The column count is taken from the first row's length, or 0 when there are no rows.
            if (!row_list.isEmpty()) {
                return ((Object[]) row_list.get(0)).length;
            }
            return 0;
        }

        /**
         * Return column name.
         * @param columnIndex the column Index
         * @return the column name
         * @throws TableDataException if get column name error.
         */
        public String getColumnName(int columnIndex)
                throws TableDataException {
            // Missing names, or an index past the end, give an empty string instead of an
            // exception.
            if (columnNames == null || columnNames.length <= columnIndex) {
                return "";
            }
            return columnNames[columnIndex];
        }

        /**
         * The model  has selected row.
         * @param row the row index
         * @return true if has selected row
         * @throws TableDataException if has selected row with error.
         */
        public boolean hasRow(int row)
                throws TableDataException {
            // The row index is ignored: any index reports true as long as the list has at least
            // one row.
            return !row_list.isEmpty();
        }

        /**
         * Return row count.
         * @return row count.
         * @throws TableDataException if get row count error.
         */
        public int getRowCount()
                throws TableDataException {
            return row_list.size();
        }

        /**
         * Return the value at.
         * @param row the row index
         * @param columnIndex the columns index
         * @return the value
         * @throws com.fr.general.data.TableDataException
         */
        public Object getValueAt(int row, int columnIndex)
                throws TableDataException {
            // An out-of-range row or column returns a new plain Object, not null.
            if (row_list != null && row_list.size() > row) {
                Object[] values = (Object[]) row_list.get(row);
                if (values.length > columnIndex) {
                    return values[columnIndex];
                }
            }
            return new Object();
        }

        public void release() throws Exception {

        }
    }

    /**
     * Class ExtractionSubmitter.
     */
    class ExtractionSubmitter implements DBWriteAction {

        DBFeedback feedback;
        Connection conn;
        /**
         * Built on first request by getInsertedPreparedStatement and then reused until close.
         */
        private PreparedStatement insertedPreparedStatement = null;

        ExtractionSubmitter(Connection conn) {
            this(conn, null);
        }

        ExtractionSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        public DBFeedback getFeedback() {
            return feedback;
        }

        PreparedStatement getInsertedPreparedStatement()
                throws SQLException {
            if (insertedPreparedStatement == null) {
                insertedPreparedStatement = createInsertedPreparedStatement(conn);
            }
            return insertedPreparedStatement;
        }

        private PreparedStatement createInsertedPreparedStatement(Connection conn)
                throws SQLException {
            // Builds INSERT INTO with one "?" per column config in list order; for columns A and B
            // this is INSERT INTO table (A,B) VALUES (?,?), with names quoted by the dialect. With
            // no column configs it returns null. The table name comes from getTable(), so it is
            // evaluated in a fresh calculator.
            IntList cellIds = new IntList();
            List<String> fields = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            Dialect dialect = DMLConfig.this.getDialect(conn);
            for (int i = 0; i < getColumnConfigCount(); i++) {
                fields.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
                values.add("?");
                cellIds.add(i);
            }
            if (values.isEmpty()) {
                return null;
            }
            return conn.prepareStatement(new StringBuilder().append("INSERT INTO ").append(getTable().toStatementSQLString(dialect)).append(" (").append(StableUtils.join(fields, ",")).append(") VALUES (").append(StableUtils.join(values, ",")).append(")").toString());
        }

        /**
         * Close class ExtractionSubmitter.
         */

        public void close() throws SQLException {
            // Does nothing when the statement was never created.
            if (insertedPreparedStatement != null) {
                insertedPreparedStatement.close();
            }
        }

        /**
         * The extraction data to database.
         * @param startRow	start row
         * @param c	the calculator
         * @throws Exception	if submit with error.
         */
        public void run(int startRow, Calculator c, int currentRowIndex)
                throws Exception {
            Map datamap = null;
            // The map is built only when feedback or submit jobs will read it.
            if (feedback != null || getSubmitJobCount() > 0) {
                datamap = new HashMap();
            }

            // The current group index picks which cell of each ColumnRowGroup is read; it is -1
            // without groups.
            DMLColumnValues[] dmlconfigs = rebuildDMLConfig(c, currentRowIndex);

            for (DMLColumnValues dmlconfig : dmlconfigs) {
                final Object[] values = dmlconfig.toArray();
                // Rows that are all null or fail the condition still reach the dealWithIllegal
                // hook, but are not submitted.
                if (isAllNull(values) || !passCondition(values, c)) {
                    dealWithIllegal(conn, c);
                    continue;
                }
                if (datamap != null) {
                    // One map instance is refilled for every row and keyed by column name, so a
                    // repeated column name keeps its later column's value.
                    for (int j = 0, count = getColumnConfigCount(); j < count; j++) {
                        datamap.put(getColumnConfig(j).getColumnName(), values[j]);
                    }
                }

                boolean ignoreUpdate = false;

                dmlSubmitBatch(startRow, conn, c, values, datamap);
                // Feedback is recorded before the ignore check, so an ignored row still appears in
                // the DBFeedback.
                ignoreUpdate = isIgnoreUpdate(c);
                if (feedback != null) {
                    feedback.addFeedbackMap(datamap);
                }
                if (ignoreUpdate) {
                    continue;
                }

                // The row's column values are pushed as a parameter namespace so the submit jobs
                // can refer to them by column name; the namespace is removed after the jobs
                // finish.
                ParameterMapNameSpace space = ParameterMapNameSpace.create(datamap);
                c.pushNameSpace(space);

                // The P_TAG attribute is hidden from the submit jobs and restored only if it was
                // set, so nested processing started by a job does not see it.
                Object o = c.getAttribute(P_TAG);
                c.removeAttribute(P_TAG);
                for (int i = 0, size = getSubmitJobCount(); i < size; i++) {
                    SubmitJob sj = getSubmitJob(i).getSubmitJob();

                    sj.doJob(c);

                    // Feedback from nested DMLConfigJob jobs is merged into this submitter's
                    // feedback when one exists.
                    if (sj instanceof DMLConfigJob && feedback != null) {
                        feedback.addFeedback(((DMLConfigJob) sj).getFeedback());
                    }
                }
                if (o != null) {
                    c.setAttribute(P_TAG, o);
                }
                c.removeNameSpace(space);
            }
        }

        public boolean isDynamic() {
            return false;
        }

        private boolean isAllNull(Object[] values) {
            // Both Java null and Primitive.NULL count as empty; an empty array also counts as all
            // null.
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i] != Primitive.NULL) {
                    return false;
                }
            }
            return true;
        }

        private boolean passCondition(Object[] values, Calculator c) {
            // With no condition, no row passes, so nothing is submitted.
            if (condition == null) {
                return false;
            }

            Condition condition = DMLConfig.this.condition;
            List list = new ArrayList();
            list.add(values);

            String[] columns = new String[columnConfigList.size()];
            for (int i = 0; i < columnConfigList.size(); i++) {
                columns[i] = columnConfigList.get(i).getColumnName();
            }
            DataModel dataModel = new SimpleDataModel(list, columns);
            // The condition is evaluated over a one-row model holding this row and its column
            // names; the row passes only when exactly one matching row index comes back.
            int[] ro = condition.evalTableData(dataModel, new int[]{0}, 0, c);
            if (ro == null || ro.length != 1) {
                return false;
            }
            return true;
        }
    } // End class ExtractionSubmitter.
} // End class DMLConfig.
