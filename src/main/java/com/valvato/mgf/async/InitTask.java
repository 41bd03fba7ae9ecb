/*
 * Starts the app's data layer off the UI thread. It opens the SQLite database, creates the user
 * controller, then loads recipes and grocery lists and creates the content and meal plan
 * controllers. Right after the user controller exists it publishes progress, so the UI thread
 * refreshes the navigation drawer. For a logged-in user whose meal plan list or recipe basket is
 * due, a SyncUserDataTask then starts while loading goes on.
 */
package com.valvato.mgf.async;

import android.os.AsyncTask;

import com.valvato.mgf.MainActivity;
import com.valvato.mgf.R;
import com.valvato.mgf.controller.ContentsController;
import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.controller.MealPlansController;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.RecipeBasketFragment;
import com.valvato.mgf.fragment.mealplan.WeeklyMealPlansListFragment;
import com.valvato.mgf.util.MgfUtil;

import ph.valvato.droidext.controller.DatabaseController;

public class InitTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Used both as the index into the progress values and as the value published, so
	 * publishProgress(0) gives values {0} and values[0] == 0 passes the check.
	 */
	private static final int PROGRESS_USER_INITIALIZED = 0;

	private MainActivity mMainActivity;
	
	public InitTask(MainActivity mainActivity) {
		super();
		mMainActivity = mainActivity;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Update navigation drawer
		if(values[PROGRESS_USER_INITIALIZED] == PROGRESS_USER_INITIALIZED) {
			mMainActivity.updateNavigationDrawer();
			
			// Check if user was previously logged in
			UserController userController = UserController.getInstance();
			// Starts false and is ORed with each shouldSync result below. The plain |= calls both
			// checks, and the flag ends true if either is due.
			boolean greaterThanASyncInterval = false;
			
			// Check if Meal Plans List should be syncronized
			greaterThanASyncInterval |= MgfUtil.shouldSync(mMainActivity, WeeklyMealPlansListFragment.TAG);
			
			// Check if Recipe Basket should be syncronized
			greaterThanASyncInterval |= MgfUtil.shouldSync(mMainActivity, RecipeBasketFragment.TAG);
			
			// If user is logged in and a sync is due
			if(userController.isUserLoggedIn() && greaterThanASyncInterval) {
				new SyncUserDataTask().execute();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Initialize SQLite database
		DatabaseController.init(mMainActivity, 
				mMainActivity.getResources().getString(R.string.database_name), 
				mMainActivity.getResources().getInteger(R.integer.database_version));
		
		// Initialize User Controller
		UserController userController = UserController.getInstance();
		publishProgress(PROGRESS_USER_INITIALIZED);
		
		// Initialize all controllers
		RecipesController recipesController = RecipesController.getInstance();
		recipesController.getAllRecipes(mMainActivity.getAssets());
		recipesController.getFakeRecipes();
		
		GroceriesController groceriesController = GroceriesController.getInstance();
		groceriesController.getGroceryLists(userController.getFoodieId());
		
		ContentsController.getInstance();
		MealPlansController.getInstance();
		
		return null;
	}

}
