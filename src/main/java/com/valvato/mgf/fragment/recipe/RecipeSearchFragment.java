/*
 * Runs a keyword search from the "QUERY" argument on a background task and shows the matching
 * recipes in a grid, or a no-result message when none match. initViews binds the views, sets the
 * searching text and shows the progress bar; RecipeSearchTask replaces that state in
 * onPostExecute. Tapping a recipe opens its detail screen, the search action is hidden while this
 * screen shows, and the action bar title carries the query.
 */
package com.valvato.mgf.fragment.recipe;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.RecipeGridListAdapter;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.Recipe;

/**
 * Fragment that is displayed when user searches a recipe from the Action Bar.
 * Displays recipes based on the entered search keyword.
 */
public class RecipeSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "Recipe Search";
	public static final String RECIPE_SEARCH_QUERY_KEY = "QUERY";
	
	private GridView mGridView;

	private LinearLayout mProgressContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	
	private RecipeSearchTask mRecipeSearchTask;
	private String mSearchQuery;

	@Override
	public void onBackStackChanged() {
		// The title "Recipe Search: <query>" is set only when the back stack holds exactly two
		// entries.
		if (fragmentManager.getBackStackEntryCount() == 2) {
			activity.setActionBarTitle("Recipe Search: "+mSearchQuery);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup container = (ViewGroup) getView();
		container.removeAllViews();

		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_recipe_list,
				container);
		initViews(view);
		
		mRecipeSearchTask = null;
		startRecipeSearchTask();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mSearchQuery = getArguments().getString(RECIPE_SEARCH_QUERY_KEY);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Looks up the search item only when the menu has items, then hides it because this screen
		// already shows search results.
		if (menu.size() > 0) {
			MenuItem menuItem = menu.findItem(R.id.action_recipe_list_search);
			menuItem.setVisible(false);
		}
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipe_list, container,
				false);
		initViews(view);
		startRecipeSearchTask();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View childView, int position,
			long id) {
		Recipe recipe = (Recipe) parent.getItemAtPosition(position);
		showRecipeDetailScreen(recipe);
	}
	
	private void initViews(View view) {
		mGridView = ((GridView) view.findViewById(R.id.recipe_grid));
		mGridView.setVisibility(View.GONE);
		
		mProgressContainer = ((LinearLayout) view.findViewById(R.id.recipe_list_progress_container));
		
		mProgressBar = ((ProgressBar) view.findViewById(R.id.recipe_list_progress_bar));
		mProgressBar.setVisibility(View.VISIBLE);

		mProgressText = ((TextView) view.findViewById(R.id.recipe_list_progress_text));
		// The progress text starts as the searching message; onPostExecute either hides it or
		// replaces it with the no-result message.
		mProgressText.setText(activity.getResources().getString(R.string.recipe_search_progress_text));
	}

	private void startRecipeSearchTask() {
  		// An AsyncTask instance can execute only once, so a finished or never-started task is
  		// replaced, while a running one is left to finish.
  		boolean isTaskStopped = (mRecipeSearchTask != null
  				&& mRecipeSearchTask.getStatus() != AsyncTask.Status.RUNNING);
  		if (mRecipeSearchTask == null || isTaskStopped) {
  			mRecipeSearchTask = new RecipeSearchTask();
  			mRecipeSearchTask.execute();
  		}
  	}
	
	private class RecipeSearchTask extends AsyncTask<String, Void, Recipe[]> {
		
		@Override
		protected Recipe[] doInBackground(String... params) {
	        	// The varargs are unused; the query comes from the field set in onCreate.
	        	return RecipesController.getInstance().getRecipesBySearch(mSearchQuery);
	    }
		

		@Override
		protected void onPostExecute(Recipe[] result) {
			super.onPostExecute(result);
			
			mProgressBar.setVisibility(View.GONE);
			// With no results and the fragment still attached, the grid stays hidden and the
			// progress text becomes the no-result message; otherwise, including an empty result
			// after detaching, the grid gets an adapter and the text is hidden.
			if (result.length == 0 && isAdded()) {
				mProgressText.setText(activity.getResources().getString(R.string.recipe_search_no_result));
			} else {
				RecipeGridListAdapter adapter = new RecipeGridListAdapter(getActivity(), result);
				
				mGridView.setOnItemClickListener(RecipeSearchFragment.this);
				mGridView.setAdapter(adapter);
				mGridView.setVisibility(View.VISIBLE);
				
				mProgressText.setVisibility(View.GONE);
				mProgressContainer.setClickable(false);
			}
		}
	}
}
