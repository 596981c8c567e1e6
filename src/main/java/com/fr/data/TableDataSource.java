package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * 数据表的持有者.
 */
public interface TableDataSource extends XMLable {
    /**
     * Key under which a TableDataSource is stored in a calculator.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey(TableDataSource.class.getName());

    /**
     * 得到所有表名的迭代器.
     *
     * @return 所有表名的迭代器
     */
    public Iterator getTableDataNameIterator();

    /**
     * 依据表名得到TableData.
     *
     * @param name 表的名字
     * @return 表的TableData
     */
    public TableData getTableData(String name);

    /**
     * 放一个tableData.
     *
     * @param name 表的名字
     * @param td   表格
     */
    public void putTableData(String name, TableData td);

    /**
     * 数据集重命名.
     *
     * @param oldName 原来的名字
     * @param newName 新的名字
     */
    public boolean renameTableData(String oldName, String newName);

    /**
     * 移除表.
     *
     * @param name 表的名字
     */
    public void removeTableData(String name);

    /**
     * 清除所有表
     */
    public void clearAllTableData();
}
