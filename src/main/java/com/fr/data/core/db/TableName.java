/*
 * Holds a table name and its description, storing the name in upper case. The constructor throws
 * IllegalArgumentException for names longer than 20 characters or descriptions shorter than 4.
 */
package com.fr.data.core.db;

/**
 * 保存数据库表名和描述。
 */
public class TableName {
    private String name;   //数据库表的名字

    private String description;  //数据库表的描述

    public TableName(String name, String description){
   	 checkNameAndDescription(name, description);
   	 this.name = name.toUpperCase();
   	 this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * 设置表的名字
     */
    public void setName(String name) {
		// The name is upper-cased here, but the constructor's length check is not applied.
		this.name = name.toUpperCase();
	}

    public String getDescription() {
        return description;
    }

    /**
     * 设置表的描述
     */
    public void setDescription(String description) {
		this.description = description;
	}

    /**
     * 检查表的名字和描述
     * @param name 表的名字
     * @param description 表的描述
     */
    private void checkNameAndDescription(String name, String description) {
    	// A null name or description throws NullPointerException here rather than
    	// IllegalArgumentException. For example, "orders" with "sales orders" passes.
    	if(name.length() > 20 || description.length() < 4){
    		throw new IllegalArgumentException("the TableName is More than 15 characters"
    				+ " or the description is less than 20 characters");
    	}
	}
}
