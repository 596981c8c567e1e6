/*
 * Gives data models default hasRow and getColumnIndex, leaving column count, names, rows and
 * values to subclasses. Column lookups are cached by name until release clears the cache.
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.collections.map.ObjectIntMap;

/**
 * 这是一个数据模型抽象类，不需要实现hasRow(int rowIndex)及getColumnIndex(String columnName)这两个方法
 *
 */
public abstract class AbstractDataModel implements DataModel {
	public static final int NOT_CONTAINS = Integer.MIN_VALUE;
	
	/**
	 * Marks a name not yet looked up; it differs from NOT_CONTAINS so misses are cached too.
	 */
	private static final int NOT_GET = - 2;

	private transient ObjectIntMap<String> columnCacheMap = new ObjectIntMap<String>();

	public AbstractDataModel() {

	}

	/**
	 * 是否拥有此行
	 * @param rowIndex 行号
	 * @return true 则拥有此行
	 */
	public boolean hasRow(int rowIndex) throws TableDataException {
		return (rowIndex >= 0 && rowIndex < getRowCount());
	}

	/**
	 * 查找指定数据列名
	 * @param name 数据列名
	 * @return 若存在,返回其列号;若不存在,返回NOT_CONTAINS
	 */
	public int getColumnIndex(String name) throws TableDataException {
		// The map is transient, so after deserialization it is null and is rebuilt here.
		if (columnCacheMap == null) {
			columnCacheMap = new ObjectIntMap<String>();
		}

		int index = columnCacheMap.get(name, NOT_GET);
		if (index != NOT_GET) {
			return index;
		}

		synchronized (columnCacheMap) {
			index = NOT_CONTAINS;
			int columnCount = getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				String columnName = getColumnName(i);
				if (ComparatorUtils.tableDataColumnNameEquals(name, columnName)) {
					index = i;
					break;
				}
			}
			columnCacheMap.put(name, index);
			// The name is also cached with spaces removed, e.g. "Order Id" also stores "OrderId",
			// so that form reuses the index.
			columnCacheMap.put(name.replaceAll(" ", ""), index);
			return index;
		}
	}

	public void release() throws Exception {
		if (columnCacheMap != null) {
			columnCacheMap.clear();
		}
	}
}
