/*
 * Checks meal plans: the two-tab plans screen, a plan's days and meals, and that a user's plans
 * and recipe basket are read back after a sync. The storage tests run SyncUserDataTask to
 * completion by calling get() straight after execute(), then call freshControllers() before
 * reading back through MealPlansController and RecipesController. The last test repeats the sync
 * with the API down and expects the earlier plans and suggestions to remain.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.valvato.mgf.async.SyncUserDataTask;
import com.valvato.mgf.controller.MealPlansController;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.model.DailyMealPlan;
import com.valvato.mgf.model.Meal;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.model.WeeklyMealPlan;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MealPlansTest extends AppTestCase {

    @Test
    public void myAndSuggestedPlansOpenTheirDaysAndMeals() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_MEAL_PLANS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meal Plans", title());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.meal_plans_pager);
        assertEquals("MY MEAL PLANS", pager.getAdapter().getPageTitle(0));
        assertEquals("SUGGESTED MEAL PLANS", pager.getAdapter().getPageTitle(1));
        // One title is awaited from each tab, so both tabs have loaded before the other names are
        // checked.
        awaitText("Juan's Weekend");
        awaitText("Filipino Favorites");
        assertTrue(screenTexts().containsAll(Arrays.asList("Juan's Busy Week", "Light and Fresh")));

        clickItem("Juan's Busy Week");
        // The opened plan reuses the meal_plans_pager id for its days, so topView picks the pager
        // on the top screen rather than the plans pager beneath it.
        ViewPager days = (ViewPager) topView(R.id.meal_plans_pager);
        awaitText("BREAKFAST");
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("MONDAY", days.getAdapter().getPageTitle(0));
        List<String> monday = screenTexts();
        List<String> expected = Arrays.asList("BREAKFAST", "Garlic Fried Rice", "LUNCH", "Chicken Adobo",
                "Green Mango Salad", "DINNER");
        // Monday's block is located from its first recipe: the position before it is the BREAKFAST
        // header, and the next six texts must match in order, so LUNCH holds two recipes and
        // DINNER follows them.
        int start = monday.indexOf("Garlic Fried Rice") - 1;
        assertEquals(expected, monday.subList(start, start + expected.size()));

        clickItem("Chicken Adobo");
        assertEquals("Chicken Adobo", title());
    }

    @Test
    public void theUsersPlansAndBasketSurviveInTheDatabase() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        SyncUserDataTask sync = new SyncUserDataTask();
        sync.execute();
        // get() blocks until the sync has finished, so everything it wrote is in place before the
        // controllers are replaced.
        sync.get();
        // save() is called on the recipes controller before the fresh start, so the basket read
        // below reflects what this controller held.
        RecipesController.getInstance().save();

        // A fresh start within the sync interval reads the plans and the basket from the database.
        freshControllers();
        List<WeeklyMealPlan> plans = MealPlansController.getInstance().getMealPlans("1001", false);
        List<String> names = new ArrayList<>();
        for (WeeklyMealPlan plan : plans) {
            names.add(plan.name);
        }
        assertEquals(Arrays.asList("Juan's Busy Week", "Juan's Weekend"), names);
        WeeklyMealPlan busy = plans.get(0);
        // getDays returns the day names in plan order, here the first three weekdays.
        assertEquals(Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY"), Arrays.asList(busy.getDays()));
        DailyMealPlan monday = busy.dailyMealPlans[0];
        assertEquals(3, monday.meals.length);
        Meal lunch = monday.meals[1];
        assertEquals("LUNCH", lunch.getType());
        assertEquals("Chicken Adobo", lunch.recipes[0].name);
        assertEquals("Green Mango Salad", lunch.recipes[1].name);

        List<String> basket = new ArrayList<>();
        for (Recipe recipe : RecipesController.getInstance().getRecipeBasket("1001", false)) {
            basket.add(recipe.name);
        }
        // The basket's order is not part of the check, so the names are sorted before comparing.
        basket.sort(null);
        assertEquals(Arrays.asList("Chicken Adobo", "Mango Float", "Spring Rolls"), basket);
        assertEquals(2, MealPlansController.getInstance().getSuggestedMealPlans().size());
    }

    @Test
    public void aSyncThatCannotReachTheApiKeepsTheStoredPlans() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        SyncUserDataTask sync = new SyncUserDataTask();
        sync.execute();
        sync.get();

        // The API goes down before the second sync, so that sync fails; the counts below show the
        // failure left the two user plans and the two suggested plans in place.
        apiDown();
        sync = new SyncUserDataTask();
        sync.execute();
        sync.get();
        freshControllers();
        assertEquals(2, MealPlansController.getInstance().getMealPlans("1001", false).size());
        assertEquals(2, MealPlansController.getInstance().getSuggestedMealPlans().size());
    }
}
