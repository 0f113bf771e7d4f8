// Stand-in for xUtils 2's ViewUtils: a small working replacement written for this app; only the
// members the app calls. Reflection-based view and listener injection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills an activity's @ViewInject fields from its content view and binds its methods marked
 * with @OnClick, @OnItemClick, @OnItemLongClick or @OnFocusChange to the views' listeners.
 */
public class ViewUtils {

	/**
	 * Injects the activity's own class (no superclass of the app's injected activities has
	 * annotations). Ids with no view in the content view are skipped.
	 */
	public static void inject(Activity activity) {
		// No layout is set here, unlike xUtils, whose inject sets the content view from a
		// @ContentView on the class; the activity must call setContentView before inject, or every
		// lookup finds nothing.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject != null) {
				View view = activity.findViewById(viewInject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(activity, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		for (Method method : activity.getClass().getDeclaredMethods()) {
			bindEvents(activity, method);
		}
	}

	/** Sets the listeners the method's event annotations ask for. */
	private static void bindEvents(Activity activity, final Method method) {
		final Object target = activity;
		OnClick onClick = method.getAnnotation(OnClick.class);
		if (onClick != null) {
			for (int id : onClick.value()) {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, target, v);
						}
					});
				}
			}
		}
		OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
		if (onItemClick != null) {
			for (int id : onItemClick.value()) {
				AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
				if (view != null) {
					view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(method, target, parent, v, position, id);
						}
					});
				}
			}
		}
		OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
		if (onItemLongClick != null) {
			for (int id : onItemLongClick.value()) {
				AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
				if (view != null) {
					view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
							return (Boolean) invoke(method, target, parent, v, position, id);
						}
					});
				}
			}
		}
		OnFocusChange onFocusChange = method.getAnnotation(OnFocusChange.class);
		if (onFocusChange != null) {
			for (int id : onFocusChange.value()) {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							invoke(method, target, v, hasFocus);
						}
					});
				}
			}
		}
	}

	/** Calls the method; what it throws is rethrown unchanged (checked exceptions wrapped). */
	private static Object invoke(Method method, Object target, Object... args) {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
