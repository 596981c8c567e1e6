/*
 * Joins several DataModels into one by stacking their rows in list order and merging their columns
 * by name. initColumn() builds the union of column names in first-seen order. For each source
 * model it also maps every union column to that model's own column, or to -1 when the model lacks
 * it. initRowCount() builds running row totals, and getValueAt() uses both tables to find the
 * source model and its local row and column. Each table is built once under its own lock, and
 * missing cells come back as Primitive.NULL rather than null.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并数据集
 */
public class UnionDataModel extends AbstractDataModel {
	/**
	 * columnInfo[model][unionColumn] holds the source column index, or -1. With model 0 columns
	 * A,B and model 1 columns B,C, the union is A,B,C, giving {0,1,-1} and {-1,0,1}.
	 */
	private transient int[][] columnInfo=null; 
	/**
	 * Prefix sums of row counts with a leading 0: models of 3 and 2 rows give {0,3,5}. Entry i is
	 * the first union row of model i, and the last entry is the total.
	 */
	private transient int[] rowCountInfo=null;
	private transient List columnNameList=null;
	private List resultSetList;
	
	/**
	 * Separate locks let column setup and row setup run independently, each guarding its own lazy
	 * table.
	 */
	private final Object columnLock=new Object();
    private final Object rowLock=new Object();

    /**
	 * 新建合并数据集
	 * @param list 数据集合列表
	 */
	public UnionDataModel(List list) {
		this.resultSetList=list;
	}

	/**
	 * 返回列数
	 * @return 列数
	 */
	public int getColumnCount() throws TableDataException {
		initColumn();
		return columnNameList.size();
	}

	/**
	 * 根据列序获得列名
	 * @param index 列序
	 * @return 列名
	 */
	public String getColumnName(int index) throws TableDataException {
		initColumn();
		return (String)columnNameList.get(index);
	}

	/**
	 * 返回行数
	 * @return 行数
	 */
	public int getRowCount() throws TableDataException {
		initRowCount();
		initColumn();
		// With no source models the table is {0}, so the count is 0.
		return rowCountInfo[rowCountInfo.length - 1];
	}

	private void initColumn() throws TableDataException{
		synchronized (columnLock) {
            if(columnNameList != null){
                return;
            }

            if (resultSetList == null || resultSetList.isEmpty()) {
                columnNameList = new ArrayList(0);
                columnInfo = new int[0][0];
                return;
            }

            int dataCount = resultSetList.size();
            columnNameList = new ArrayList();
            IntList[] infos = new IntList[dataCount];
            for (int i = 0; i < dataCount; i++) {
                DataModel rs = (DataModel) resultSetList.get(i);
                int currentColumnCount = rs.getColumnCount();
                IntList currentInfo = new IntList();
                for (int j = 0; j < currentColumnCount; j++) {
                    String name = rs.getColumnName(j);
                    // A name already seen, from an earlier model or earlier in this one, maps to
                    // the existing union column, so equal names share one column.
                    if (columnNameList.contains(name)) {
                        currentInfo.add(columnNameList.indexOf(name));
                    } else {
                        columnNameList.add(name);
                        currentInfo.add(columnNameList.size() - 1);
                    }
                }
                infos[i] = currentInfo;
            }
            columnInfo = new int[dataCount][columnNameList.size()];
            for (int i = 0; i < dataCount; i++) {
                IntList currentInfo = infos[i];
                int[] info = columnInfo[i];
                for (int j = 0; j < info.length; j++) {
                    info[j] = -1;
                }
                // Filled backwards so that when one model repeats a name, the first of its columns
                // with that name wins.
                for (int j = currentInfo.size() - 1; j >= 0; j--) {
                    info[currentInfo.get(j)] = j;
                }
            }
		}
	}
	
	private void initRowCount() throws TableDataException{
        synchronized (rowLock) {
            if (rowCountInfo != null) {
                return;
            }
            if (resultSetList == null || resultSetList.isEmpty()) {
                rowCountInfo = new int[1];
                return;
            }
            int dataCount = resultSetList.size();
            rowCountInfo = new int[dataCount + 1];
            for (int i = 0; i < dataCount; i++) {
                DataModel rs = (DataModel) resultSetList.get(i);
                rowCountInfo[i + 1] = rs.getRowCount() + rowCountInfo[i];
            }
        }
	}
	/**
	 * 根据行、列序返回数据
	 */
	public Object getValueAt(int row, int column) throws TableDataException {
		// Negative indices return NULL before any table is built.
		if(row < 0 || column < 0){
			return Primitive.NULL; 
		}
        initRowCount();
        initColumn();
        synchronized (rowLock) {
            // Scans from the last boundary down; the first i with row >= rowCountInfo[i] is the
            // model holding the row. With {0,3,5}, row 4 stops at i=1 and reads local row 1, while
            // row 5 stops at the total and returns NULL.
            for (int i = rowCountInfo.length - 1; i >= 0; i--) {
                if (row >= rowCountInfo[i]) {
                    if (i == rowCountInfo.length - 1) { //其实已经跑到循环外面去了
                        return Primitive.NULL;
                    }
                    int[] currentRowInfo = columnInfo[i];
                    // Guards a column at or past the union width.
                    if (column >= currentRowInfo.length) {
                        return Primitive.NULL;
                    }
                    int cellColumn = currentRowInfo[column];
                    if (cellColumn < 0) {
                        return Primitive.NULL;
                    }
                    Object obj = ((DataModel) resultSetList.get(i)).getValueAt(row - rowCountInfo[i], cellColumn);
                    // Null from the source becomes Primitive.NULL to match the other missing-cell
                    // cases.
                    if (obj == null) {
                        return Primitive.NULL;
                    }
                    return obj;
                }
            }
            return Primitive.NULL;
        }
	}

	/**
	 * 释放数据集
     * @throws Exception 释放过程发生错误
	 */
	@Override
	public void release() throws Exception {
		// Releases each source model in list order. An exception from one stops the rest and
		// propagates to the caller.
		if (resultSetList != null) {
			int dataCount = resultSetList.size();
			for (int i = 0; i < dataCount; i++) {
				DataModel rs = (DataModel) resultSetList.get(i);
				rs.release();
			}
		}
	}

}
