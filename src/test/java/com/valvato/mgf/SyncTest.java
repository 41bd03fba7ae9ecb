/*
 * Checks that starting the app syncs the signed-in user's meal plans only when the interval since
 * that list's last sync has passed. A login and a restart leave the plan cache empty, while
 * backdating the last sync and restarting fills it with two plans.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.valvato.mgf.controller.MealPlansController;
import com.valvato.mgf.controller.UserController;

import org.junit.Test;

import java.util.List;

public class SyncTest extends AppTestCase {

    @Test
    public void aStartSyncsTheLoggedInUsersDataOnlyWhenTheIntervalHasPassed() throws Exception {
        start();
        assertTrue(UserController.getInstance().login("juan@example.com", "secret123"));

        restart();
        assertTrue(drawerRows().contains("Logout"));
        // Queued work is run before the check, so the empty cache cannot be a sync that simply has
        // not run yet.
        finishQueuedTasks();
        assertEquals(0, cachedPlans().size());

        lastSyncADayAgo("Meal Plans List");
        restart();
        await("the sync", () -> cachedPlans().size() == 2);
    }

    /**
     * Starts the app again on the same database, with the user that it stored.
     */
    private void restart() throws Exception {
        // Clearing the controllers and the user controller singleton makes the next start build
        // them again from the same database.
        freshControllers();
        setStatic(UserController.class, "sSingletonInstance", null);
        start();
    }

    private static List<?> cachedPlans() {
        try {
            return (List<?>) getField(MealPlansController.getInstance(), "mWeeklyMealPlans");
        } catch (Exception e) {
            // A missing or renamed field fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }
}
