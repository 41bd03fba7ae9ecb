/*
 * Shows the logged-in user's grocery lists and lets them create new ones. RetrieveGroceryListsTask
 * fetches the lists off the main thread from GroceriesController, keyed by UserController's foodie
 * id. The list view stays hidden behind a progress bar until that task finishes. The bottom button
 * or the add action opens GroceryListCreatorDialog. A confirmed name is added through
 * GroceriesController, the new list opens in GroceryListItemsFragment, and the task runs again to
 * refresh. Tapping a list opens the same items screen for that list.
 */
package com.valvato.mgf.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.GroceryListAdapter;
import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.grocerylist.GroceryListItemsFragment;
import com.valvato.mgf.model.GroceryList;

import java.util.ArrayList;

public class GroceryListFragment extends BaseFragment 
                implements AdapterView.OnItemClickListener {

    /**
     * Used as the action bar title, both when the view is created and when the back stack returns
     * to one entry.
     */
    public  static final String TAG = "Grocery Lists";
    
    private ProgressBar mProgressBar;
    private ListView    mListView;
    private TextView    mProgressText;
    
    @Override
    public void onBackStackChanged() {
        
        if ( fragmentManager.getBackStackEntryCount() == 1 )
            activity.setActionBarTitle( TAG );
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu( true );
    }
    
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater ) {
        super.onCreateOptionsMenu( menu, menuInflater );
        
        // Removes every item already in the menu, including ones added by the activity, so this
        // screen shows no actions.
        menu.clear();
    }
    
    @Override
    public View onCreateView( 
                    LayoutInflater layoutInflater, 
                    ViewGroup container, 
                    Bundle savedInstanceState ) {
        
        View view;
        RelativeLayout relativeLayout;
        
        view = layoutInflater.inflate( R.layout.fragment_grocery_list, container, false );
        
        activity.setActionBarTitle( TAG );
        
        mListView = (ListView) view.findViewById( R.id.standard_list );
        // The list and the empty-result text start hidden. Only the progress bar shows until
        // RetrieveGroceryListsTask's onPostExecute swaps them.
        mListView.setVisibility( ListView.GONE );
        
        mProgressBar = (ProgressBar) view.findViewById( R.id.standard_list_progress_bar );
        
        mProgressText = (TextView) view.findViewById( R.id.standard_list_progress_text );
        mProgressText.setVisibility( TextView.GONE );
        
        relativeLayout = (RelativeLayout) view.findViewById( R.id.standard_list_btn_bottom );
        // The dialog is shown on the activity's fragment manager, not on this fragment's child
        // manager.
        relativeLayout.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick( View view ) {
            
                FragmentManager fragmentManager;
                fragmentManager = getActivity().getSupportFragmentManager();
                
                GroceryListCreatorDialog dialog;
                dialog = new GroceryListCreatorDialog();
                dialog.show( fragmentManager, GroceryListCreatorDialog.TAG );
            }
        });
        
        // Started on every view creation, so returning to this screen reloads the lists.
        new RetrieveGroceryListsTask().execute();
        
        return view;
    }
    
    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
        
        GroceryList groceryList;
        Bundle arguments;
        GroceryListItemsFragment groceryListItemsFragment;
        
        // The adapter is built from a GroceryList array, so its items are cast back to
        // GroceryList.
        groceryList = (GroceryList) adapterView.getItemAtPosition( position );
        
        arguments = new Bundle();
        // Uses the same argument key and title handling as the dialog's create path below.
        arguments.putSerializable( GroceryListItemsFragment.GROCERY_LIST_ITEM_BUNDLE_KEY, groceryList );
        
        groceryListItemsFragment = new GroceryListItemsFragment();
        groceryListItemsFragment.setArguments( arguments );
        
        activity.showFragment( groceryListItemsFragment, groceryList.name );
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        
        int itemId;
        itemId = item.getItemId();
        
         if ( itemId == R.id.action_grocery_list_add ) {
             
             FragmentManager fragmentManager;
             fragmentManager = getActivity().getSupportFragmentManager();
             
             GroceryListCreatorDialog dialog;
             dialog = new GroceryListCreatorDialog();
             dialog.show( fragmentManager, GroceryListCreatorDialog.TAG );
         }
        
        // The superclass result is returned even when the add action was handled here.
        return super.onOptionsItemSelected( item );
    }
    
    /**
     * Asks for a grocery list name. The create button is disabled when the dialog shows, and the
     * text watcher enables it once the field is non-empty, so an empty name cannot be confirmed.
     */
    private class GroceryListCreatorDialog extends DialogFragment 
                    implements DialogInterface.OnClickListener, 
                               DialogInterface.OnShowListener, 
                               TextWatcher {
        
        public static final String TAG = "Create Grocery Item Dialog";
        
        private Button mCreateGroceryListButton;
        private EditText mGroceryListNameField;
        
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState ) {
            
            View view;
            AlertDialog dialog;
            AlertDialog.Builder dialogBuilder;
            
            view = LayoutInflater
                            .from( getActivity() )
                            .inflate( R.layout.fragment_dialog_create_grocery_list, null );
            
            mGroceryListNameField = (EditText) view.findViewById( R.id.grocery_creator_dialog_field );
            // Focus goes to the name field so typing can start at once.
            mGroceryListNameField.requestFocus();
            mGroceryListNameField.addTextChangedListener( this );
            
            dialogBuilder = new AlertDialog.Builder( getActivity() );
            dialogBuilder.setTitle( getResources().getString( R.string.grocery_lists_create_dialog_title ) );
            dialogBuilder.setView( view );
            // Both buttons call this class's onClick, which tells them apart by the which code.
            dialogBuilder.setPositiveButton( R.string.grocery_lists_create_button_label, this );
            dialogBuilder.setNegativeButton( R.string.grocery_lists_cancel_button_label, this );
            
            dialog = dialogBuilder.create();
            // Dialog buttons only exist once the dialog is shown, so disabling the create button
            // happens in onShow.
            dialog.setOnShowListener( this );
            
            return dialog;
        }
        
        @Override
        public void onClick( DialogInterface dialog, int which ) {
            
            // Runs only for the create button; the cancel button reaches the final else, which
            // just dismisses.
            if ( which == DialogInterface.BUTTON_POSITIVE ) {
                
                GroceriesController groceryController;
                UserController userController;
                GroceryList groceryList;
                
                userController = UserController.getInstance();
                
                groceryList = new GroceryList();
                groceryList.name = mGroceryListNameField.getText().toString();
                // With nobody logged in, this is the fallback id from getFoodieId rather than an
                // empty value.
                groceryList.foodieId = userController.getFoodieId();
                
                groceryController = GroceriesController.getInstance();
                // A false return is handled as a duplicate name and shows an alert; true opens the
                // new list at once.
                if ( groceryController.addGroceryList( groceryList ) ) {
                    
                    Bundle arguments;
                    GroceryListItemsFragment groceryListItemsFragment;
                    
                    arguments = new Bundle();
                    arguments.putSerializable( GroceryListItemsFragment.GROCERY_LIST_ITEM_BUNDLE_KEY, groceryList );
                    
                    groceryListItemsFragment = new GroceryListItemsFragment();
                    groceryListItemsFragment.setArguments( arguments );
                    
                    activity.showFragment( groceryListItemsFragment, groceryList.name );
                }
                else {
                    
                    AlertDialog.Builder builder;
                    
                    builder = new AlertDialog.Builder( getActivity() );
                    builder.setMessage( "GroceryList already exist." );
                    builder.setPositiveButton( "Okay", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                
                // Reloads the lists after both outcomes, so the screen matches the controller's
                // data.
                new RetrieveGroceryListsTask().execute();
            }
            else
                dialog.dismiss();
        }
        
        @Override
        public void onShow( DialogInterface dialog ) {
            
            // The field starts empty, so the create button starts disabled.
            mCreateGroceryListButton = ( (AlertDialog) getDialog() ).getButton( AlertDialog.BUTTON_POSITIVE );
            mCreateGroceryListButton.setEnabled( false );
        }
        
        @Override
        public void afterTextChanged( Editable editable ) {
        
            // Length alone decides the state. Typing Eggs gives 4 and enables the button, and
            // deleting back to 0 disables it. A single space counts as 1, so blank-looking names
            // are accepted.
            if ( editable.toString().length() > 0 )
                 mCreateGroceryListButton.setEnabled( true );
            else
                mCreateGroceryListButton.setEnabled( false );
        }
        
        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }
        
        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count ) { }
    }
    
    /**
     * Loads the grocery lists on a background thread, then fills the list view on the main thread.
     */
    private class RetrieveGroceryListsTask 
                extends AsyncTask< Void, Void, ArrayList<GroceryList> > {
        
        @Override
        protected ArrayList<GroceryList> doInBackground( Void... params ) {
            
            GroceriesController groceryController;
            UserController userController;
            ArrayList<GroceryList> groceryLists;
            
            userController = UserController.getInstance();
            
            groceryController = GroceriesController.getInstance();
            // Lists are fetched for the current foodie id, so a logged-out user's query uses the
            // fallback id.
            groceryLists = groceryController.getGroceryLists( 
                            userController.getFoodieId() );
            
            return groceryLists;
        }
        
        @Override
        protected void onPostExecute( ArrayList<GroceryList> result ) {
            super.onPostExecute( result );
            
            GroceryListAdapter adapter;
            
            // The adapter takes an array, so the result list is copied into a new array of
            // matching size.
            adapter = new GroceryListAdapter( 
                            getActivity(), 
                            result.toArray( new GroceryList[ 0 ] ) );
            
            mListView.setOnItemClickListener( GroceryListFragment.this );
            mListView.setAdapter( adapter );
            mListView.setVisibility( ListView.VISIBLE );
            mProgressBar.setVisibility( ProgressBar.GONE );
            
            // getResources needs the fragment to be attached, hence the isAdded check. An empty
            // result while detached falls to the else branch, which keeps the text hidden.
            if ( result.size() == 0 && isAdded() ) {
                
                mProgressText.setVisibility( TextView.VISIBLE );
                mProgressText.setText( 
                                getResources().getString( R.string.grocery_lists_no_result ) );
            }
            else {
                mProgressText.setVisibility( TextView.GONE );
            }
        }
    }
}
