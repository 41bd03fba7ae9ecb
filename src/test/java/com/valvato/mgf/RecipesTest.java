/*
 * Exercises recipes: the category tabs, search suggestions and results, the detail screen's
 * ingredients, steps, video and image, making a grocery list from a recipe, keeping ingredients
 * across a restart or an unreadable API response, and the recipe basket. Most tests wait for a
 * known recipe name before reading or clicking on-screen text, since lists fill after the screen
 * is shown. The first test replaces Picasso's static singleton with one whose downloader records
 * each requested URL and then fails, so image requests can be checked without fetching, and sets
 * the singleton back to null at its end. The constants at the bottom alias Recipe's category
 * values for use as tab indices.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.fragment.recipe.RecipeDetailFragment;

import org.junit.Test;

import java.util.List;

public class RecipesTest extends AppTestCase {

    @Test
    public void eachCategoryIsATabWithItsRecipesSortedByName() throws Exception {
        // A copy-on-write list, because Picasso calls the downloader on its own threads while the
        // test thread reads the list.
        final List<String> images = new java.util.concurrent.CopyOnWriteArrayList<>();
        setStatic(com.squareup.picasso.Picasso.class, "singleton", new com.squareup.picasso.Picasso.Builder(
                org.robolectric.RuntimeEnvironment.getApplication()).downloader(new com.squareup.picasso.Downloader() {
                    public Response load(android.net.Uri uri, int networkPolicy) throws java.io.IOException {
                        images.add(uri.toString());
                        // The URL is recorded before the throw, so every load fails without
                        // needing image data.
                        throw new java.io.IOException("not fetched in tests");
                    }

                    public void shutdown() {
                    }
                }).build());
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_RECIPES);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.recipes_pager);
        // The pager has 10 category tabs, and the tab at Recipe.DESSERTS is titled "DESSERT".
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("DESSERT", pager.getAdapter().getPageTitle(Recipe_DESSERTS));

        pager.setCurrentItem(Recipe_DESSERTS);
        awaitText("Mango Float");
        List<String> texts = screenTexts();
        // Desserts are sorted by name, Leche Flan before Mango Float, and Chicken Adobo from
        // another category must not appear on this tab.
        assertTrue(texts.indexOf("Leche Flan") < texts.indexOf("Mango Float"));
        assertTrue(texts.toString(), !texts.contains("Chicken Adobo"));
        // Tiles request the thumb image, and no request may ask for the large one.
        await("the tiles' images", () -> images.contains("http://recipes.example/images/thumb/mango-float.jpg"));
        assertTrue(images.toString(), !images.toString().contains("/large/"));
        // Setting the singleton back to null keeps the recording downloader from outliving this
        // test.
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
    }

    @Test
    public void searchSuggestsRecipesAndTheSearchKeyListsMatchingSlugs() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_RECIPES);
        shadowOf(Looper.getMainLooper()).idle();
        clickMenu(R.id.action_recipe_list_search);
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.recipes_pager_search_field);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recipes_pager_search_container).getVisibility());
        // The suggestion adapter is attached some time after the field opens, so the test waits
        // for it before typing.
        await("suggestions", () -> field.getAdapter() != null);

        field.setText("Chicken A");
        // "Chicken A" narrows the suggestions to exactly one recipe.
        await("the suggestion", () -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The dropdown's ListView is reached through the AutoCompleteTextView's private mPopup
        // field, and its first row is clicked as a tap would be.
        android.widget.ListView suggestions = ((android.widget.ListPopupWindow) getField(field, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chicken Adobo", title());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Chicken Adobo") instanceof RecipeDetailFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        clickMenu(R.id.action_recipe_list_search);
        field.setText("mango");
        // The search key with "mango" opens a Recipe Search screen listing every match, here Green
        // Mango Salad and Mango Float.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recipe Search", title());
        awaitText("Green Mango Salad");
        assertTrue(screenTexts().contains("Mango Float"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        clickMenu(R.id.action_recipe_list_search);
        field.setText("lasagna");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no matches shows this message instead of a list.
        awaitText("No recipe matches your search.");
    }

    @Test
    public void detailsShowIngredientsProcedureAndVideo() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_RECIPES);
        awaitText("Spring Rolls");
        clickItem("Spring Rolls");
        WebView ingredients = (WebView) activity.findViewById(R.id.recipe_detail_ingredients);
        // The ingredients view turns visible only once loaded, so the test waits before reading
        // its HTML.
        await("ingredients", () -> ingredients.getVisibility() == View.VISIBLE);

        String text = shadowOf(ingredients).getLastLoadDataWithBaseURL().data;
        // A group of ingredients gets its heading between two line breaks, and each ingredient
        // line is quantity, unit and name followed by a break.
        assertTrue(text, text.contains("<br/>SAUCE:<br/>"));
        assertTrue(text, text.contains("20 pc spring roll wrappers<br/>"));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.recipe_detail_steps)).getLastLoadDataWithBaseURL().data
                .contains("roll tightly"));
        // Spring Rolls has no video, so the video layout is gone; with no one logged in the
        // add-to-grocery button is gone too.
        assertEquals(View.GONE, activity.findViewById(R.id.recipe_detail_video_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recipe_detail_add_to_grocery).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewPager) activity.findViewById(R.id.recipes_pager)).setCurrentItem(Recipe_ENTREES);
        awaitText("Chicken Adobo");
        clickItem("Chicken Adobo");
        WebView video = (WebView) activity.findViewById(R.id.recipe_detail_video_web);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recipe_detail_video_layout).getVisibility());
        // For a recipe with a video, the layout shows and the loaded HTML carries the embed URL as
        // a src attribute.
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"https://www.youtube.com/embed/adobo01\""));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewPager) activity.findViewById(R.id.recipes_pager)).setCurrentItem(Recipe_DESSERTS);
        awaitText("Leche Flan");
        clickItem("Leche Flan");
        ImageView image = (ImageView) activity.findViewById(R.id.recipe_detail_image);
        // Leche Flan's image shows the default_image drawable; getCreatedFromResId reports which
        // resource the drawable was made from.
        assertEquals(R.drawable.default_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLoggedInUserAddsTheIngredientsAsANewGroceryList() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        awaitText("Spring Rolls");
        clickItem("Spring Rolls");
        View add = activity.findViewById(R.id.recipe_detail_add_to_grocery);
        // The grocery button is shown only for a logged-in user and only after the detail has
        // loaded, so the test waits for it.
        await("the grocery button", () -> add.getVisibility() == View.VISIBLE);

        click(add);
        EditText name = (EditText) latestDialog().findViewById(R.id.grocery_creator_dialog_field);
        // The dialog's name field is prefilled with the recipe's name, here replaced by "Party".
        assertEquals("Spring Rolls", name.getText().toString());
        name.setText("Party");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming opens the new list under its name as the fragment tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Party") instanceof GroceryListFragment);
        awaitText("Party");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A second list named Party from the same button is refused with the same message as
        // creating one directly.
        click(add);
        ((EditText) latestDialog().findViewById(R.id.grocery_creator_dialog_field)).setText("Party");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("GroceryList already exist.", dialogMessage());
    }

    @Test
    public void theIngredientsStayAfterARestartOrAResponseThatCannotBeRead() throws Exception {
        start();
        // After start, recipe "1" has at least one ingredient; the count is the baseline for both
        // checks below.
        int ingredients = RecipesController.getInstance().getIngredientsByRecipeId("1").length;
        assertTrue(ingredients > 0);

        freshControllers();
        RecipesController recipes = RecipesController.getInstance();
        // With fresh controllers, the recipes are loaded from the app's assets and saved again;
        // the count for recipe "1" must match, so the reload neither lost nor duplicated
        // ingredients.
        recipes.getAllRecipes(activity.getAssets());
        recipes.save();
        assertEquals(ingredients, recipes.getIngredientsByRecipeId("1").length);

        // The API answers 200 with a cut-off JSON body; the sync still returns recipes, and recipe
        // "1" keeps the same number of ingredients.
        apiAnswering(true, 200, "{\"recipes\": ");
        assertTrue(recipes.syncRecipes().length > 0);
        assertEquals(ingredients, recipes.getIngredientsByRecipeId("1").length);
    }

    @Test
    public void theBasketShowsTheUsersRecipesByNameAfterLogin() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_RECIPE_BASKET);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recipe Basket", title());

        awaitText("Spring Rolls");
        List<String> texts = screenTexts();
        int adobo = texts.indexOf("Chicken Adobo");
        // The basket lists recipes by name: Chicken Adobo, then Mango Float, then Spring Rolls.
        assertTrue(texts.toString(), adobo >= 0 && adobo < texts.indexOf("Mango Float")
                && texts.indexOf("Mango Float") < texts.indexOf("Spring Rolls"));

        // With no active network, the sync action shows a "No connection" dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickMenu(R.id.action_sync);
        assertEquals("No connection", String.valueOf(shadowOf(latestDialog()).getTitle()));
    }

    @Test
    public void anEmptyBasketSaysSo() throws Exception {
        start();
        com.valvato.mgf.model.RegistrationData data = new com.valvato.mgf.model.RegistrationData();
        data.firstName = "Lea";
        data.lastName = "Tan";
        data.email = "lea.tan@example.com";
        data.password = "secret123";
        // A newly registered user has an empty basket, so logging in as that user shows the empty
        // message.
        assertTrue(com.valvato.mgf.controller.UserController.getInstance().register(data));
        logIn("lea.tan@example.com", "secret123");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_RECIPE_BASKET);
        awaitText("Your recipe basket is empty.");
    }

    /**
     * These serve as both setCurrentItem targets and getPageTitle indices; the tab order follows
     * Recipe's category values, as the DESSERT title check shows.
     */
    private static final int Recipe_DESSERTS = com.valvato.mgf.model.Recipe.DESSERTS;
    private static final int Recipe_ENTREES = com.valvato.mgf.model.Recipe.ENTREES;
}
