/*
 * Starts the app and checks that it opens on the springboard fragment with an empty back stack,
 * shows the app's title and the four springboard tiles, and fills the drawer with exactly these
 * rows in this order, ending in Login and Register.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvato.mgf.fragment.SpringboardFragment;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void opensOnTheSpringboardWithTheDrawerFilled() throws Exception {
        start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SpringboardFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("My Great Food", title());
        assertTrue(screenTexts().containsAll(java.util.Arrays.asList("Grocery Lists", "Recipes", "Videos", "Updates")));
        assertEquals(java.util.Arrays.asList("Grocery Lists", "Meal Plans", "Recipes", "Recipe Basket", "Videos",
                "Updates", "Login", "Register"), drawerRows());
    }
}
