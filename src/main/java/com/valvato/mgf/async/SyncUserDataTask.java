/*
 * For a logged-in user, syncs the meal plans for the user's foodie id and then the recipes,
 * calling save on each controller right after its sync. With no user logged in it does nothing and
 * returns null.
 */
package com.valvato.mgf.async;

import android.os.AsyncTask;

import com.valvato.mgf.controller.MealPlansController;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.controller.UserController;

public class SyncUserDataTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		UserController userController = UserController.getInstance();
		if(userController.isUserLoggedIn()) {
			// Fetch Meal Plans
			MealPlansController mealPlanController = MealPlansController.getInstance();
			mealPlanController.sync(userController.getFoodieId());
			mealPlanController.save();
			
			// Fetch Recipes
			RecipesController recipesController = RecipesController.getInstance();
			recipesController.sync();
			recipesController.save();
		}
		
		return null;
	}

}
