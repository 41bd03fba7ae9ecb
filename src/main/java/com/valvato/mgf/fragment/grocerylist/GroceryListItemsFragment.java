/*
 * Shows the items of one GroceryList passed in through the arguments. The user can tap an item to
 * toggle it cleared, delete an item that is not cleared after confirming, and add items through a
 * dialog. onCreate reads the list, and onCreateView copies its groceries into mGroceryItems and
 * binds the adapter. onItemClick flips the item's cleared flag, restyles the row and saves it
 * through GroceriesController.update. The add menu action opens GroceryItemCreatorDialog, an inner
 * class that shares mGroceryList, mGroceryItems and mGroceryItemList with the outer fragment: it
 * appends the new item, writes the array back to the list, saves the whole list and rebinds the
 * adapter.
 */
package com.valvato.mgf.fragment.grocerylist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.GroceryItemAdapter;
import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.model.GroceryItem;
import com.valvato.mgf.model.GroceryList;
import com.valvato.mgf.model.Ingredient;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Silences the lint check on fragment classes; GroceryItemCreatorDialog is a non-static inner
 * class so it can reach this fragment's fields directly.
 */
@SuppressLint("ValidFragment")
public class GroceryListItemsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "Grocery List Items";

    /**
     * The value stored under this key is the whole GroceryList, which onCreate reads back.
     */
    public static final String GROCERY_LIST_ITEM_BUNDLE_KEY = "GROCERY_LIST";

    private GroceryList mGroceryList;
    /**
     * A working copy of the list's items. onCreateView fills it and the dialog appends to it, then
     * it is written back into mGroceryList.groceries as an array.
     */
    private ArrayList<GroceryItem> mGroceryItems = new ArrayList<>();

    private ListView mGroceryItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // The caller must set arguments holding a GroceryList under this key; every later method
        // reads mGroceryList.
        mGroceryList = (GroceryList) args.getSerializable(GROCERY_LIST_ITEM_BUNDLE_KEY);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //Show the grocery list name in the action bar
        activity.setActionBarTitle(mGroceryList.name);

        inflater.inflate(R.menu.grocery_list_item, menu);

        //We need to hide elements that we don't need within this fragment
        MenuItem groceryListAdd = menu.findItem(R.id.action_grocery_list_add);
        // The null checks let this code run whether or not these items exist in the menu that was
        // inflated.
        if( groceryListAdd != null )
        {
            groceryListAdd.setVisible( false );
        }

        MenuItem groceryListSearch = menu.findItem(R.id.action_recipe_list_search);
        if( groceryListSearch != null )
        {
            groceryListSearch.setVisible( false );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grocery_list_item, container, false);

        mGroceryItemList = (ListView)rootView.findViewById(R.id.grocery_list_items_list);
        mGroceryItemList.setOnItemClickListener(this);

        // When groceries is null no adapter is set and mGroceryItems stays empty, so the first
        // item added through the dialog becomes the only one.
        if(mGroceryList.groceries != null ) {
            Collections.addAll(mGroceryItems, mGroceryList.groceries);
            GroceryItemAdapter adapter = new GroceryItemAdapter(getActivity(), mGroceryList);
            mGroceryItemList.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final GroceryItem item = (GroceryItem )parent.getItemAtPosition(position);
        // This changes the item object held by the adapter in place, so the model and the row
        // agree; the new state is saved at the end of the method.
        item.cleared = !item.cleared;
        TextView groceryItemTitle = (TextView)view.findViewById(R.id.adapter_grocery_list_item_title);
        TextView quantity = (TextView)view.findViewById(R.id.adapter_grocery_list_item_unit);
        ImageView groceryItemDelete = (ImageView)view.findViewById(R.id.adapter_grocery_list_item_check);

        if( item.cleared ) {
            // OR-ing in the strike-through flag keeps the other paint flags; the else branch uses
            // AND with the complement to clear only that flag.
            groceryItemTitle.setPaintFlags(groceryItemTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            quantity.setPaintFlags(quantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            groceryItemDelete.setImageResource(R.drawable.ic_action_accept);

            // Replaces the delete listener, so tapping the icon of a cleared item does nothing.
            groceryItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        else {
            groceryItemTitle.setPaintFlags( groceryItemTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            quantity.setPaintFlags( quantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            groceryItemDelete.setImageResource(R.drawable.ic_grocery_delete);

            // Only items that are not cleared get this confirm-then-delete listener on their icon.
            groceryItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    // Setting Dialog Title
                    alertDialog.setTitle("Are you sure you want to delete?");

                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            //Delete
                            Log.e(TAG, "onfragment delete");
                            // The item is found by list id plus the ingredient's name, quantity
                            // and unit. The screen is then popped and GroceryListFragment shown,
                            // instead of refreshing this list.
                            GroceriesController.getInstance().deleteGroceryItem(item.groceryListId, item.ingredient.name, item.ingredient.quantity, item.ingredient.unit);
                            activity.popBackStack();
                            activity.showFragment(new GroceryListFragment(), GroceryListFragment.TAG);
                        }
                    });
                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Create and Show Alert Message
                    alertDialog.show();
                }
            });
        }

        // Saves the toggled cleared state for this list; this runs after both branches.
        GroceriesController.getInstance().update(mGroceryList.id, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_grocery_list_item_add:

                // The dialog is hosted by the activity's fragment manager.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                GroceryItemCreatorDialog creatorDialog = new GroceryItemCreatorDialog();

                creatorDialog.show(fragmentManager, GroceryItemCreatorDialog.TAG);

                break;
            default:
                break;
        }
        // The superclass still handles the selection, including the add case.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The GroceryItemCreatorDialog variant of the AlertDialog class, allows
     * custom inputs to be collected before continuing with the
     * creation of the Grocery Item object.
     *
     */
    public class GroceryItemCreatorDialog extends DialogFragment implements DialogInterface.OnClickListener {

        public static final String TAG = "Create Grocery Item Dialog";

        private EditText mGroceryItemNameField;
        private EditText mQuantityField;
        private AutoCompleteTextView mUnitField;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button validates. The negative button here, and the neutral OK
            // button of the invalid-entry prompt, both reach the else branch because they share
            // this listener.
            if (which == Dialog.BUTTON_POSITIVE) {
                if (isItemEntryValid()) {
                    this.createNewGroceryItem();
                } else {
                    this.showInvalidEntryPrompt();
                }
            } else {
                dialog.dismiss(); // Any other button just closes the dialog it belongs to.
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflate the dialog layout into a view
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with a null parent because the AlertDialog supplies the container, which is
            // why InflateParams is suppressed.
            View dialogView = inflater.inflate(R.layout.fragment_dialog_create_grocery_item, null);

            // Initialize the dialog input fields
            mGroceryItemNameField = (EditText) dialogView.findViewById(R.id.grocery_item_creator_dialog_name_field);
            mGroceryItemNameField.requestFocus();
            mQuantityField = (EditText) dialogView.findViewById(R.id.grocery_item_creator_dialog_quantity_field);

            // The units string array only supplies suggestions; the AutoCompleteTextView still
            // accepts any typed text.
            String[] units = getResources().getStringArray(R.array.ingredient_units);
            mUnitField = (AutoCompleteTextView) dialogView.findViewById(R.id.grocery_item_creator_dialog_unit_field);
            ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, units);
            mUnitField.setAdapter(unitAdapter);

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getResources().getString(R.string.grocery_lists_item_create_dialog_title));
            builder.setView(dialogView);
            // Both buttons send their clicks to this dialog's onClick.
            builder.setPositiveButton(R.string.menu_recipe_list_add, this);
            builder.setNegativeButton(R.string.grocery_lists_cancel_button_label, this);

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * Quantity and unit are stored as the raw field text and may be empty, since only the name
         * is checked.
         */
        private void createNewGroceryItem() {

            Ingredient ingredient = new Ingredient();
            ingredient.name = mGroceryItemNameField.getText().toString();
            ingredient.quantity = mQuantityField.getText().toString();
            ingredient.unit = mUnitField.getText().toString();

            GroceryItem groceryItem = new GroceryItem();
            groceryItem.cleared = false;
            groceryItem.ingredient = ingredient;
            groceryItem.groceryListId = mGroceryList.id;

            // Appending to the shared list and then rebuilding the array keeps both in the same
            // order; for example, a list of 3 items becomes 4, with the new one last.
            mGroceryItems.add(groceryItem);

            mGroceryList.groceries = mGroceryItems.toArray(new GroceryItem[mGroceryItems.size()]);

            // The whole list, now including the new item, is passed to addGroceryList.
            GroceriesController.getInstance().addGroceryList(mGroceryList);

            // A new adapter over the updated mGroceryList makes the list view show the added row.
            GroceryItemAdapter adapter = new GroceryItemAdapter(getActivity(), mGroceryList);
            mGroceryItemList.setAdapter(adapter);
        }

        private boolean isItemEntryValid() {
            // Only an exactly empty name is rejected, so a name made only of spaces passes.
            return !mGroceryItemNameField.getText().toString().equals("");
        }

        private void showInvalidEntryPrompt() {
            AlertDialog.Builder prompt = new AlertDialog.Builder(getActivity());

            prompt.setTitle(getResources().getString(R.string.grocery_lists_item_create_failed_title));
            prompt.setMessage(getResources().getString(R.string.grocery_lists_item_create_failed_message));
            // The OK button uses this dialog as its listener, so pressing it goes to onClick's
            // else branch and dismisses the prompt.
            prompt.setNeutralButton(R.string.ok, this);
            // The prompt cannot be cancelled, so the user has to press OK to leave it.
            prompt.setCancelable(false);

            prompt.create().show();
        }
    }
}
