package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.stable.fun.mark.Mutable;

import java.io.Serializable;
import java.sql.Connection;

public interface TableObject extends Serializable,Mutable{

    /**
     * AbstractTableObject.currentAPILevel reports this value.
     */
    int CURRENT_LEVEL = 1;
    final static String MARK_STRING = "TableObject"; 

    /**
     * table
     * @return table
     */
    Table getTable();

    /**
     * Hook for bringing an existing table up to date with new columns. AbstractTableObject's
     * version does nothing.
     */
    void addNewColumnCompatibleOld(Connection conn, Dialect dbDialect);

    /**
     * table是否存在
     * @param conn 连接
     * @return table存在
     */
    boolean checkExist(Connection conn);

    /**
     * 创建表格
     * @param conn 连接
     */
    void createTable(Connection conn);

    /**
     * 销毁table
     * @param conn 连接
     * @throws Exception 抛出异常
     */
    void dropTable(Connection conn) throws Exception;

}
