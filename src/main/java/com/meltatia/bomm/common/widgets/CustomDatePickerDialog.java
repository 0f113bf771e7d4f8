/*
 * Date picker dialog that rewrites its title from the chosen date: once in the constructor and
 * again on every onDateChanged callback.
 */
package com.meltatia.bomm.common.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * DatePickerDialog whose title shows the date being picked, as "yyyy-M-d", and follows every
 * change of the picker.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	/**
	 * @param monthOfYear 0-based, as DatePicker takes it
	 */
	public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		// Runs after super, so it replaces whatever title the base constructor set.
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The base handling runs first, so the title set next is the one that stays.
		super.onDateChanged(view, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
		// 标题显示为1开始的月份，例如 1990-3-5
		setTitle(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}
}
