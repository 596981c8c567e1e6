/*
 * Plugin contract that builds data source pools from a model held in an ObjectHolder, given a set
 * of names that could not be registered, and later yields a data model for a named view.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.script.CalculatorKey;

import java.util.Set;

public interface DataSourcePoolProcessor extends Immutable {
	
	/**
	 * CalculatorKey made from this interface's fully qualified name, created once when the
	 * interface is initialised.
	 */
	CalculatorKey KEY =  CalculatorKey.createKey(DataSourcePoolProcessor.class.getName());
	
	String MARK_STRING = "DataSourcePoolProcessor";

	/**
	 * 创建数据源连接池
	 *  @param model
	 *  @param unableRegisteredNames
	 */
	void createDataSourcePool(ObjectHolder model, Set<String> unableRegisteredNames);

	/**
	 *  获取数据模型
	 *
	 *  @return 数据模型
	 */
	ObjectHolder getDataModel(ObjectHolder model, String viewName);
}
