/*
 * Exercises grocery lists for a logged-in user: creating them, refusing a duplicate name, deleting
 * after a confirmation, and adding, striking through and removing items. Every test first calls
 * openGroceryListsLoggedIn, which logs in and waits for the empty-list message, so each test
 * starts with no lists. createList and addItem go through the same dialogs and buttons a user
 * would. Results are checked both on screen and through GroceriesController, reading the lists
 * stored under user id "1001".
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.model.GroceryList;

import org.junit.Test;

import java.util.List;

public class GroceryTest extends AppTestCase {

    @Test
    public void listsAreCreatedOnceAndDeletedAfterAsking() throws Exception {
        openGroceryListsLoggedIn();
        assertEquals("Grocery Lists", title());

        createList("Weekly");
        // Creating a list opens it straight away, so its name becomes the title; back then returns
        // to the lists screen.
        assertEquals("Weekly", title());
        activity.onBackPressed();
        awaitText("Weekly");

        createList("Weekly");
        // A second list with the same name is refused with this dialog message.
        assertEquals("GroceryList already exist.", dialogMessage());
        latestDialog().dismiss();

        click(rowOf("Weekly").findViewById(R.id.adapter_standard_list_item_del));
        assertEquals("Are you sure you want to delete?", String.valueOf(shadowOf(latestDialog()).getTitle()));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After the delete is confirmed, the container holds a GroceryListFragment and the
        // empty-list message shows again, since Weekly was the only list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroceryListFragment);
        awaitText("You have no grocery lists yet.");
    }

    @Test
    public void itemsAreAddedToggledClearedAndDeleted() throws Exception {
        openGroceryListsLoggedIn();
        createList("Market");

        clickMenu(R.id.action_grocery_list_item_add);
        // The unit field offers 10 suggestions as soon as the dialog opens.
        assertEquals(10, ((AutoCompleteTextView) latestDialog().findViewById(R.id.grocery_item_creator_dialog_unit_field))
                .getAdapter().getCount());
        // Confirming with every field empty opens an "Invalid entry" dialog, which the neutral
        // button dismisses.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid entry", String.valueOf(shadowOf(latestDialog()).getTitle()));
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);

        addItem("eggs", "12", "pc");
        addItem("rice", "2", "kg");
        // The row shows quantity and unit joined by a space, so "12 pc" appears only once the eggs
        // row is drawn.
        awaitText("12 pc");

        TextView eggs = (TextView) findByText("eggs");
        // Clicking the row toggles the item cleared: the text gains strike-through, and the stored
        // list marks only eggs as cleared, so the toggle is saved and not only drawn.
        clickItem("eggs");
        assertTrue((eggs.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        List<GroceryList> stored = GroceriesController.getInstance().getGroceryLists("1001");
        // Stored groceries keep the order they were added in: eggs at 0, rice at 1.
        assertEquals(2, stored.get(0).groceries.length);
        assertTrue(stored.get(0).groceries[0].cleared);
        assertFalse(stored.get(0).groceries[1].cleared);

        // The row's check button deletes the item after a confirmation; afterwards the title is
        // "Grocery Lists" and the stored list keeps one item.
        click(rowOf("rice").findViewById(R.id.adapter_grocery_list_item_check));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Grocery Lists", title());
        assertEquals(1, GroceriesController.getInstance().getGroceryLists("1001").get(0).groceries.length);
    }

    @Test
    public void deletingAnItemLeavesTheSameNameInOtherLists() throws Exception {
        openGroceryListsLoggedIn();
        createList("Market");
        addItem("eggs", "12", "pc");
        activity.onBackPressed();
        awaitText("Market");
        createList("Bakery");
        addItem("eggs", "12", "pc");

        click(rowOf("eggs").findViewById(R.id.adapter_grocery_list_item_check));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        for (GroceryList list : GroceriesController.getInstance().getGroceryLists("1001")) {
            // The eggs row clicked belongs to Bakery, the list open at the time, so Market must
            // keep its 1 item and Bakery drop to 0; the list name is the failure message.
            assertEquals(list.name, list.name.equals("Market") ? 1 : 0, list.groceries.length);
        }
    }

    private void openGroceryListsLoggedIn() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_GROCERY_LIST);
        // Waiting for the empty message confirms that the user starts with no lists.
        awaitText("You have no grocery lists yet.");
    }

    private void createList(String name) throws InterruptedException {
        click(activity.findViewById(R.id.standard_list_btn_bottom));
        AlertDialog dialog = latestDialog();
        // The create button stays disabled until the name field has text, checked both before and
        // after setText.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.grocery_creator_dialog_field)).setText(name);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private void addItem(String name, String quantity, String unit) {
        // Each call opens a new item dialog from the menu, so latestDialog() is that dialog for
        // all three fields.
        clickMenu(R.id.action_grocery_list_item_add);
        ((EditText) latestDialog().findViewById(R.id.grocery_item_creator_dialog_name_field)).setText(name);
        ((EditText) latestDialog().findViewById(R.id.grocery_item_creator_dialog_quantity_field)).setText(quantity);
        ((EditText) latestDialog().findViewById(R.id.grocery_item_creator_dialog_unit_field)).setText(unit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }
}
