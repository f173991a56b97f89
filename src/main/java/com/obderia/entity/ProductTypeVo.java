/*
 * Product category with a public id and a name exposed only through its getter.
 */
package com.obderia.entity;

/**
 * 产品分类。
 */
public class ProductTypeVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    /** 分类id */
    public String id;

    /** 分类名称 */
    private String name;

    public String getName() {
        return name;
    }
}
