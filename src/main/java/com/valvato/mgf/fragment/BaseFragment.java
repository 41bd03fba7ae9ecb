/*
 * Common base for the app's screens. It caches the hosting activity, its action bar and its
 * fragment manager, and listens for back stack changes. It also offers helpers to open a recipe
 * detail screen or show a no-internet alert.
 */
package com.valvato.mgf.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.valvato.mgf.MainActivity;
import com.valvato.mgf.R;
import com.valvato.mgf.fragment.recipe.RecipeDetailFragment;
import com.valvato.mgf.model.Recipe;

public class BaseFragment extends Fragment 
                implements FragmentManager.OnBackStackChangedListener {

    protected MainActivity    activity;
    protected ActionBar       actionBar;
    protected FragmentManager fragmentManager;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The cast requires the host of these fragments to be MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        fragmentManager = activity.getSupportFragmentManager();
        
        fragmentManager.addOnBackStackChangedListener( this );
    }
    
    /**
     * Empty by default; subclasses override it, for example to reset the action bar title.
     */
    @Override
    public void onBackStackChanged() { }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the listener added in onCreate, so the fragment manager stops calling back
        // into this fragment.
        fragmentManager.removeOnBackStackChangedListener( this );
    }
    
    /**
     * Passes the recipe as a Serializable argument and gives its name to showFragment as the
     * title.
     */
    protected void showRecipeDetailScreen( Recipe recipe ) {
        
        Bundle arguments;
        RecipeDetailFragment recipeDetailFragment;
        
        arguments = new Bundle();
        arguments.putSerializable( RecipeDetailFragment.RECIPE_BUNDLE_KEY, recipe );
        
        recipeDetailFragment = new RecipeDetailFragment();
        recipeDetailFragment.setArguments( arguments );
        
        activity.showFragment( recipeDetailFragment, recipe.name );
    }
    
    protected void showNetworkUnavailablePrompt() {
        
        AlertDialog.Builder builder;
        AlertDialog alert;
        
        builder = new AlertDialog.Builder( activity );
        
        builder.setTitle( getString( R.string.internet_unavailable ) );
        builder.setMessage( getString( R.string.internet_unavailable_message ) );
        builder.setIcon( android.R.drawable.ic_dialog_alert );
        // A null listener on the neutral button means the button only dismisses the dialog.
        builder.setNeutralButton( R.string.ok, null );
        
        alert = builder.create();
        alert.show();
    }
}
