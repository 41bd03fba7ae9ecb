/*
 * Hosts the app's single fragment container and its navigation drawer, and turns drawer
 * selections, logout confirmations and back presses into fragment transactions. onCreate starts an
 * InitTask, brings up Crashlytics and InMobi, wires the drawer and places SpringboardFragment at
 * the root of the container. onResume starts a new InitTask whenever the previous one is not
 * running. Screen changes go through showFragment, which sets the fragment's tag, back-stack name
 * and action bar title from one string and reports the screen to InMobi and Google Analytics.
 * onBackStackChanged shows an up arrow in place of the drawer indicator whenever the back stack is
 * non-empty.
 */
package com.valvato.mgf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.valvato.mgf.async.InitTask;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.ContentsFragment;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.fragment.LoginFragment;
import com.valvato.mgf.fragment.NavigationDrawerFragment;
import com.valvato.mgf.fragment.RecipeBasketFragment;
import com.valvato.mgf.fragment.RecipesFragment;
import com.valvato.mgf.fragment.RegistrationFragment;
import com.valvato.mgf.fragment.SpringboardFragment;
import com.valvato.mgf.fragment.VideosGridListFragment;
import com.valvato.mgf.fragment.WeelyMealPlansFragment;
import com.valvato.mgf.fragment.content.ContentDetailFragment;
import com.valvato.mgf.fragment.dialog.ApplicationExitDialogFragment;
import com.valvato.mgf.fragment.grocerylist.GroceryListItemsFragment;
import com.valvato.mgf.fragment.mealplan.DailyMealPlansFragment;
import com.valvato.mgf.fragment.recipe.RecipeDetailFragment;
import com.valvato.mgf.fragment.video.VideoDetailFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.UiUtil;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentManager.OnBackStackChangedListener, DialogInterface.OnClickListener {

    /**
     * Drawer positions passed to onNavigationDrawerItemSelected; a position outside 0 to 9 matches
     * no case and changes nothing.
     */
    public static final int
    SCREEN_GROCERY_LIST = 0,
    SCREEN_MEAL_PLANS		= 1,
    SCREEN_RECIPES	= 2,
    SCREEN_RECIPE_BASKET = 3,
    SCREEN_VIDEOS		= 4,
    SCREEN_ARTICLES = 5,
    SCREEN_LOGIN = 6,
    SCREEN_REGISTRATION = 7,
    SCREEN_LOGOUT = 8,
    SCREEN_SPRINGBOARD = 9;




    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Kept so onResume can tell whether the task started earlier is still running before it starts
     * another.
     */
    private InitTask	mInitTask;

    /**
     * With back-stack entries the default behaviour pops the newest one; at the root, where only
     * the springboard or a replaced RecipesFragment sits, an exit confirmation dialog is shown
     * instead.
     */
    @Override
    public void onBackPressed() {

        FragmentManager fragMan = getSupportFragmentManager();
        if (fragMan.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            ApplicationExitDialogFragment exitDialog = new ApplicationExitDialogFragment();
            exitDialog.show(getSupportFragmentManager(), "Exit Application");
        }

    }

    /**
     * Runs after each push or pop, so the action bar always shows the up arrow while anything is
     * stacked and the drawer toggle returns when the stack empties.
     */
    @Override
    public void onBackStackChanged() {
        ActionBar actionBar = getSupportActionBar();
        FragmentManager fragMan = getSupportFragmentManager();
        if (fragMan.getBackStackEntryCount() > 0) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The drawer toggle's indicator would otherwise hide the up arrow, and
            // onOptionsItemSelected pops on android.R.id.home.
            mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(false);

        } else {

            mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(true);

        }
    }

    /**
     * Serves only the logout dialog built in showLogoutDialog, which registers this activity for
     * both buttons.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                UserController userController = UserController.getInstance();
                userController.logOut();
                // Refreshes the drawer's login controls before the login screen is shown, so they
                // reflect the logged-out state.
                mNavigationDrawerFragment.setLoginControlsVisibility();
                redirectToLoginScreen();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clear menu
        menu.clear();
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Grocery list, meal plans and recipe basket need a logged-in user; without one the login
     * screen is shown instead, while recipes, videos, articles and registration open for anyone.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        UserController userController = UserController.getInstance();
        switch (position) {

            case SCREEN_GROCERY_LIST:
                if (userController.isUserLoggedIn()) {
                    showFragment(new GroceryListFragment(), GroceryListFragment.TAG);
                } else {
                    redirectToLoginScreen();
                }
                break;
            case SCREEN_MEAL_PLANS:
                if (userController.isUserLoggedIn()) {
                    showFragment(new WeelyMealPlansFragment(), WeelyMealPlansFragment.TAG);
                } else {
                    redirectToLoginScreen();
                }
                break;

            case SCREEN_RECIPES:
                showFragment(new RecipesFragment(), RecipesFragment.TAG);
                break;

            case SCREEN_RECIPE_BASKET:
                if (userController.isUserLoggedIn()) {
                    showFragment(new RecipeBasketFragment(), RecipeBasketFragment.TAG);
                } else {
                    redirectToLoginScreen();
                }
                break;
            case SCREEN_VIDEOS:
                showFragment(new VideosGridListFragment(), VideosGridListFragment.TAG);
                break;

            case SCREEN_ARTICLES:
                showFragment(new ContentsFragment(), ContentsFragment.TAG);
                break;

            case SCREEN_LOGIN:
                redirectToLoginScreen();
                break;

            case SCREEN_REGISTRATION:
                showFragment(new RegistrationFragment(), RegistrationFragment.TAG);
                break;

            case SCREEN_LOGOUT:
                showLogoutDialog();
                break;

            // The springboard position opens RecipesFragment, which showFragment places as the
            // container root with no back-stack entry.
            case SCREEN_SPRINGBOARD:
                showFragment(new RecipesFragment(), RecipesFragment.TAG);
                break;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow enabled in onBackStackChanged; it hides the keyboard
        // and drops one back-stack entry.
        switch (item.getItemId()) {

            case android.R.id.home:
                UiUtil.hideKeyboard(this);
                popBackStack();
                break;

        }

        // The result of the superclass handler is returned for every item, including home.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Pops only when there is something to pop, so it can be called at the root with no effect.
     */
    public void popBackStack() {

        FragmentManager fragMan = getSupportFragmentManager();
        if (fragMan.getBackStackEntryCount() > 0) {
            fragMan.popBackStack();
        }

    }

    /**
     * Redirects the user to the login screen
     */
    public void redirectToLoginScreen() {

        showFragment(new LoginFragment(), LoginFragment.TAG);

    }

    /**
     * Redirects the user to the springboard
     */
    public void redirectToSpringboard() {

        onNavigationDrawerItemSelected(SCREEN_SPRINGBOARD);

    }

    /**
     * Shows the given string as the action bar title; showFragment passes the fragment's tag here,
     * so the tag doubles as the visible title.
     */
    public void setActionBarTitle(String title) {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
		Log.e("MainActivity","title = " + title);
        actionBar.setTitle(title);

    }

    /**
     * The title argument is used as the fragment tag, the back-stack entry name, the action bar
     * title and, unless the fragment is a detail screen, the analytics screen name.
     */
    public void showFragment(Fragment fragment, String title) {

        // Hides the keyboard
        UiUtil.hideKeyboard(this);

        boolean fragmentIsTopLevel;
        // Non-short-circuit ORs; each instanceof is cheap and has no side effects, so the result
        // equals a logical OR.
        fragmentIsTopLevel =  (fragment instanceof RecipesFragment) |
                (fragment instanceof VideosGridListFragment) |
                (fragment instanceof GroceryListFragment) |
                (fragment instanceof RecipeBasketFragment) |
                (fragment instanceof WeelyMealPlansFragment) |
                (fragment instanceof ContentsFragment) |
                (fragment instanceof RegistrationFragment) |
                (fragment instanceof LoginFragment);

        fragmentIsTopLevel = fragmentIsTopLevel | (fragment instanceof RecipesFragment);

        // Top-level screens first drop the newest back-stack entry, so moving from one top-level
        // screen to another swaps them instead of stacking them: from grocery list (1 entry) to
        // videos gives pop to 0, then add back to 1.
        if (fragmentIsTopLevel)
            popBackStack();

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransac = fragMan.beginTransaction();
        // The same slide pair is used for entering, exiting and their pop-back counterparts.
        fragTransac.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_right);

        // Send to the back stack if not top of navigation level
        if (fragment instanceof RecipesFragment) {
            // RecipesFragment replaces whatever is in the container without a back-stack entry, so
            // back from it reaches the exit dialog rather than an earlier screen.
            fragTransac.replace(R.id.container, fragment, title);
        } else {
            // Every other fragment is added over the current one and recorded on the back stack
            // under its title, which is what makes onBackStackChanged show the up arrow.
            fragTransac.add(R.id.container, fragment, title);
            fragTransac.addToBackStack(title);
        }

        // Allows the transaction even after the activity state has been saved; a transaction lost
        // on restore is accepted in exchange for not throwing.
        fragTransac.commitAllowingStateLoss();

        // Stores the title to be used by the action bar for
        // dynamic title display
        setActionBarTitle(title);

        // Detail fragments are reported under their class TAG instead of the passed title, so
        // analytics groups every recipe or video detail under one name.
        String analyticsEntryTitle = title;
        if (fragment instanceof RecipeDetailFragment) {
            analyticsEntryTitle = RecipeDetailFragment.TAG;
        } else if (fragment instanceof DailyMealPlansFragment) {
            analyticsEntryTitle = DailyMealPlansFragment.TAG;
        }else if (fragment instanceof GroceryListItemsFragment) {
            analyticsEntryTitle = GroceryListItemsFragment.TAG;
        }else if (fragment instanceof ContentDetailFragment) {
            analyticsEntryTitle = ContentDetailFragment.TAG;
        }else if (fragment instanceof VideoDetailFragment) {
            analyticsEntryTitle = VideoDetailFragment.TAG;
        }

        // Rebuilds the menu, which onCreateOptionsMenu clears, for the newly shown screen.
        invalidateOptionsMenu();

        // Add analytics items
        sendInMobiAnalyticsStat(analyticsEntryTitle);
        sendGoogleAnalyticsStat(analyticsEntryTitle);
    }

    public void updateNavigationDrawer() {
        mNavigationDrawerFragment.setLoginControlsVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    try {

        // Reads the signing certificates of this package and logs the Base64 of each certificate's
        // SHA digest under "KeyHash:".
        PackageInfo info = this.getPackageManager().getPackageInfo(
                "com.valvato.mgf",
                PackageManager.GET_SIGNATURES);
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
        }
    } catch (PackageManager.NameNotFoundException e) {

    } catch (NoSuchAlgorithmException e) {

    }



        // Starts the init task before the layout is inflated; onResume checks this same reference
        // and starts another only if this one is no longer running.
        mInitTask = new InitTask(this);
        mInitTask.execute();

        Crashlytics.start(this);

        InMobi.initialize(this, getResources().getString(R.string.inmobi_app_id));

        setContentView(R.layout.activity_main);

        FragmentManager fragMan = getSupportFragmentManager();
        // Registered before the drawer and root fragment are set up, so every later back-stack
        // change updates the action bar.
        fragMan.addOnBackStackChangedListener(this);

        // The drawer fragment is declared in activity_main and found by id; it must exist there,
        // since setUp and onBackStackChanged dereference it.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // The home screen is the root of the container, not on the back stack.
        fragMan.beginTransaction().replace(R.id.container, new SpringboardFragment(), SpringboardFragment.TAG).commit();

    }

    /**
     * DatabaseController.destroy runs after the activity has finished its own teardown.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        DatabaseController.destroy();

    }

    /**
     * Ends the InMobi session on pause; onResume starts a new one, so each foreground period forms
     * one session.
     */
    @Override
    protected void onPause() {

        super.onPause();
        InMobiAnalytics.endSessionManually();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // True when no task exists or the last one has finished or is pending; a task still
        // running from onCreate is left alone.
        boolean firstLaunch = mInitTask == null || mInitTask.getStatus() != AsyncTask.Status.RUNNING;
        if (firstLaunch) {
            mInitTask = new InitTask(this);
            mInitTask.execute();
        }

        InMobiAnalytics.startSessionManually();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {



    }

    /**
     * Sends a hit to Google Analytics using the Google Analytics API
     * @param identifier
     */
    private void sendGoogleAnalyticsStat(String identifier) {

        // A new tracker is built from the global_tracker configuration on every call, then tagged
        // with the screen name and sent as an app view hit.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker tracker = analytics.newTracker(R.xml.global_tracker);
        tracker.setScreenName(identifier);
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Sends a hit to inmobi using the inmobi API
     * @param identifier
     */
    private void sendInMobiAnalyticsStat(String identifier) {

        InMobiAnalytics.tagEvent(identifier);

    }

    /**
     * The activity is the click listener for both buttons, so the choice is handled in onClick.
     */
    private void showLogoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logout_title));
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.yes, this);
        builder.setNegativeButton(R.string.cancel, this);
        AlertDialog logoutDialog = builder.create();
        logoutDialog.show();

    }

}
