/*
 * Paging data for a list: one-based page number, page size and total item count.
 */
package com.obderia.entity;

/**
 * 分页信息。
 */
public class PageVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    /** 当前页（从1开始） */
    public int pageNo;

    /** 每页条数 */
    public int pageSize;

    /** 总条数 */
    public int totalCount;
}
