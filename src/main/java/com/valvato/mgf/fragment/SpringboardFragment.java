/*
 * Home screen with six image buttons, each opening a section through the host activity's
 * showFragment. The grocery list, meal plans and recipe basket need a logged-in user and send
 * anyone else to the login screen; recipes, videos and articles open without that check. The
 * action bar title goes back to this screen's name once the back stack is empty.
 */
package com.valvato.mgf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.mgf.R;
import com.valvato.mgf.controller.UserController;

public class SpringboardFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "My Great Food";

    @Override
    public void onBackStackChanged() {

        // Zero entries means no pushed screen is left, so the home title is set again.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activity.setActionBarTitle(TAG);
        }

    }

    @Override
    public void onClick(View view) {

        // Login state is read on every tap, so logging in or out elsewhere takes effect on the
        // next tap.
        UserController userController = UserController.getInstance();
        switch (view.getId()) {

        case R.id.springboard_grocery:

            if (userController.isUserLoggedIn()) {
                activity.showFragment(new GroceryListFragment(), GroceryListFragment.TAG);
            } else {
                activity.redirectToLoginScreen();
            }
            break;

        case R.id.springboard_meal_plans:

            if (userController.isUserLoggedIn()) {
                activity.showFragment(new WeelyMealPlansFragment(), WeelyMealPlansFragment.TAG);
            } else {
                activity.redirectToLoginScreen();
            }
            break;

        case R.id.springboard_recipes:

            // No login check here, unlike the grocery, meal plan and basket cases.
            activity.showFragment(new RecipesFragment(), RecipesFragment.TAG);
            break;

        case R.id.springboard_recipe_basket:

            if (userController.isUserLoggedIn()) {
                activity.showFragment(new RecipeBasketFragment(), RecipeBasketFragment.TAG);
            } else {
                activity.redirectToLoginScreen();
            }
            break;

        case R.id.springboard_videos:

            activity.showFragment(new VideosGridListFragment(), VideosGridListFragment.TAG);
            break;

        case R.id.springboard_articles:

            activity.showFragment(new ContentsFragment(), ContentsFragment.TAG);
            break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Leaves the menu as it is, whereas the registration and video screens clear theirs.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_springboard, container, false);

        // Each button's id must match a case in onClick, which routes by view id; an id with no
        // case does nothing.
        ImageView groceryButton = (ImageView) view.findViewById(R.id.springboard_grocery);
        groceryButton.setOnClickListener(this);

        ImageView mealPlansButton = (ImageView) view.findViewById(R.id.springboard_meal_plans);
        mealPlansButton.setOnClickListener(this);

        ImageView recipesButton = (ImageView) view.findViewById(R.id.springboard_recipes);
        recipesButton.setOnClickListener(this);

        ImageView recipeBasketButton = (ImageView) view.findViewById(R.id.springboard_recipe_basket);
        recipeBasketButton.setOnClickListener(this);

        ImageView videosButton = (ImageView) view.findViewById(R.id.springboard_videos);
        videosButton.setOnClickListener(this);

        ImageView articlesButton = (ImageView) view.findViewById(R.id.springboard_articles);
        articlesButton.setOnClickListener(this);

        return view;

    }
}
