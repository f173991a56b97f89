/*
 * One page of product categories: the category list plus its page information.
 */
package com.obderia.entity;

import java.util.List;

public class ProductTypeListResult extends BaseVo {

    public List<ProductTypeVo> entities;

    public PageVo page;
}
