/*
 * Shows one recipe passed in the fragment arguments: its image, an ingredient list and procedure
 * in two HTML views, an optional embedded video, and a dialog that saves the ingredients as a
 * grocery list. PopulateViewsTask builds the ingredient HTML off the main thread and turns each
 * non-header ingredient into a GroceryItem stored in mGroceryItems, which the inner dialog later
 * reads. The add-to-grocery button stays hidden until that task finishes and a user is logged in,
 * so the dialog cannot open before the array exists.
 */
package com.valvato.mgf.fragment.recipe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.controller.RecipesController;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.model.GroceryItem;
import com.valvato.mgf.model.GroceryList;
import com.valvato.mgf.model.Ingredient;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.util.MgfUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that appears when a user taps on specific recipe. Display the
 * recipe's details.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class RecipeDetailFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "Recipe Details";
	public static final String RECIPE_BUNDLE_KEY = "RECIPE";
	
	/**
	 * Deserialized from the arguments in onCreate; every other method reads it, and the background
	 * task may replace its ingredients and strip tags from their fields.
	 */
	private Recipe mRecipe;
	/**
	 * Holds only non-header ingredients; filled by PopulateViewsTask and handed to the grocery
	 * list the dialog builds.
	 */
	private GroceryItem[] mGroceryItems;
	private TextView mAddToGroceryListButton;
	private ProgressBar mIngredientsProgressBar;
	private ProgressBar mProceduresProgressBar;
	private WebView mIngredientsText;
	private WebView mProceduresText;

	private PopulateViewsTask mPopulateViewsTask;
	
	private WebView mVideoWeb;
	private LinearLayout mVideoLayout;
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Built off the main thread in doInBackground and loaded into mIngredientsText in
	 * onPostExecute.
	 */
	StringBuilder ingredientText;
	
	@Override
	public void onBackStackChanged() {
		int stacks = fragmentManager.getBackStackEntryCount();
		boolean thisFragmentIsOnTop = fragmentManager.getBackStackEntryAt(
				stacks - 1).getName().equals(mRecipe.name);
		if ((mRecipe != null && fragmentManager.getBackStackEntryCount() == 2)
				|| thisFragmentIsOnTop) {
			activity.setActionBarTitle(mRecipe.name);
		}
	}

	@Override
	public void onClick(View view) {
		GroceryListCreatorDialog groceryListCreatorDialog = new GroceryListCreatorDialog();
		groceryListCreatorDialog.show(fragmentManager,
				GroceryListCreatorDialog.TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mRecipe = (Recipe) getArguments().getSerializable(RECIPE_BUNDLE_KEY);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the inherited menu leaves this screen with no action bar items.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipe_details, container,
				false);
		
		mIngredientsProgressBar = (ProgressBar) view.findViewById(R.id.recipe_detail_ingredients_progress_bar);
		mProceduresProgressBar = (ProgressBar) view.findViewById(R.id.recipe_detail_steps_progress_bar);
		
		// Both HTML views and the button start hidden behind progress bars; onPostExecute reveals
		// them once the task has built their content.
		mIngredientsText = ((WebView) view.findViewById(R.id.recipe_detail_ingredients));
		mIngredientsText.setVisibility(View.GONE);
		mProceduresText = ((WebView) view.findViewById(R.id.recipe_detail_steps));
		mProceduresText.setVisibility(View.GONE);
		mAddToGroceryListButton = ((TextView) view
				.findViewById(R.id.recipe_detail_add_to_grocery));
		mAddToGroceryListButton.setOnClickListener(this);
		// Shown in onPostExecute only for a logged-in user, so the dialog can't read mGroceryItems
		// before the task has set it.
		mAddToGroceryListButton.setVisibility(View.GONE);

		ImageView recipeImage = (ImageView) view.findViewById(R.id.recipe_detail_image);
		recipeImage.setTag(mRecipe.getImageLink());

		// Prefers the full image, falls back to the thumbnail, and uses the bundled default image
		// when both links are empty.
		if (!mRecipe.imageLink.equals("")) {
			Picasso.with(activity).load(mRecipe.imageLink).placeholder(R.drawable.default_image).into(recipeImage);
		} else if (!mRecipe.thumbnailLink.equals("")) {
			Picasso.with(activity).load(mRecipe.thumbnailLink).placeholder(R.drawable.default_image).into(recipeImage);
		} else {
			recipeImage.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
		}
		
		// The task is created and started only on the first view creation of this fragment
		// instance.
		if (mPopulateViewsTask == null) {
			mPopulateViewsTask = new PopulateViewsTask();
			mPopulateViewsTask.execute();
		}
		
		mVideoWeb = (WebView) view.findViewById(R.id.recipe_detail_video_web);
		mVideoLayout = (LinearLayout) view.findViewById(R.id.recipe_detail_video_layout);
		
		// The video layout is shown only when the recipe carries non-empty video HTML; JavaScript
		// and a chrome client are enabled so the embedded player can run.
		if (mRecipe.content_video != null && !"".equals(mRecipe.content_video)) {
		    mVideoWeb.getSettings().setJavaScriptEnabled(true);
		    mVideoWeb.setWebChromeClient(new WebChromeClient());
		    
		    // Fit the embedded video's dimensions to the available size (in dp)
		    float width = getResources().getDimension(R.dimen.rh);
		    float density = getResources().getDisplayMetrics().density;
		    // Converts the pixel dimension to dp; for example 960 px at density 2.0 gives
		    // videoWidth 480, and the height replacement below becomes 480 * 355 / 600 = 284 in
		    // integer arithmetic.
		    int videoWidth = (int) (width / density);
		    
		    String videoHtml = mRecipe.content_video;
		    // The quoted width "600" becomes videoWidth and the quoted height "355" keeps the 600:355 ratio.
		    videoHtml = videoHtml.replace("\"600\"", "\"" + videoWidth + "\"").replace("\"355\"", "\"" + videoWidth * 355 / 600 + "\"");
		    mVideoWeb.loadData(videoHtml, "text/html", "utf-8");
		} else {
			mVideoLayout.setVisibility(View.GONE);
		}
		
		return view;
	}

	@SuppressLint("ValidFragment")
	private class GroceryListCreatorDialog extends DialogFragment
			implements DialogInterface.OnClickListener {
		public static final String TAG = "Recipe Detail - Add to Grocery List";

		private GroceryList mGroceryList;
		private EditText mGroceryListNameField;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mGroceryList.name = mGroceryListNameField.getText().toString();

				GroceriesController groceriesController = GroceriesController
						.getInstance();
				boolean isGroceryListAdded = groceriesController
						.addGroceryList(mGroceryList);
				if (isGroceryListAdded) {
					GroceryListFragment fragment = new GroceryListFragment();
					activity.showFragment(fragment, mGroceryList.name);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("GroceryList already exist.");
					builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A fresh GroceryList is built each time the dialog is created: it is named after the
			// recipe, owned by the current user's foodie id, and holds the items from the
			// background task.
			mGroceryList = new GroceryList();
			mGroceryList.name = mRecipe.name;
			mGroceryList.foodieId = UserController.getInstance().getFoodieId();
			mGroceryList.groceries = mGroceryItems;

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_dialog_create_grocery_list, null);
			mGroceryListNameField = (EditText) view
					.findViewById(R.id.grocery_creator_dialog_field);
			// Prefilled with the recipe name so accepting without edits keeps that name.
			mGroceryListNameField.setText(mRecipe.name);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(
					R.string.grocery_lists_create_dialog_title));
			builder.setView(view);
			builder.setPositiveButton(R.string.grocery_lists_create_button_label,
					this);
			builder.setNegativeButton(R.string.grocery_lists_cancel_button_label,
					this);

			return builder.create();
		}
	}
	
	/**
	 * Parses ingredients on a background thread, then on the main thread swaps the progress bars
	 * for the populated views.
	 */
	private class PopulateViewsTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Fetches ingredients from the controller only when the recipe arrived with an empty
			// array.
			if (mRecipe.ingredients != null && mRecipe.ingredients.length == 0) {
				mRecipe.ingredients = RecipesController.getInstance().getIngredientsByRecipeId(mRecipe.id);
			}
			ArrayList<GroceryItem> legitGroceryItems = new ArrayList<GroceryItem>();
			int loopCount = 0;

			String unit;
			String quantity;

			ingredientText = new StringBuilder();
			// Headers become uppercase lines wrapped in breaks; other ingredients become a
			// bulleted "quantity unit name" line, e.g. quantity "2", unit "cups", name "flour"
			// gives "• 2 cups flour".
			for (Ingredient ingredient : mRecipe.ingredients) {
				unit = Html.fromHtml(ingredient.unit).toString();
				quantity = Html.fromHtml(ingredient.quantity).toString();

				if (isHeader(ingredient.name)) {
					ingredientText.append("<br/>")
							.append(ingredient.name.toUpperCase(Locale.getDefault())).append("<br/>");
				} else {
					ingredientText.append("\t\u2022&nbsp;").append(quantity).append(" ").append(unit)
							.append(" ").append(ingredient.name).append("<br/>");

					// The item shares the Ingredient object, so stripping tags below also changes
					// the recipe's own ingredient, while ingredientText already holds the
					// unstripped name.
					GroceryItem item = new GroceryItem();
					item.ingredient = ingredient;
					item.cleared = false;
					
					item.ingredient.name = MgfUtil.removeHTMLTags(item.ingredient.name);
					item.ingredient.unit = MgfUtil.removeHTMLTags(item.ingredient.unit);
					item.ingredient.quantity = MgfUtil.removeHTMLTags(item.ingredient.quantity);
					
					
					legitGroceryItems.add(item);
				}

				loopCount++;
			}
			// Copies the collected items into the array the dialog uses; a recipe with only
			// headers yields an empty array.
			mGroceryItems = new GroceryItem[legitGroceryItems.size()];
			for (int i = 0; i < mGroceryItems.length; i++) {
				mGroceryItems[i] = legitGroceryItems.get(i);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mIngredientsProgressBar.setVisibility(View.GONE);
			mProceduresProgressBar.setVisibility(View.GONE);
			
			mIngredientsText.setVisibility(View.VISIBLE);
			mProceduresText.setVisibility(View.VISIBLE);
			
			mIngredientsText.loadDataWithBaseURL(null, ingredientText.toString(), "text/html", "utf-8", null);
			mIngredientsText.setBackgroundColor(Color.TRANSPARENT);
			mProceduresText.loadDataWithBaseURL(null, mRecipe.procedure, "text/html", "utf-8", null);
			mProceduresText.setBackgroundColor(Color.TRANSPARENT);
			if (UserController.getInstance().isUserLoggedIn()) {
				mAddToGroceryListButton.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * A header is one run of word characters followed by a colon once HTML is decoded:
		 * "Sauce:" qualifies, while "For the sauce:" contains spaces and does not.
		 */
		private boolean isHeader(String ingredientName) {
			return Html.fromHtml(ingredientName).toString()
					.matches("\\w+:");
		}
	}
}
