/*
 * Shows the logged-in user's recipe basket as a grid sorted by name. The recipes are loaded off
 * the UI thread by an inner task, which also drives the progress bar, the no-data text and the
 * sync menu item. A load starts when the view is created, again after a configuration change
 * rebuilds the layout inside the existing root, and when the sync action is tapped while a network
 * is available; only the sync tap forces a refresh. The fragment's fields hold the current views,
 * the task and the sync item, and the task's UI-thread callbacks read and write them directly, so
 * initViews must run before any task starts.
 */
package com.valvato.mgf.fragment;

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
import com.valvato.mgf.async.ShortAsyncTask;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.util.MgfUtil;

import java.util.Arrays;
import java.util.Comparator;

public class RecipeBasketFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    public static final String TAG = "Recipe Basket";

    private GridView mRecipesGridView;
    private ProgressBar mProgressBar;
    private LinearLayout mProgressContainer;
    private TextView mProgressText;
    /**
     * Most recent load task, kept so that a second load is not started while this one is still
     * running.
     */
    private RetrieveRecipesBasketTask mRecipeRetrieveTask;
    /**
     * Stays null until the first sync tap, and enableSyncMenu skips it while it is null.
     */
    private MenuItem mSyncActionBarMenu;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the sync action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean syncButtonIsClicked = item.getItemId() == R.id.action_sync;
        boolean networkIsUnavailable = !MgfUtil.isNetworkAvailable(activity);

        // With no network the tap only shows a prompt: the item keeps its normal look and no load
        // starts.
        if (syncButtonIsClicked && networkIsUnavailable)
        {
            showNetworkUnavailablePrompt();
        }
        else if (syncButtonIsClicked)
        {
            mSyncActionBarMenu = item;
            // Replacing the icon with a spinner and disabling the item blocks repeat taps until
            // onPostExecute or onCancelled calls enableSyncMenu.
            mSyncActionBarMenu.setActionView(R.layout.view_indeterminate_progress);
            mSyncActionBarMenu.setEnabled(false);
            // Passing true both starts the timer in onPreExecute and forces a refresh in
            // doInBackground.
            startRecipeRetrieveTask(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.sync, menu);
        // Any search item already in the menu is hidden on this screen; findItem returns null when
        // none is present, hence the check.
        MenuItem search = menu.findItem(R.id.action_recipe_list_search);
        if (search != null)
        {
            search.setVisible(false);
        }
    }

    @Override
    public void onBackStackChanged()
    {
        // The title is reset only when the back stack is back down to a single entry.
        if (fragmentManager.getBackStackEntryCount() == 1)
        {
            activity.setActionBarTitle(TAG);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ViewGroup root = (ViewGroup) getView();
        if (root != null)
        {
            // Clearing the old children first means that inflating with root as parent attaches
            // one fresh layout instead of stacking a second copy on the old one.
            root.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.fragment_recipe_basket_list, root);
        initViews(v);
        // Passing false keeps the cached basket unless MgfUtil.shouldSync asks for a refresh.
        startRecipeRetrieveTask(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_recipe_basket_list, container, false);

        activity.setActionBarTitle(TAG);
        initViews(v);
        startRecipeRetrieveTask(false);
        return v;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        Recipe recipe = (Recipe) parent.getItemAtPosition(position);
        showRecipeDetailScreen(recipe);
    }

    private void initViews(final View v)
    {
        mRecipesGridView = (GridView) v.findViewById(R.id.recipe_grid);
        // The grid stays hidden and the spinner visible until a task callback swaps them.
        mRecipesGridView.setVisibility(View.GONE);

        mProgressContainer = (LinearLayout) v.findViewById(R.id.recipe_list_progress_container);

        mProgressBar = (ProgressBar) v.findViewById(R.id.recipe_list_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mProgressText = (TextView) v.findViewById(R.id.recipe_list_progress_text);
    }

    private void
    startRecipeRetrieveTask(final boolean forceSync)
    {
        // AsyncTask instances run only once, so each load needs a new one. A new task is made when
        // none exists or when the last one is not RUNNING; while one runs the call does nothing,
        // even if forceSync differs.
        boolean recipeRetrieveTaskIsNotRunning =
                mRecipeRetrieveTask != null && mRecipeRetrieveTask.getStatus() != AsyncTask.Status.RUNNING;
        
        if ((mRecipeRetrieveTask == null) || recipeRetrieveTaskIsNotRunning)
        {
            mRecipeRetrieveTask = new RetrieveRecipesBasketTask(forceSync);
            mRecipeRetrieveTask.execute();
        }
    }

    /**
     * Loads and sorts the basket in the background and updates the views on the UI thread, acting
     * as its own comparator for the sort.
     */
    private class RetrieveRecipesBasketTask extends ShortAsyncTask<Void, Void, Recipe[]>
            implements Comparator<Recipe>
    {
        private boolean mForceSync;

        public RetrieveRecipesBasketTask(final boolean forceSync)
        {
            mForceSync = forceSync;
        }

        @Override
        public int compare(final Recipe recipe1, final Recipe recipe2)
        {
            // String.compareTo is case-sensitive, so "Zucchini" sorts before "apple", because 'Z'
            // (90) is lower than 'a' (97).
            return recipe1.name.compareTo(recipe2.name);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            // Restores the sync item so the user can try again after a cancelled load.
            enableSyncMenu();

            // Show no data prompt
            mProgressBar.setVisibility(View.GONE);
            mRecipesGridView.setVisibility(View.VISIBLE);

            // The no-data text appears only when an adapter from an earlier load is present and
            // holds zero items; with no adapter yet, only the grid is shown.
            boolean listHasNoContentYet = mRecipesGridView.getAdapter() != null && mRecipesGridView.getAdapter().getCount() == 0;
            if (listHasNoContentYet)
            {
                // showNoRecipeBasketText calls getResources, which needs the fragment to be
                // attached.
                if (isAdded())
                {
                    showNoRecipeBasketText();
                }
            }
        }

        private void showNoRecipeBasketText()
        {
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(getResources().getString(R.string.recipe_list_no_data));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.GONE);
            mRecipesGridView.setVisibility(View.GONE);

            // The timer is started only for a sync the user asked for, not for automatic loads.
            if (mForceSync)
            {
                startTimer();
            }
        }

        @Override
        protected Recipe[] doInBackground(final Void... params)
        {
            RecipesController recipesController = RecipesController.getInstance();
            UserController userController = UserController.getInstance();

            Recipe[] recipes;
            if (userController.isUserLoggedIn())
            {
                // Refreshes when the user forced it or when MgfUtil.shouldSync returns true for
                // this screen's TAG.
                boolean forceRefresh = mForceSync || MgfUtil.shouldSync(activity, TAG);
                recipes = recipesController.getRecipeBasket(
                        userController.getFoodieId(), forceRefresh);
                // Sorts in place here on the background thread, so the UI thread gets an ordered
                // array.
                Arrays.sort(recipes, this);
            }
            else
            {
                // A logged-out user gets an empty array, which leads onPostExecute to show an
                // empty grid with the no-data text.
                recipes = new Recipe[0];
            }
            return recipes;
        }

        @Override
        protected void onPostExecute(final Recipe[] result)
        {
            super.onPostExecute(result);

            // A new adapter on each run replaces whatever the grid showed before.
            RecipeGridListAdapter adapter = new RecipeGridListAdapter(getActivity(), result);
            mRecipesGridView.setOnItemClickListener(RecipeBasketFragment.this);
            mRecipesGridView.setAdapter(adapter);
            mRecipesGridView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressContainer.setClickable(false);

            // The isAdded check comes first because showing the text reads resources.
            if (isAdded() && result.length == 0)
            {
                showNoRecipeBasketText();
            }
            enableSyncMenu();
        }

        private void enableSyncMenu()
        {
            if (mSyncActionBarMenu != null)
            {
                mSyncActionBarMenu.setActionView(null);
                mSyncActionBarMenu.setEnabled(true);
            }
        }
    }
}
