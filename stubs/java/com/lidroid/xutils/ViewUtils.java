/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.ViewUtils (not served by any registry): inject(handler,
 * view) binds by reflection, over the handler's class and its superclasses, every @ViewInject field
 * to view.findViewById(id), every @OnClick method as the click listener and every @OnLongClick
 * method as the long-click listener of the views with the given ids. Ids not found are skipped.
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View found = view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View found = view.findViewById(id);
						if (found != null) {
							final Object target = handler;
							found.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									invoke(method, target, v);
								}
							});
						}
					}
				}
				OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
				if (onLongClick != null) {
					method.setAccessible(true);
					for (int id : onLongClick.value()) {
						View found = view.findViewById(id);
						if (found != null) {
							final Object target = handler;
							found.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									Object result = invoke(method, target, v);
									return result instanceof Boolean && (Boolean) result;
								}
							});
						}
					}
				}
			}
		}
	}

	private static Object invoke(Method method, Object target, View v) {
		try {
			return method.getParameterTypes().length == 0 ? method.invoke(target) : method.invoke(target, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
