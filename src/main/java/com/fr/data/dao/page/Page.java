/*
 * Holds one page of query results together with the total record count, the derived page count and
 * the requested page index taken from a PageConfiguration.
 */
package com.fr.data.dao.page;

import java.util.List;

public class Page<T> {

    private List<T> pageResult;
    private int total; //总记录数
    private int pageCount;  //总页数
    private int currentPageIndex;

    public Page(PageConfiguration pageConfiguration, List<T> pageResult, int total) {
        this.total = total;
        // With total 25 and page size 10, pageCount is 2 + 1 = 3; with total 0 it is 0; a page
        // size of 0 fails with ArithmeticException.
        int pageSize = pageConfiguration.getPageSize();
        // 不满一页的剩余记录也算一页
        this.pageCount = total / pageSize + (total % pageSize > 0 ? 1 : 0);
        this.currentPageIndex = pageConfiguration.getCurrentPageIndex();
        this.pageResult = pageResult;
    }

    public List<T> getPageResult() {
        return pageResult;
    }

    public int getTotal() {
        return total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }
}
