/*
 * One meal of a day, typed by a short code and holding its recipes.
 */
package com.valvato.mgf.model;

public class Meal {
	public final static String BREAKFAST = "BR";
	public final static String LUNCH = "LU";
	public final static String SNACK = "SNK";
	public final static String DINNER = "DNR";
	
	public String type = BREAKFAST;
	public Recipe[] recipes;

	public static String[] getTypes() {
		return new String[] { BREAKFAST, LUNCH, SNACK, DINNER};
	}
	
	/**
	 * Any code other than BR, LU or DNR, including SNK, gives SNACK.
	 */
	public String getType() {
		return (type.equals(BREAKFAST))? "BREAKFAST":
			(type.equals(DINNER))? "DINNER":
			(type.equals(LUNCH))? "LUNCH":
			"SNACK";
	}
}
