/*
 * Builds one tree layer's rows from its LayerConfig and groups them by the values they share with
 * other layers, so the children of a parent node can be looked up. When removeRepeat is set, the
 * constructor copies only the model, view and dependence columns as strings into a compact model
 * that drops duplicate rows and remaps column indexes; otherwise it uses the table data's model
 * and indexes as they are. On any layer but 1, it then files each row's model/view pair under a
 * NodeKey built from its dependence columns. getMVsAsChildren builds the same kind of key from a
 * TreeValuePath and returns the matching pairs.
 */
package com.fr.form.ui.tree;

import com.fr.base.Utils;
import com.fr.data.AbstractDataModel;
import com.fr.data.Dictionary;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个层次对应的一个数据实体
 */
public class LayerData {

    /**
     * Layer number; layer 1 builds no child lookup map.
     */
    private final int layerIndex;


    private int modelColumn;
    private int viewColumn;
    /**
     * When true, the constructor copies rows into a duplicate-free model.
     */
    private boolean removeRepeat = true;

    private List<LayerDependence> dependenceList;
    private DataModel dataModel;

    /**
     * Model/view pairs grouped by the values in this layer's dependence columns; stays null for
     * layer 1.
     */
    private Map<NodeKey, List<Dictionary.MV>> structurizedDatas;

    public LayerData(LayerConfig config, Calculator calculator, boolean removeRepeat){
        layerIndex = config.getIndex();
        this.removeRepeat = removeRepeat;

        try {
            if(removeRepeat) {
                initNonRepetitiveModel(config, calculator);
            } else {
                initModel(config, calculator);
            }
            initStructurizedData();
        } catch (TableDataException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Uses the source model and column indexes unchanged; the dependence list is the config's own
     * list, not a copy.
     */
    private void initModel(LayerConfig config, Calculator calculator) {
        this.dataModel = config.getTableData().createDataModel(calculator);
        this.viewColumn = config.getViewColumn();
        this.modelColumn = config.getModelColumn();
        this.dependenceList = config.getDependenceList();
    }

    /**
     * Keeps only the concerned columns and numbers them 0, 1, 2 in the set's iteration order,
     * mapping both ways; e.g. with model 3, view 5 and a dependence on column 3, the set {3, 5}
     * gets new indexes 0 and 1.
     */
    private void initNonRepetitiveModel(LayerConfig config, Calculator calculator) throws TableDataException {
        DataModel oldDataModel = config.getTableData().createDataModel(calculator);
        Set<Integer> columnIndexes = getConcernedColumnIndexes(config);

        Map<Integer, Integer> oldIndexToNew = new HashMap<Integer, Integer>();
        Map<Integer, Integer> newIndexToOld = new HashMap<Integer, Integer>();
        int index = 0;
        for (int indexInOld : columnIndexes){
            oldIndexToNew.put(indexInOld, index);
            newIndexToOld.put(index, indexInOld);
            index++;
        }
        this.dataModel = createNewDataModel(oldDataModel, newIndexToOld);
        // Points the model column, the view column and the dependences at the new compact indexes.
        initIndexConcernedInfos(config, oldIndexToNew);
    }

    /**
     * Copies each source row's concerned columns in new-index order as strings; addRow drops
     * repeated and malformed rows, so the row count can be lower than the source's.
     */
    private NonRepetitiveDataModel createNewDataModel(DataModel oldDataModel, Map<Integer, Integer> newIndexToOld) throws TableDataException {
        NonRepetitiveDataModel newDataModel = new NonRepetitiveDataModel();
        int rowCount = oldDataModel.getRowCount();
        int indexedColumnCount = newIndexToOld.size();
        for(int row = 0; row < rowCount; row ++) {
            NonRepetitiveDataModel.Row newRow = new NonRepetitiveDataModel.Row();
            for (int column = 0; column < indexedColumnCount; column++) {
                int indexInOld = newIndexToOld.get(column);
                Object value = oldDataModel.getValueAt(row, indexInOld);
                newRow.addColumn(Utils.objectToString(value));
            }
            newDataModel.addRow(newRow);
        }
        return newDataModel;
    }

    /**
     * Builds new LayerDependence objects, so the config keeps its original indexes; every lookup
     * finds an entry because getConcernedColumnIndexes added each of these columns.
     */
    private void initIndexConcernedInfos(LayerConfig config, Map<Integer, Integer> oldIndexToNew) {
        this.viewColumn = oldIndexToNew.get(config.getViewColumn());
        this.modelColumn = oldIndexToNew.get(config.getModelColumn());
        this.dependenceList = new ArrayList<LayerDependence>();
        for (LayerDependence oldDependence : config.getDependenceList()){
            LayerDependence dependence = new LayerDependence(oldDependence.getLayerIndex(),
                    oldIndexToNew.get(oldDependence.getThisColumnIndex()));
            dependenceList.add(dependence);
        }
    }

    /**
     * A set, so a column used for both model and view, or by several dependences, is copied once.
     */
    private Set<Integer> getConcernedColumnIndexes(LayerConfig config) {
        Set<Integer> set = new HashSet<Integer>();
        set.add(config.getModelColumn());
        set.add(config.getViewColumn());
        for (LayerDependence dependence : config.getDependenceList()){
            set.add(dependence.getThisColumnIndex());
        }
        return set;
    }


    /**
     * 一条一条mv做个map
     */
    private void initStructurizedData() {
        //第一层不需要
        if(layerIndex == 1){
            return;
        }
        int rowCount = 0;
        // If the row count cannot be read, rowCount stays 0 and the loop does nothing.
        try {
            rowCount = dataModel.getRowCount();
            structurizedDatas = new HashMap<NodeKey, List<Dictionary.MV>>();
        } catch (TableDataException ignore) {
        }

        for (int row = 0; row < rowCount; row++){
            String model = getModel(row);
            String view = getView(row);
            // Rows with equal dependence values share one key, so their pairs land in one list in
            // row order; e.g. rows 0 and 2 both holding A in a column linked to layer 1 give the
            // list [row 0, row 2] under the key {1: A}.
            NodeKey key = createNodeKey(row);
            List<Dictionary.MV> mvs = structurizedDatas.get(key);
            if(mvs == null){
                mvs = new ArrayList<Dictionary.MV>();
                structurizedDatas.put(key, mvs);
            }
            mvs.add(new Dictionary.MV(model, view));
        }
    }


    /**
     * Reads the model column of a row as a string; table data errors become unchecked.
     */
    public String getModel(int row) {
        String model = null;
        try {
            model = Utils.objectToString(dataModel.getValueAt(row, modelColumn));
        } catch (TableDataException e) {
            throw new RuntimeException(e);
        }
        return model;
    }

    /**
     * Same as getModel, for the view column.
     */
    public String getView(int row) {
        String view = null;
        try {
            view = Utils.objectToString(dataModel.getValueAt(row, viewColumn));
        } catch (TableDataException e) {
            throw new RuntimeException(e);
        }
        return view;
    }

    /**
     * Returns the pairs filed under the node the path leads to; an unmatched path gives a new
     * empty list rather than null, and a matched one gives the stored list itself.
     */
    public List<Dictionary.MV> getMVsAsChildren(TreeValuePath path) {

        NodeKey key = createNodeKey(path);
        List<Dictionary.MV> mvs = structurizedDatas.get(key);
        if(mvs == null){
            mvs = new ArrayList<Dictionary.MV>();
        }
        return mvs;
    }

    /**
     * Key from a row: for each dependence, the value in this layer's linked column, stored under
     * the other layer's number.
     */
    private NodeKey createNodeKey(int row) {
        NodeKey key = new NodeKey();
        for (LayerDependence dependence : dependenceList){
            int layerInTree = dependence.getLayerIndex();
            String value = null;
            try {
                value = Utils.objectToString(dataModel.getValueAt(row, dependence.getThisColumnIndex()));
            } catch (TableDataException e) {
                throw new RuntimeException(e);
            }
            key.add(layerInTree, value);
        }
        return key;
    }

    /**
     * Key from a path: for each dependence, the path's value at the linked layer, so it equals a
     * row's key when that row's columns match the path.
     */
    private NodeKey createNodeKey(TreeValuePath path) {
        NodeKey key = new NodeKey();
        for (LayerDependence dependence : dependenceList){
            int layerInTree = dependence.getLayerIndex();
            String value = path.getValue(layerInTree);
            key.add(layerInTree, value);
        }
        return key;
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    /**
     * Layer number to value map, compared as a whole so it can serve as a HashMap key.
     */
    private static final class NodeKey {

        /**
         * 当前节点与上一个节点的所有依赖条件的值
         */
        Map<Integer, String> concernedLayerValue = new HashMap<Integer, String>();

        public NodeKey(){
        }

        public void add(int index, String value) {
            concernedLayerValue.put(index, value);
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only when both keys hold the same layer numbers with equal values at each.
            if(!obj.getClass().equals(getClass())){
                return false;
            }
            NodeKey ref = (NodeKey) obj;
            Map<Integer, String> cmpMap = ref.concernedLayerValue;
            Set<Integer> baseSet = this.concernedLayerValue.keySet();
            Set<Integer> cmpSet = cmpMap.keySet();
            if (!baseSet.containsAll(cmpSet) || !cmpSet.containsAll(baseSet)){
                return false;
            }
            for (Integer index : baseSet){
                if(!concernedLayerValue.get(index).equals(cmpMap.get(index))){
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Sums the value hashes only, so equal keys hash alike; {2: x} and {3: x} share a
            // hash, and equals tells them apart.
            int hashCode = 0;
            for (Map.Entry<Integer, String> entry : concernedLayerValue.entrySet()){
                hashCode += entry.getValue().hashCode();
            }
            return hashCode;
        }
    }


    /**
     * In-memory model of string rows that keeps the first of each group of equal rows, in the
     * order they were added.
     */
    private final static class NonRepetitiveDataModel extends AbstractDataModel implements DataModel {
        private List<Row> rows = new ArrayList<Row>();
        private int columnCount;

        public void addRow(Row row) {
            // The first row sets the column count; empty rows and rows of another width are
            // skipped after that.
            if(rows.isEmpty()){
                this.columnCount = row.getColumnCount();
            }
            if(invalid(row))
            {
                return;
            }
            // rowSet finds repeats quickly, while rows keeps the order for index access.
            if(rowSet.contains(row)){
                return;
            } else {
                rows.add(row);
                rowSet.add(row);
            }
        }

        private boolean invalid(Row row) {
            if (row.getColumnCount() == 0 || row.getColumnCount() != columnCount ){
                return true;
            }
            return false;
        }

        @Override
        public int getColumnCount() throws TableDataException {
            return columnCount;
        }

        /**
         * True when row is below the number of kept rows.
         */
        public boolean hasRow(int row) throws TableDataException {
            return row < rows.size();
        }

        @Deprecated
        public String getColumnName(int column) throws TableDataException {
            return null;
        }

        public int getRowCount() throws TableDataException {
            return rows.size();
        }

        public Object getValueAt(int row, int column) throws TableDataException {
            return rows.get(row).getValueAt(column);
        }

        @Deprecated
        public void release() throws Exception {

        }

        private Set<Row> rowSet = new HashSet<Row>();

        /**
         * Ordered cell values; two rows are equal when their cells match position by position.
         */
        public static final class Row {
            private List<Object> objects = new ArrayList<Object>();

            public void addColumn(Object object){
                objects.add(object);
            }

            public int getColumnCount() {
                return objects.size();
            }

            public Object getValueAt(int index) {
                return objects.get(index);
            }

            @Override
            public int hashCode() {
                // Sums cell hashes regardless of order; rows with the same cells in another order
                // share a hash, and equals tells them apart.
                int hashCode = 0;
                for (Object object : objects){
                    hashCode += object.hashCode();
                }
                return hashCode;
            }

            @Override
            public boolean equals(Object obj) {
                if(!obj.getClass().equals(getClass())){
                    return false;
                }
                Row ref = (Row)obj;
                if(ref.getColumnCount() != getColumnCount()){
                    return false;
                }
                for (int i = 0; i < getColumnCount(); i++){
                    if (!ref.getValueAt(i).equals(getValueAt(i))){
                        return false;
                    }
                }

                return true;
            }
        }

    }

}
