/*
 * Named weekly plan made of daily meal plans. getDays lists the distinct full day names it covers.
 */
package com.valvato.mgf.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WeeklyMealPlan implements Serializable {
	private static final long serialVersionUID = 5844196929035495058L;
	
	public String id = "";
	public String name =  "";
	public String description = "";
	public DailyMealPlan[] dailyMealPlans;
	
	/**
	 * Keeps the order in which days are first seen and drops repeats by scanning the list built so
	 * far. For example, codes M, W, M give MONDAY, WEDNESDAY. dailyMealPlans must be non-null.
	 */
	public String[] getDays() {
		ArrayList<String> days = new ArrayList<String>();
		for (int i=0; i<dailyMealPlans.length; i++) {
			DailyMealPlan dailyMealPlan = dailyMealPlans[i];
			boolean notYetAdded = true;
			for (int j=0; j<days.size(); j++) {
				if (days.get(j).equals(dailyMealPlan.getDay()))
					notYetAdded = false;
			}
			if (notYetAdded)
				days.add(dailyMealPlan.getDay());
		}
		
		String[] daysString = new String[days.size()];
		for (int i=0; i<days.size(); i++) {
			daysString[i] = days.get(i);
		}
		
		return daysString;
	}
}
