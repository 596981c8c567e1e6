package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table whose rows form a tree: the mark field holds a row's own key, the parent mark field
 * the key of its parent row (a row whose parent key is on no row is a root). Each row gets its
 * path of keys from the root and a tree id: roots "1", "2"..., children "1-1", "1-2"...
 */
public class RecursionDataModel implements DataModel {
    private static final String ROOT_ID = "0";

    private DataModel source;
    private int markField;
    private Object[][] valuePath;
    private String[] ids;
    private String[] parentIds;
    private boolean[] children;

    public RecursionDataModel(DataModel source, int markField, int parentMarkField) throws TableDataException {
        this.source = source;
        this.markField = markField;
        int rowCount = source.getRowCount();
        Map<Object, Integer> rowOfMark = new HashMap<Object, Integer>();
        // Walks backwards so that, when several rows share a key, the first of them is the one
        // kept in the map and found as parent for that key.
        for (int i = rowCount - 1; i >= 0; i--) {
            rowOfMark.put(source.getValueAt(i, markField), i);
        }
        int[] parentRow = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            Integer p = rowOfMark.get(source.getValueAt(i, parentMarkField));
            // A row naming itself as parent, or a parent key found on no row, is a root (-1).
            parentRow[i] = p == null || p == i ? -1 : p;
        }
        List<List<Object>> paths = new ArrayList<List<Object>>();
        int depth = 0;
        for (int i = 0; i < rowCount; i++) {
            List<Object> path = new ArrayList<Object>();
            Set<Integer> seen = new HashSet<Integer>();
            int r = i;
            // Builds the path root first; meeting a row twice stops the walk.
            while (r != -1 && seen.add(r)) {
                path.add(0, source.getValueAt(r, markField));
                r = parentRow[r];
            }
            // Rows are handled in order and the broken link stays, so only the first row of a
            // circle becomes a root. Rows 0 and 1 naming each other: row 0 becomes a root, then
            // row 1 gets path [key0, key1] under it.
            if (r != -1) {
                // the parents go round in a circle: the row counts as a root
                parentRow[i] = -1;
                path.clear();
                path.add(source.getValueAt(i, markField));
            }
            paths.add(path);
            depth = Math.max(depth, path.size());
        }
        valuePath = new Object[rowCount][depth];
        children = new boolean[rowCount];
        for (int i = 0; i < rowCount; i++) {
            // The list fits the depth-wide array, so the rest of the row stays null; a null key
            // would thus cut getNotNullLength short.
            paths.get(i).toArray(valuePath[i]);
            if (parentRow[i] != -1) {
                children[parentRow[i]] = true;
            }
        }
        ids = new String[rowCount];
        parentIds = new String[rowCount];
        Map<String, Integer> childCount = new HashMap<String, Integer>();
        // Level by level, so a parent's id exists before its children's. Within one parent ids
        // follow row order: roots "1", "2", and the first child of "2" is "2-1".
        for (int level = 1; level <= depth; level++) {
            for (int i = 0; i < rowCount; i++) {
                if (paths.get(i).size() == level) {
                    // Roots share the "0" counter; no real id is "0", as counts start at 1.
                    parentIds[i] = parentRow[i] == -1 ? ROOT_ID : ids[parentRow[i]];
                    Integer n = childCount.get(parentIds[i]);
                    n = n == null ? 1 : n + 1;
                    childCount.put(parentIds[i], n);
                    ids[i] = parentRow[i] == -1 ? String.valueOf(n) : parentIds[i] + "-" + n;
                }
            }
        }
    }

    /**
     * The number of keys before the first null: the depth of the row the path belongs to.
     */
    public static int getNotNullLength(Object[] path) {
        int length = 0;
        while (length < path.length && path[length] != null) {
            length++;
        }
        return length;
    }

    /**
     * Per row, its keys from the root down to itself, padded with nulls to the deepest path.
     */
    public Object[][] getValuePath() {
        return valuePath;
    }

    public int getMarkField() {
        return markField;
    }

    public String getId(int row) {
        return ids[row];
    }

    /**
     * The tree id of the row's parent, "0" for a root.
     */
    public String getParentId(int row) {
        return parentIds[row];
    }

    public boolean hasChildren(int row) {
        return children[row];
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public int getColumnIndex(String columnName) throws TableDataException {
        return source.getColumnIndex(columnName);
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return source.getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < ids.length;
    }

    public int getRowCount() throws TableDataException {
        return ids.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return source.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        source.release();
    }
}
