/*
 * Immutable plugin hook that takes a data set holder and an info string, and returns an
 * ObjectHolder.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;

public interface TableDataLoadProcessor extends Immutable {
	public static final String MARK_STRING = "TableDataLoadProcessor"; 
	
	ObjectHolder get(ObjectHolder dataSet,String info);
}
