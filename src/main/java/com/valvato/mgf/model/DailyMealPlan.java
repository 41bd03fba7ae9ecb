/*
 * Holds one day's meals under a short day code and turns that code into a full upper-case day name
 * for display.
 */
package com.valvato.mgf.model;

import java.io.Serializable;

public class DailyMealPlan implements Serializable {
	public final static String MONDAY = "M";
	public final static String TUESDAY = "T";
	public final static String WEDNESDAY = "W";
	public final static String THURSDAY = "TH";
	public final static String FRIDAY = "F";
	public final static String SATURDAY = "S";
	public final static String SUNDAY = "SU";
	
	private static final long serialVersionUID = -4824924847626146084L;
	
	public String day = MONDAY;
	public Meal[] meals;

	/**
	 * Builds a new array on each call, in order from Monday to Sunday, so callers may change it.
	 */
	public static String[] getDays() {
		return new String[] { MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};
	}
	
	/**
	 * Codes are matched exactly, so "T" gives TUESDAY and "TH" gives THURSDAY. Any code not
	 * listed, including "S", gives SATURDAY.
	 */
	public String getDay() {
		return (day.equals(SUNDAY))? "SUNDAY":
			(day.equals(MONDAY))? "MONDAY":
			(day.equals(TUESDAY))? "TUESDAY":
			(day.equals(WEDNESDAY))? "WEDNESDAY":
			(day.equals(THURSDAY))? "THURSDAY":
			(day.equals(FRIDAY))? "FRIDAY":
			"SATURDAY";
	}
}
