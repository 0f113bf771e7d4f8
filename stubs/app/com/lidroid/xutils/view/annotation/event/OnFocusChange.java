// Stand-in for xUtils 2's @OnFocusChange: written for this app; read by ViewUtils.inject.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Focus changes of the views with these ids call the method (View, boolean).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnFocusChange {
	/**
	 * xUtils's version also has parentId.
	 */
	int[] value();
}
