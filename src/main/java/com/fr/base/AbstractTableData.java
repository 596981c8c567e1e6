/*
 * Default TableData base that reports no column names and ignores parameters, privilege
 * registration and type filters, while building timed models through plain createDataModel.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;

public abstract class AbstractTableData implements TableData{
	public AbstractTableData() {
		
	}
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public String[] getColumnNames(TableDataSource ds) {
		return new String[0];
	}
	public void registerNoPrivilege(ArrayList<String> columnNames, String columnName, String compare) {
	}

	public DataModel createDataModelWithTimeout(Calculator rvs, int tds) {
		// The timeout argument tds is ignored, and createDataModel is left to subclasses.
		return createDataModel(rvs);
	}

	public void setParameters(ParameterProvider[] parameters) {
	}

	/*
	 * 设置允许的数据类型，默认不做过滤
	 * */
	public void filterDataType(Class<?> supportType) {
	}

}
