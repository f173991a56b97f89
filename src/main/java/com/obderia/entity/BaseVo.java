/*
 * Serializable base for value objects, holding only a fixed serialVersionUID.
 */
package com.obderia.entity;

import java.io.Serializable;

public class BaseVo implements Serializable {
    private static final long serialVersionUID = -2579386368620865598L;

}
