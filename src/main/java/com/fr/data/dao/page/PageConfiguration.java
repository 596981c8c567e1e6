package com.fr.data.dao.page;

/**
 * Which page of a result to read, and how many rows a page holds.
 */
public class PageConfiguration {

    private int currentPageIndex;
    private int pageSize;

    /**
     * Neither value is checked; a negative index or a zero page size is kept as given.
     */
    public PageConfiguration(int currentPageIndex, int pageSize) {
        this.currentPageIndex = currentPageIndex;
        this.pageSize = pageSize;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
