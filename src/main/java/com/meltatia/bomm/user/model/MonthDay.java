/*
 * Immutable pair of strings set once in the constructor. Nothing checks or parses them, so "02"
 * and "2" stay different values.
 */
package com.meltatia.bomm.user.model;

/**
 * A month and a day of month, kept as the strings given (the adapter passes "MM" and "dd").
 */
public class MonthDay {
	private String month;
	private String day;

	public MonthDay(String month, String day) {
		this.month = month;
		this.day = day;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

}
