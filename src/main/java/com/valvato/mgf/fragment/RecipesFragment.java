/*
 * Hosts the recipe browser: a tabbed pager with one grid list per recipe category, plus a search
 * field that can be shown or hidden and suggests recipe names. When the view is created, a
 * background task loads all recipes from the app's assets and hands them to the search field as
 * suggestions. The pager adapter is rebuilt with the child fragment manager on each resume.
 * Submitting the field opens a search screen and choosing a suggestion opens that recipe; the
 * search bar is hidden and cleared after a search and on every back stack change.
 */
package com.valvato.mgf.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.fragment.recipe.RecipeGridListFragment;
import com.valvato.mgf.fragment.recipe.RecipeSearchFragment;
import com.valvato.mgf.model.Recipe;

import java.util.Locale;

import ph.valvato.droidext.util.UiUtil;

public class RecipesFragment extends BaseFragment implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener
{
    public static final String TAG = "My Great Food";

    private ViewPager mViewPager;
    private AutoCompleteTextView mSearchField;
    private LinearLayout mSearchContainer;

    @Override
    public void onBackStackChanged()
    {
        // Only an empty back stack, the top level, restores this screen's title.
        if (fragmentManager.getBackStackEntryCount() == 0)
        {
            activity.setActionBarTitle(TAG);
        }
        // Runs on every back stack change, so the search bar is closed and empty whenever the user
        // moves between screens.
        mSearchContainer.setVisibility(View.GONE);
        mSearchField.setText("");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance skips onCreate when the activity is recreated, but onCreateView and
        // onResume still run, so the views and pager adapter are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recipe_list, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_recipes, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.recipes_pager);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) v.findViewById(R.id.recipes_pager_tab_strip);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.red));
        pagerTabStrip.setBackgroundColor(getResources().getColor(R.color.white_dark));
        pagerTabStrip.setNonPrimaryAlpha(0.25f);
        pagerTabStrip.setTextColor(getResources().getColor(R.color.gray));
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        mSearchContainer = (LinearLayout) v.findViewById(R.id.recipes_pager_search_container);
        mSearchContainer.setVisibility(View.GONE);

        mSearchField = (AutoCompleteTextView) v.findViewById(R.id.recipes_pager_search_field);
        mSearchField.setOnEditorActionListener(this);

        // Each view creation starts a fresh load, and the field has no suggestions until
        // onPostExecute attaches them.
        new RetrieveRecipesTask().execute();

        return v;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
    {
        // A null event counts both as a key-down and as Enter, so any editor action without an
        // event searches. With an event, only the key-down of Enter or of the search action
        // searches, so Enter down then up runs a single search.
        boolean notKeyUp = event == null || event.getAction() == KeyEvent.ACTION_DOWN;
        boolean isSearchButtonClicked = actionId == EditorInfo.IME_ACTION_SEARCH;
        boolean isEnterButtonClicked =  event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        if (notKeyUp && (isSearchButtonClicked || isEnterButtonClicked))
        {
            search(mSearchField.getText().toString());
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        Recipe recipe = (Recipe) parent.getItemAtPosition(position);
        showRecipeDetailScreen(recipe);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_recipe_list_search)
        {
            // The same menu item toggles the bar; hiding it also sets the window's soft input mode
            // to hidden and dismisses the keyboard for the field.
            if (mSearchContainer.getVisibility() == View.GONE)
            {
                mSearchContainer.setVisibility(View.VISIBLE);
                mSearchField.requestFocus();
            }
            else
            {
                mSearchContainer.setVisibility(View.GONE);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                UiUtil.hideKeyboard(activity, mSearchField);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new adapter on each resume builds a new set of category fragments under the child
        // fragment manager.
        RecipeSectionsPageAdapter recipeSectionsPageAdapter = new RecipeSectionsPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(recipeSectionsPageAdapter);
    }

    private void search(String query)
    {
        Bundle args = new Bundle();
        args.putString(RecipeSearchFragment.RECIPE_SEARCH_QUERY_KEY, query);

        RecipeSearchFragment fragment = new RecipeSearchFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment, "Recipe Search");
        UiUtil.hideKeyboard(activity);

        mSearchContainer.setVisibility(View.GONE);
        mSearchField.setText("");
    }

    /**
     * Builds one grid list fragment per category up front and hands them to the pager by index.
     */
    private class RecipeSectionsPageAdapter extends FragmentStatePagerAdapter
    {
        private RecipeGridListFragment[] mRecipeGridLists;

        public RecipeSectionsPageAdapter(final FragmentManager fm)
        {
            super(fm);
            // The array is sized from getCount, so it is empty when the fragment is not attached.
            mRecipeGridLists = new RecipeGridListFragment[getCount()];

            for (int i = 0; i < getCount(); i++)
            {
                Bundle args = new Bundle();
                // Each page learns its category by index; the third category, for example, gets
                // RECIPE_TYPE 2.
                args.putInt("RECIPE_TYPE", i);

                RecipeGridListFragment fragment = new RecipeGridListFragment();
                fragment.setArguments(args);
                mRecipeGridLists[i] = fragment;
            }
        }

        @Override
        public int getCount()
        {
            // The page count follows the recipe_categories array, and is zero while detached
            // because getResources needs an attached fragment.
            return isAdded() ? getResources().getStringArray(R.array.recipe_categories).length : 0;
        }

        @Override
        public Fragment getItem(final int i)
        {
            return mRecipeGridLists[i];
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles come from recipe_categories_no_postfix at the same index and are upper-cased
            // in the default locale.
            return getResources().getStringArray(R.array.recipe_categories_no_postfix)[position].toUpperCase(Locale.getDefault());
        }
    }

    private class RetrieveRecipesTask extends AsyncTask<Void, Void, Recipe[]>
    {
        @Override
        protected Recipe[] doInBackground(final Void... params)
        {
            RecipesController recipesController = RecipesController.getInstance();
            return recipesController.getAllRecipes(activity.getAssets());
        }

        @Override
        protected void onPostExecute(final Recipe[] result)
        {
            super.onPostExecute(result);

            // ArrayAdapter shows each Recipe through its toString in the named text view and
            // matches typed text against that same string.
            ArrayAdapter<Recipe> adapter = new ArrayAdapter<>(activity, R.layout.adapter_standard_list_item, R.id.adapter_standard_list_item_name, result);
            mSearchField.setAdapter(adapter);
            // Choosing a suggestion goes to onItemClick, where getItemAtPosition returns the
            // Recipe from the filtered list.
            mSearchField.setOnItemClickListener(RecipesFragment.this);
        }
    }
}
