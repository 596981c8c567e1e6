package com.fr.data.impl;

/**
 * TREE节点的封装类
 */
public class TreeNodeWrapper {
	private boolean isPerformanceFirst=false;
	private TreeNodeAttr[] treeNodeAttrs;

	/**
	 * Leaves the flag false and the attribute array null.
	 */
	public TreeNodeWrapper() {

	}

	/**
	 * 构造函数
	 *
	 * @param isPerformanceFirst 性能优化
	 * @param treeNodeAttrs 属性数组
	 */
	public TreeNodeWrapper(boolean isPerformanceFirst, TreeNodeAttr[] treeNodeAttrs) {
		this.isPerformanceFirst = isPerformanceFirst;
		// The array is stored as given, and the getter returns that same array, so changes made by
		// callers are shared.
		this.treeNodeAttrs = treeNodeAttrs;
	}

	/**
	 * 判断是否性能优先
	 * @return 性能优先
	 */
	public boolean isPerformanceFirst() {
		return isPerformanceFirst;
	}

	/**
	 * 设置性能优先
	 * @param isPerformanceFirst 性能优先
	 */
	public void setPerformanceFirst(boolean isPerformanceFirst) {
		this.isPerformanceFirst = isPerformanceFirst;
	}
	
	/**
	 * 获得属性数组
	 * @return 属性数组
	 */
	public TreeNodeAttr[] getTreeNodeAttrs(){
		return treeNodeAttrs;
	}
	
	/**
	* 设置属性数组
	* @param treeNodeAttrs 属性数组
	*/
	public void setTreeNodeAttrs(TreeNodeAttr[] treeNodeAttrs){
		this.treeNodeAttrs = treeNodeAttrs;
	}
}
