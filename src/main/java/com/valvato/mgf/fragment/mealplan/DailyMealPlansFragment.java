package com.valvato.mgf.fragment.mealplan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.mgf.R;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.WeeklyMealPlan;

/**
 * This fragment shows the daily meal plans in a particular week
 */
public class DailyMealPlansFragment extends BaseFragment {

    public static final String TAG = "Daily Meal Plans";

    // Used to pass in the selected weekly meal plan from the list of results
    public static final String WEEKLY_MEAL_PLANS_BUNDLE_KEY = "WEEKLY_MEAL_PLAN";

    // Pager for the different daily meal plans
    private ViewPager mViewPager;

    // The current weekly meal plan being viewed
    private WeeklyMealPlan mWeeklyMealPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meal_plans, container, false);

        // Get the view pager
        mViewPager = (ViewPager) root.findViewById(R.id.meal_plans_pager);
        // Setup the tab strip
        PagerTabStrip pageTabStrip = (PagerTabStrip) root.findViewById(R.id.meal_plans_pager_tab_strip);
        pageTabStrip.setDrawFullUnderline(true);
        pageTabStrip.setTabIndicatorColor(getResources().getColor(R.color.red));
        pageTabStrip.setBackgroundColor(getResources().getColor(R.color.white_dark));
        pageTabStrip.setNonPrimaryAlpha(0.25f);
        pageTabStrip.setTextColor(getResources().getColor(R.color.gray));
        pageTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        // The adapter created in onResume reads this plan, so it must be in the arguments; the
        // page count dereferences it with no null check.
        mWeeklyMealPlan = (WeeklyMealPlan) getArguments().getSerializable(WEEKLY_MEAL_PLANS_BUNDLE_KEY);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, so this screen shows no action items.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup the view pager
        MealPlansSectionsPageAdapter pageAdapter = new MealPlansSectionsPageAdapter(getChildFragmentManager());
        // Each resume installs a fresh adapter. The child fragment manager is used because the day
        // pages are fragments nested inside this one.
        mViewPager.setAdapter(pageAdapter);
    }

    @Override
    public void onBackStackChanged() {
        // Restore the title when this fragment is back at the second back stack level
        if(mWeeklyMealPlan != null && fragmentManager.getBackStackEntryCount() == 2) {
            activity.setActionBarTitle(mWeeklyMealPlan.name);
        }
    }

    /**
     * A page adapter for the meal planner pager
     */
    private class MealPlansSectionsPageAdapter extends FragmentStatePagerAdapter {

        public MealPlansSectionsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Pages are counted from getDays() but filled from dailyMealPlans. dailyMealPlans must
            // have at least as many entries as getDays(), or getItem throws for the last pages.
            return mWeeklyMealPlan.getDays().length;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page gets its day's plan through its own arguments. FragmentStatePagerAdapter
            // can destroy pages and rebuild them from saved state, so the data must travel in the
            // bundle.
            bundle.putSerializable(MealsListFragment.DAILY_MEAL_PLAN_BUNDLE_KEY, mWeeklyMealPlan.dailyMealPlans[position]);
            Fragment fragment = new MealsListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mWeeklyMealPlan.getDays()[position];
        }

    }

}
