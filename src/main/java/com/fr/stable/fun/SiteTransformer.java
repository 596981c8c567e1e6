package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 工程名的转换
 *
 */
public interface SiteTransformer extends Mutable{

    /**
     * 当前Type
     */
	public static final String MARK_STRING = "SiteTransformer";

    /**
     * 当前级别
     */
	public static final int CURRENT_LEVEL = 1;

    /**
     * 判断ProjectName是否满足条件
     * @return 如果符合返回true
     */
	boolean match(String projectName);
	
	/**
	 * 在match返回true的情况下调用，返回空字符串表示不做处理；或返回一个新的ProjectName
	 * @return 新的ProjectName
	 */
	String transform();
	
	/**
	 * 在单独不执行changeName的情况下调用
	 * @param tod 刷新Report的doTOD
	 * @return 当前报表的名字
	 */
	String transform(String tod);
}
