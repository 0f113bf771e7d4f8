// Stand-in for xUtils 2's @OnItemClick: written for this app; read by ViewUtils.inject.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Item clicks on the AdapterViews with these ids call the method (AdapterView, View, int, long).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/**
	 * xUtils's version also has parentId.
	 */
	int[] value();
}
