/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): the method annotation
 * com.lidroid.xutils.view.annotation.event.OnLongClick; ViewUtils.inject makes the method, taking the
 * View and returning whether it consumed the press, the long-click listener of the views with these ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnLongClick {
	int[] value();
}
