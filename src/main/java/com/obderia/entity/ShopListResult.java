/*
 * One page of enterprises: the entity list plus its page information.
 */
package com.obderia.entity;

import java.util.List;

public class ShopListResult extends BaseVo {

    public List<EnterpriseVo> entities;

    public PageVo page;

}
