/*
 * Builds and drives the side navigation list. onCreateView binds an adapter to mMenuItems.
 * setLoginControlsVisibility later rebuilds that list together with mScreens, a parallel list of
 * screen values, so a tap at position p sends the screen value at p to the hosting activity. The
 * activity must call setUp after the view exists. setUp wires the DrawerLayout and creates the
 * toggle, which onConfigurationChanged and onOptionsItemSelected use with no null check.
 */
package com.valvato.mgf.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvato.mgf.MainActivity;
import com.valvato.mgf.R;
import com.valvato.mgf.adapter.NavigationDrawerMenuListAdapter;
import com.valvato.mgf.adapter.NavigationDrawerMenuListAdapter.NavigationDrawerMenuItem;
import com.valvato.mgf.controller.UserController;

import java.util.ArrayList;

/**
 * The navigation drawer: one row for each section, then the login controls that fit the user's
 * state. A row closes the drawer and reports its MainActivity.SCREEN_* value.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view, found in setUp; closeDrawer needs it to know which drawer to close.
     */
    private View mFragmentContainerView;

    /**
     * The list handed to the adapter in onCreateView; setLoginControlsVisibility refills it and
     * then notifies the adapter.
     */
    private ArrayList<NavigationDrawerMenuItem> mMenuItems = new ArrayList<>();
    /**
     * The SCREEN_* value of each row, in the order of mMenuItems.
     */
    private ArrayList<Integer> mScreens = new ArrayList<>();
    private NavigationDrawerMenuListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException when the fragment attaches.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // setLoginControlsVisibility calls notifyDataSetChanged on mAdapter with no null check, so
        // it may only run after this view has been created.
        mAdapter = new NavigationDrawerMenuListAdapter(getActivity(), inflater, mMenuItems);
        drawerListView.setAdapter(mAdapter);
        drawerListView.setOnItemClickListener(this);
        // The rows are filled by setLoginControlsVisibility once InitTask has the user.
        return drawerListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mDrawerLayout stays null until setUp runs, so a tap before then switches the screen
        // without closing anything.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // The position indexes the rows, and mScreens turns it into a SCREEN_* value. For example,
        // position 6 gives SCREEN_LOGOUT for a logged-in user but SCREEN_LOGIN for a logged-out
        // one.
        mCallbacks.onNavigationDrawerItemSelected(mScreens.get(position));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mDrawerToggle is created in setUp, which must have run before any configuration change
        // reaches this fragment.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the back stack is empty the drawer indicator opens and closes the drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * Shows the six sections, then Login and Register for a logged-out user or Logout for a
     * logged-in one.
     */
    public void setLoginControlsVisibility() {
        // Both lists are cleared and refilled together, so each index in mScreens matches the row
        // at the same index in mMenuItems. Calling this again after a login or logout replaces the
        // rows rather than adding to them.
        mMenuItems.clear();
        mScreens.clear();
        addRow(MainActivity.SCREEN_GROCERY_LIST, R.drawable.springboard_grocery, R.string.menu_grocery_lists);
        addRow(MainActivity.SCREEN_MEAL_PLANS, R.drawable.springboard_meal_plans, R.string.menu_meal_plans);
        addRow(MainActivity.SCREEN_RECIPES, R.drawable.springboard_recipes, R.string.menu_recipes);
        addRow(MainActivity.SCREEN_RECIPE_BASKET, R.drawable.springboard_recipe_basket, R.string.menu_recipe_basket);
        addRow(MainActivity.SCREEN_VIDEOS, R.drawable.springboard_videos, R.string.menu_videos);
        addRow(MainActivity.SCREEN_ARTICLES, R.drawable.springboard_articles, R.string.menu_updates);
        // The user's state is read at call time, so this method must run again whenever that state
        // changes for the last rows to follow it.
        if (UserController.getInstance().isUserLoggedIn()) {
            addRow(MainActivity.SCREEN_LOGOUT, R.drawable.ic_launcher, R.string.menu_logout);
        } else {
            addRow(MainActivity.SCREEN_LOGIN, R.drawable.ic_launcher, R.string.menu_login);
            addRow(MainActivity.SCREEN_REGISTRATION, R.drawable.ic_launcher, R.string.menu_register);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId is the id of this drawer's view in the activity layout; that view is the one
        // closeDrawer acts on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The host must be an ActionBarActivity with a support action bar. Home-as-up shows the
        // indicator that the toggle draws.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens for the drawer opening and closing so it can update the indicator to
        // match.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to a later turn of the main thread, so it runs after the current
        // setup steps have finished.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    private void addRow(int screen, int iconId, int textId) {
        // The screen value is added with its row each time, keeping both lists the same length.
        // getString needs the fragment to be attached.
        mScreens.add(screen);
        mMenuItems.add(new NavigationDrawerMenuItem(iconId, getString(textId)));
    }
}
