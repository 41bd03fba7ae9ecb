/*
 * Covers moving around the app: springboard buttons, drawer rows, back and up, the dialog shown
 * before leaving, and the analytics logged for each screen. Assertions read the action-bar title,
 * the fragment manager's tags and back stack, usually after idling the main looper so pending
 * fragment transactions have run. Analytics are read through Robolectric's ShadowLog: messages()
 * keeps the INFO lines under one tag, so the last test counts what the app logged for its two
 * screens.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.valvato.mgf.fragment.ContentsFragment;
import com.valvato.mgf.fragment.NavigationDrawerFragment;
import com.valvato.mgf.fragment.RecipesFragment;
import com.valvato.mgf.fragment.VideosGridListFragment;
import com.valvato.mgf.fragment.recipe.RecipeDetailFragment;
import com.valvato.mgf.model.Recipe;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class NavigationTest extends AppTestCase {

    @Test
    public void springboardButtonsOpenTheirSectionsAndTheLoginScreenWhenNeeded() throws Exception {
        start();
        // Buttons and expected titles are paired by index; without a login the first three
        // sections open the Login screen instead of themselves.
        int[] buttons = { R.id.springboard_grocery, R.id.springboard_meal_plans, R.id.springboard_recipe_basket,
                R.id.springboard_videos, R.id.springboard_articles };
        String[] titles = { "Login", "Login", "Login", "Videos", "Updates" };
        for (int i = 0; i < buttons.length; i++) {
            click(activity.findViewById(buttons[i]));
            assertEquals(titles[i], title());
            // Back from each section returns to the springboard, whose title is "My Great Food".
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("My Great Food", title());
        }
        // Once popped, the Updates screen no longer exists under its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Updates") == null);

        click(activity.findViewById(R.id.springboard_recipes));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecipesFragment);
    }

    @Test
    public void aDrawerRowClosesTheDrawerOpensItsSectionAndShowsTheUpArrow() throws Exception {
        start();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // On the springboard the toggle shows the drawer indicator; after a section opens it is
        // turned off, so the up arrow shows instead.
        assertTrue(drawer.getDrawerToggle().isDrawerIndicatorEnabled());

        openDrawer();
        clickItem("Updates");

        assertEquals("Updates", title());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Updates") instanceof ContentsFragment);
        // The drawer closes over several frames, so this waits for it rather than checking at
        // once.
        awaitFrames("the drawer closed", () -> !isDrawerOpen());
        assertFalse(drawer.getDrawerToggle().isDrawerIndicatorEnabled());
    }

    @Test
    public void backAndUpPopOneScreenThenBackAsksBeforeLeaving() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_VIDEOS);
        shadowOf(Looper.getMainLooper()).idle();
        // Up from a single section pops it, leaving an empty back stack; back does the same for
        // Updates below.
        clickMenu(android.R.id.home);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_ARTICLES);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("My Great Food", title());

        // With nothing left to pop, back asks before leaving: the negative button keeps the
        // activity, the positive one finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Do you want to leave My Great Food?", dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyScreenShownIsReportedToBothAnalytics() throws Exception {
        start();
        // Both screens are shown directly through showFragment, without the drawer or springboard,
        // so the logs hold these two screens only.
        activity.showFragment(new VideosGridListFragment(), VideosGridListFragment.TAG);
        Bundle arguments = new Bundle();
        Recipe recipe = new Recipe();
        recipe.name = "Chicken Adobo";
        arguments.putSerializable(RecipeDetailFragment.RECIPE_BUNDLE_KEY, recipe);
        RecipeDetailFragment detail = new RecipeDetailFragment();
        detail.setArguments(arguments);
        activity.showFragment(detail, recipe.name);

        // Each screen logs an "event" line under the InMobiAnalytics tag and a "screen" line under
        // the GoogleAnalytics tag; the recipe detail is reported as "Recipe Details", not by the
        // recipe's name, and startsWith allows further text after the screen name.
        assertTrue(messages("InMobiAnalytics").containsAll(java.util.Arrays.asList("event Videos", "event Recipe Details")));
        List<String> hits = messages("GoogleAnalytics");
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).startsWith("screen Videos"));
        assertTrue(hits.get(1).startsWith("screen Recipe Details"));
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only INFO items count, so log lines at other levels under the same tag are ignored.
            if (item.type == Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
