/*
 * Shows weekly meal plans as a two-page pager with a styled tab strip, where each page is a
 * WeeklyMealPlansListFragment. onCreate turns on the options menu and onCreateView inflates the
 * layout and styles the strip. The pager's adapter is attached only in onResume. Page 0 and page 1
 * differ only in the boolean the adapter passes to the list fragment under
 * WEEKLY_MEAL_PLAN_TYPE_KEY. onBackStackChanged puts TAG back in the action bar once the back
 * stack is down to one entry.
 */
package com.valvato.mgf.fragment;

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
import com.valvato.mgf.fragment.mealplan.WeeklyMealPlansListFragment;

public class WeelyMealPlansFragment extends BaseFragment {

    public static final String TAG = "Meal Plans";

    private ViewPager mViewPager;

    @Override
    public void onBackStackChanged() {
        // A count of exactly one means this screen is on top again, so the action bar title is set
        // back to TAG.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.setActionBarTitle(TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items put there by the activity or other fragments, so only the
        // sync menu is left.
        menu.clear();
        inflater.inflate(R.menu.sync, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meal_plans, container, false);

        // Kept in a field because the adapter is attached later, in onResume, not here.
        mViewPager = (ViewPager) rootView.findViewById(R.id.meal_plans_pager);

        // Configure ViewPager Tab Strip
        PagerTabStrip pagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.meal_plans_pager_tab_strip);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.red));
        pagerTabStrip.setBackgroundColor(getResources().getColor(R.color.white_dark));
        // Titles of the pages that are not selected are drawn at 25% opacity, so the current page
        // stands out.
        pagerTabStrip.setNonPrimaryAlpha(0.25f);
        pagerTabStrip.setTextColor(getResources().getColor(R.color.gray));
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built on every resume, so the pages are recreated each time the screen
        // comes back. It uses the child fragment manager because the pages are nested inside this
        // fragment.
        MealPlansSectionsPageAdapter myMealPlanAdapter = new MealPlansSectionsPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(myMealPlanAdapter);
    }

    /**
     * A {@link android.support.v4.app.FragmentStatePagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    private static class MealPlansSectionsPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Indexed by page position, so the order must match getItem: index 0 is the page given
         * false, and index 1 is the page given true.
         */
        private static final String[] TITLES = {
                "MY MEAL PLANS",
                "SUGGESTED MEAL PLANS"
        };


        public MealPlansSectionsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Position 0 passes false and every other position passes true; with a count of 2,
            // that means position 1.
            if (position == 0) {
                Bundle args = new Bundle();
                args.putBoolean(WeeklyMealPlansListFragment.WEEKLY_MEAL_PLAN_TYPE_KEY, false);

                fragment = new WeeklyMealPlansListFragment();
                fragment.setArguments(args);
            } else {
                Bundle args = new Bundle();
                args.putBoolean(WeeklyMealPlansListFragment.WEEKLY_MEAL_PLAN_TYPE_KEY, true);

                fragment = new WeeklyMealPlansListFragment();
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions below getCount, here 0 or 1, so the index stays
            // inside TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // There are 2 pages in the pager
            return 2;
        }
    }
}
