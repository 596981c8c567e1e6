/*
 * Base class for stored-procedure data models. It keeps the column names and the data source name
 * and exchanges the names with an EmbeddedTableData; subclasses supply the row storage.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.ArrayUtils;

public abstract class ProcedureDataModel extends AbstractDataModel implements DataModel {
	private String[] columnNames;
	private String dsName;

	public ProcedureDataModel(String[] columnName, String dsName) {
		// Empty column names are rejected, so a newly constructed model has at least one column.
		if (ArrayUtils.isEmpty(columnName)) {
			throw new RuntimeException("columnNames should not be Empty");
		}
		this.columnNames = columnName;
		this.dsName = dsName;
	}

	public int getColumnCount() {
		return this.columnNames.length;
	}

	public void trans2TableData(EmbeddedTableData emb) {
		// Only the names and the source name are written; row data is passed as null here.
		emb.addColumnNameAndData(this.columnNames, null, this.dsName);
	}

	public void trans2Self(EmbeddedTableData emb) {
		int count = emb.getColumnCount();
		// Replaces the names with those of emb, in its column order.
		this.columnNames = new String[count];
		for (int i = 0; i < count; i++) {
			this.columnNames[i] = emb.getColumnName(i);
		}
	}

	public String getName() {
		return this.dsName;
	}

	public String[] getColumnName() {
		// Returns the internal array, so changes made by the caller affect this model.
		return this.columnNames;
	}

	public String getColumnName(int index) throws TableDataException {
		synchronized (this) {
			// An index past the last column yields null instead of throwing.
			return index < this.columnNames.length ? this.columnNames[index] : null;
		}
	}
}
