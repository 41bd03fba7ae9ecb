package com.valvato.mgf.fragment.mealplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.MealsListAdapter;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.DailyMealPlan;
import com.valvato.mgf.model.Meal;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.model.SectionedAdapterItem;

import java.util.ArrayList;

/**
 * This class shows a single day's meal plan which is all the food items included in that day
 */
public class MealsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "Meal List";

    public static final String DAILY_MEAL_PLAN_BUNDLE_KEY = "DAILY_MEAL_PLAN";

    // View displays for the list
    private ListView    mListView;
    private ProgressBar mProgressBar;
    private TextView    mProgressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_standard_list, container, false);

        mListView = (ListView) root.findViewById(R.id.standard_list);
        // Hidden first; setUpListView makes it visible as soon as its adapter is set.
        mListView.setVisibility(View.GONE);
        setUpListView();

        mProgressBar = (ProgressBar) root.findViewById(R.id.standard_list_progress_bar);
        // The progress views stay hidden because the data comes from the arguments and nothing
        // loads in the background.
        mProgressBar.setVisibility(View.GONE);
        mProgressText = (TextView) root.findViewById(R.id.standard_list_progress_text);
        mProgressText.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Section headers are also items in the list. They fail the Recipe check below, so
        // clicking them does nothing.
        SectionedAdapterItem item = (SectionedAdapterItem) parent.getItemAtPosition(position);
        if(item instanceof Recipe) {
            Recipe recipe = (Recipe) item;
            // Only open the detail screen for recipes that have a procedure
            if(!recipe.procedure.equals("")) {
                showRecipeDetailScreen(recipe);
            }
        }
    }

    /**
     * Display the meals for this daily meal plan
     */
    private void setUpListView() {
        // The day's plan must be in the arguments; its meals and each meal's recipes are read with
        // no null checks.
        DailyMealPlan plan = (DailyMealPlan) getArguments().getSerializable(DAILY_MEAL_PLAN_BUNDLE_KEY);
        ArrayList<SectionedAdapterItem> mealPlanItems = new ArrayList<SectionedAdapterItem>();
        // Add a section for each meal and its recipes for a particular meal
        for(int i = 0; i < plan.meals.length; i ++) {
            Meal currentMeal = plan.meals[i];
            // Check first if we have already added a section header for this meal type,
            // so meals of the same type share one section
            boolean isFirstMealSection = true;
            for(SectionedAdapterItem item : mealPlanItems) {
                if(item instanceof MealsListAdapter.MealPlanSectionHeader) {
                    MealsListAdapter.MealPlanSectionHeader header = (MealsListAdapter.MealPlanSectionHeader) item;
                    // Types are matched with case-sensitive String.equals, so "Lunch" and "lunch"
                    // would get separate headers.
                    if(header.title.equals(currentMeal.getType())) {
                        isFirstMealSection = false;
                    }
                }
            }
            // Add a section header for the current meal
            if(isFirstMealSection) {
                // Sections appear in the order their type first occurs in plan.meals.
                mealPlanItems.add(new MealsListAdapter.MealPlanSectionHeader(currentMeal.getType()));
            }
            // Add all the recipes for this meal in the same section
            for(Recipe recipe : currentMeal.recipes) {
                mealPlanItems.add(recipe);
            }
        }
        MealsListAdapter adapter = new MealsListAdapter(getActivity(), mealPlanItems);

        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
        mListView.setVisibility(View.VISIBLE);
    }

}
