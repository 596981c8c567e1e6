/*
 * Stored-procedure result model backed by an in-memory list of Object[] rows. It can export its
 * rows and column names into an EmbeddedTableData and rebuild itself from one, turning the
 * embedded List rows back into arrays. Reads and release lock on the instance.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

public final class MemCachedProcedureDataModel extends ProcedureDataModel {
	/**
	 * Holds the caller's list itself, not a copy; each element is one row as an Object[].
	 */
	private List rowList;
	/**
	 * When true, release leaves the rows in place.
	 */
	private boolean cached = false;

	public MemCachedProcedureDataModel(List rowList, String[] columnNames, String dsName) {
		this(rowList, columnNames, dsName, false);
	}

	public MemCachedProcedureDataModel(List rowList, String[] columnNames, String dsName, boolean cached) {
		super(columnNames, dsName);

		this.rowList = rowList;
		this.cached = cached;
	}

    /**
     * 判断是否有rowIndex行数据
     *
     * @param rowIndex 行序号
     *
     * @return 有则true，否则false
     */
	public boolean hasRow(int rowIndex) throws TableDataException {
		synchronized (this) {
			// With 4 rows, hasRow(3) is true and hasRow(4) is false.
			return this.rowList.size() > rowIndex;
		}
	}

	public int getRowCount() throws TableDataException {
		synchronized (this) {
			return this.rowList.size();
		}
	}

	public Object getValueAt(int rowNum, int columnIndex) throws TableDataException {
		synchronized (this) {
			try {
				return this.hasRow(rowNum) ? ((Object[])this.rowList.get(rowNum))[columnIndex] : null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	public void release() throws Exception {
		synchronized (this) {
			if(cached){
				return;
			}
			// Clears the shared list, so the list the caller passed in is emptied too.
			this.rowList.clear();
		}
	}

	public void trans2TableData(EmbeddedTableData emb) {
		// Unlike the base class, this passes the row data along with the names.
		emb.addColumnNameAndData(this.getColumnName(), this.rowList, this.getName());
	}
	
	public void trans2Self(EmbeddedTableData emb){
		// The base class rebuilds the column names first.
		super.trans2Self(emb);
		List rowList = new ArrayList();
		List oldRowList = emb.getRowData();
		// Rows are copied as Lists and then stored as Object[] so that getValueAt can read them.
		this.rowList = rowList;
		
		for(int i=0;i<oldRowList.size();i++){
			List row = new ArrayList();
			rowList.add(row);
			List rowData = (List)oldRowList.get(i);
			// A null embedded row still leaves an empty row in place, so row indexes stay aligned
			// with the source.
			if(rowData==null)continue;
			for(int j=0;j<rowData.size();j++){
				row.add(rowData.get(j));
			}
		}
		for(int i=0;i<rowList.size();i++){
			rowList.set(i, ((List)rowList.get(i)).toArray());
		}
	}
}
