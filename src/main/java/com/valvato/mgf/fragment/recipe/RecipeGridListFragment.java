/*
 * Loads the recipes of one category on a background task, sorts them by name, shows them in a
 * grid, and opens the detail screen when one is tapped. The category value comes from the
 * "RECIPE_TYPE" argument and is passed with the category id array from resources to
 * RecipesController. initViews binds the views and shows the progress bar, and the task hides it
 * and fills the grid when done. Both onCreateView and onConfigurationChanged run initViews and
 * then startRecipeRetrieveTask.
 */
package com.valvato.mgf.fragment.recipe;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.RecipeGridListAdapter;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.Recipe;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Fragment that is displayed when user opens the Recipe Categories menu and
 * selects a category. Displays recipes based on category id.
 */
public class RecipeGridListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "RecipeGridListFragment";
	
	private GridView mGridView;

	private LinearLayout mProgressContainer;
	private ProgressBar mProgressBar;
	
	private RetrieveRecipesByCategoryTask mRecipeRetrieveTask;
	private int mRecipeType = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup container = (ViewGroup) getView();
		if (container != null) {
			container.removeAllViews();
		}

		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_recipe_list,
				container);
		initViews(view);

		startRecipeRetrieveTask();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 when the argument is absent.
		mRecipeType = getArguments().getInt("RECIPE_TYPE");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipe_list, container,
				false);
		initViews(view);
		startRecipeRetrieveTask();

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
	}
	
	private void startRecipeRetrieveTask() {
		// An AsyncTask instance can execute only once, so a finished or never-started task is
		// replaced by a new one, while a running task is left alone so no second request starts.
		boolean isTaskStopped = (mRecipeRetrieveTask != null &&
				mRecipeRetrieveTask.getStatus() != AsyncTask.Status.RUNNING);
		if (mRecipeRetrieveTask == null || isTaskStopped) {
  			mRecipeRetrieveTask = new RetrieveRecipesByCategoryTask();
  			mRecipeRetrieveTask.execute();
  		}
	}
	
	private class RetrieveRecipesByCategoryTask extends AsyncTask<Void, Void, Recipe[]> implements Comparator<Recipe>{

		@Override
		public int compare(Recipe lhs, Recipe rhs) {
			return lhs.name.compareTo(rhs.name);
		}
		
		@Override
		protected Recipe[] doInBackground(Void... params) {
			String[] categoryIds = activity.getResources().getStringArray(R.array.recipe_categories);
			Recipe[] recipes = RecipesController.getInstance().getRecipesByCategory(categoryIds, mRecipeType);
			Arrays.sort(recipes, this);
			return recipes;
		}
		
		@Override
		protected void onPostExecute(Recipe[] result) {
			super.onPostExecute(result);
			// The click listener is attached only once the adapter exists; the progress bar is
			// then hidden and the progress container is made non-clickable.
			RecipeGridListAdapter adapter = new RecipeGridListAdapter(getActivity(), result); 
            		
            mGridView.setOnItemClickListener(RecipeGridListFragment.this);
            mGridView.setAdapter(adapter);
            mGridView.setVisibility(View.VISIBLE);
            
            mProgressBar.setVisibility(View.GONE);
            mProgressContainer.setClickable(false);
		}
	}
}
