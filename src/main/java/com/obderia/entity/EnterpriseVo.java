/*
 * Value object carrying a merchant's id and name as public fields.
 */
package com.obderia.entity;

/**
 * 商家。
 */
public class EnterpriseVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    /** 商家id */
    public String id;

    /** 商家名称 */
    public String name;
}
