/*
 * Holds the parameter array of a table data source and carries it through XML, equality and
 * cloning. getParameters never returns null, processParameters hands the array to the calculator,
 * and the createDataModel overloads taking a sheet name or index ignore that argument and call
 * createDataModel(calculator).
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数数据集的抽象类
 *
 */
public abstract class AbstractParameterTableData extends com.fr.base.AbstractTableData {
	private static final long serialVersionUID = 7017455818551821178L;
	protected ParameterProvider[] parameters;

	/**
	 * An unset array is returned as an empty one, so callers can loop without a null check.
	 */
	public ParameterProvider[] getParameters(Calculator calculator) {
		return parameters == null ? new ParameterProvider[0] : parameters;
	}

	public void setParameters(ParameterProvider[] ps) {
		parameters = ps;
	}
	
	protected void setDefaultParameters(ParameterProvider[] ps) {
		parameters = ps;
	}
	
	protected ParameterProvider[] processParameters(Calculator calculator) {
		return Calculator.processParameters(calculator, parameters);
	}

	/**
	 * 读取xml
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Parameters".equals(reader.getTagName())) {
				// Parameters are gathered in a list first; an empty or missing set leaves the
				// existing array untouched.
				final List tmpParameterList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
							tmpParameterList
									.add(StableXMLUtils.readParameter(reader));
						}
					}

				});

				if (!tmpParameterList.isEmpty()) {
					parameters = new ParameterProvider[tmpParameterList.size()];
					tmpParameterList.toArray(parameters);
				}
			}
		}
	}

	/**
	 * 写入Writer
	 * 
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		StableXMLUtils.writeParameters(writer, this.parameters);
	}

	/**
	 * Equals
	 * 
	 */
	public boolean equals(Object obj) {
		// Compares only the parameter arrays through ComparatorUtils.
		return obj instanceof AbstractParameterTableData
				&& ComparatorUtils.equals(parameters, ((AbstractParameterTableData) obj).parameters);
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractParameterTableData table = (AbstractParameterTableData) super.clone();
		// Each parameter is cloned into a new array, so the copy does not share the original
		// array.
		if (this.parameters != null) {
			table.parameters = new ParameterProvider[this.parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				table.parameters[i] = (ParameterProvider) this.parameters[i].clone();
			}
		}

		return table;
	}
	
	/**
	 * 构造DataModel对象，tableName用于Cpt中的数据集
	 * @param calculator 解析器
	 * @param tableName sheet名
	 */
	public DataModel createDataModel(Calculator calculator, String tableName) {
		return createDataModel(calculator);
	}

	/**
	 * 构造DataModel对象，sheetIndex用于完整Excel部件
	 * @param calculator 解析器
	 * @param sheetIndex sheet索引号
	 */
	public DataModel createDataModel(Calculator calculator, int sheetIndex) {
		return createDataModel(calculator);
	}
}
