package com.valvato.mgf.fragment.mealplan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.WeeklyMealPlansListAdapter;
import com.valvato.mgf.async.ShortAsyncTask;
import com.valvato.mgf.controller.MealPlansController;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.WeeklyMealPlan;
import com.valvato.mgf.util.MgfUtil;

import java.util.ArrayList;

/**
 * This fragment shows a list of the weekly meal plans
 *
 * It expects to know whether a list of suggested meals should be loaded,
 * or the user's own meal plans should be loaded.
 */
public class WeeklyMealPlansListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "Meal Plans List";

    // The bundle key for determining which type of meal plan to display with this list
    // "true" loads suggested meals, "false" loads the user's meal plans
    public static final String WEEKLY_MEAL_PLAN_TYPE_KEY = "LOAD_SUGGESTED_MEALS";

    private ListView    mWeeklyMealPlansListView;
    private ProgressBar mProgressBar;
    private TextView    mProgressText;

    // Have a special reference to our sync action bar item
    // So we can enable/disable it while we're loading
    private MenuItem mSyncActionBarMenu;

    // Whether this list should load suggested meals or the user's meal plans
    private boolean mLoadSuggestedMeals;

    // Background retrieval task
    private RetrieveMealPlansTask mRetrieveMealPlanTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key defaults to false, so the list loads the user's own meal plans.
        mLoadSuggestedMeals = getArguments().getBoolean(WEEKLY_MEAL_PLAN_TYPE_KEY, false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_standard_list, container, false);

        mWeeklyMealPlansListView = (ListView) root.findViewById(R.id.standard_list);
        mWeeklyMealPlansListView.setVisibility(View.GONE);
        mProgressBar  = (ProgressBar) root.findViewById(R.id.standard_list_progress_bar);
        mProgressText = (TextView) root.findViewById(R.id.standard_list_progress_text);
        mProgressText.setVisibility(View.GONE);

        // The first load is not forced; whether it syncs is left to MgfUtil.shouldSync. This runs
        // each time the view is created, and the running check prevents duplicate loads.
        startMealRetrievalTask(false);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean syncButtonIsClicked = item.getItemId() == R.id.action_sync;
        // Network availability is checked on every item selection, including items other than
        // sync.
        boolean networkIsUnavailable = !MgfUtil.isNetworkAvailable(activity);
        if(syncButtonIsClicked && networkIsUnavailable) {
            // When offline, the sync item stays enabled and no task is started.
            showNetworkUnavailablePrompt();
        } else if(syncButtonIsClicked) {
            // Disable sync menu during the retrieval task
            mSyncActionBarMenu = item;
            // The item is kept so enableSyncMenu can remove the spinner and re-enable it, whether
            // the task finishes or is cancelled.
            mSyncActionBarMenu.setActionView(R.layout.view_indeterminate_progress);
            mSyncActionBarMenu.setEnabled(false);
            startMealRetrievalTask(true);
        }
        // The result of super is always returned, even when the sync was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the detail screen for the daily meal plans of the selected list
        WeeklyMealPlan plan = (WeeklyMealPlan) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DailyMealPlansFragment.WEEKLY_MEAL_PLANS_BUNDLE_KEY, plan);
        DailyMealPlansFragment fragment = new DailyMealPlansFragment();
        fragment.setArguments(bundle);
        activity.showFragment(fragment, DailyMealPlansFragment.TAG);
    }

    /**
     * Launch the background task to retrieve the meal plans
     * @param shouldForceSync Whether we should force our MGF service
     *                        call or not
     */
    private void startMealRetrievalTask(boolean shouldForceSync) {
        // Don't start a new task while the current one is still running
        if (mRetrieveMealPlanTask == null || mRetrieveMealPlanTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveMealPlanTask = new RetrieveMealPlansTask(shouldForceSync);
            mRetrieveMealPlanTask.execute();
        }
    }

    /**
     * Load the list of meal plans in the background
     */
    private class RetrieveMealPlansTask extends ShortAsyncTask<Void, Void, ArrayList<WeeklyMealPlan>> {

        // Whether we force our MGF service call or not
        private boolean mForceSync;

        public RetrieveMealPlansTask(boolean forceSync) {
            mForceSync = forceSync;
        }

        @Override
        protected ArrayList<WeeklyMealPlan> doInBackground(Void... params) {
            UserController userController = UserController.getInstance();
            MealPlansController mealPlansController = MealPlansController.getInstance();
            ArrayList<WeeklyMealPlan> weeklyMealPlans;

            // Suggested plans need no login and ignore the force flag.
            if(mLoadSuggestedMeals) {
                Log.e(TAG, "mLoadSuggestedMeals = " + mLoadSuggestedMeals);
                // Get the list of suggested meals
                weeklyMealPlans = mealPlansController.getSuggestedMealPlans();
            } else if (userController.isUserLoggedIn()){
                // Get the list of meal plans for the logged in user
                boolean shouldSyncMealPlans = mForceSync ||
                        MgfUtil.shouldSync(activity, TAG);
                Log.e(TAG, "sync = " + shouldSyncMealPlans);
                weeklyMealPlans = mealPlansController.getMealPlans(userController.getFoodieId(), shouldSyncMealPlans);
            } else {
                // Show empty list when user is not logged in
                weeklyMealPlans = new ArrayList<WeeklyMealPlan>();
            }
            return weeklyMealPlans;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and any earlier message are hidden while loading.
            mWeeklyMealPlansListView.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // Start the timer only for forced syncs
            if(mForceSync) {
                startTimer();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run for a cancelled AsyncTask, so the menu must be restored
            // here as well.
            enableSyncMenu();

            // Inspect our adapter to show our proper progress text
            mProgressBar.setVisibility(View.GONE);
            mWeeklyMealPlansListView.setVisibility(View.VISIBLE);
            // A null adapter means no result was ever shown. It does not count as empty, so no
            // text appears and only the bare list is shown.
            boolean isAdapterEmpty = mWeeklyMealPlansListView.getAdapter() != null
                    && mWeeklyMealPlansListView.getAdapter().getCount() == 0;
            if(isAdapterEmpty) {
                // Show "No Content" text when the adapter is empty upon cancelling
                mProgressText.setVisibility(View.VISIBLE);
                mProgressText.setText(getResources().getString(R.string.no_content_loaded));
            }
        }

        @Override
        protected void onPostExecute(ArrayList<WeeklyMealPlan> result) {
            super.onPostExecute(result);
            // The result must be non-null; it is used directly without a check.
            WeeklyMealPlansListAdapter adapter = new WeeklyMealPlansListAdapter(getActivity(), result.toArray(new WeeklyMealPlan[result.size()]));
            mWeeklyMealPlansListView.setOnItemClickListener(WeeklyMealPlansListFragment.this);
            mWeeklyMealPlansListView.setAdapter(adapter);
            mWeeklyMealPlansListView.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.GONE);
            if(result.size() > 0) {
                mProgressText.setVisibility(View.GONE);
            } else if (isAdded()) {
                mProgressText.setVisibility(View.VISIBLE);
                mProgressText.setText(getResources().getString(R.string.meal_plan_list_no_result));
            }
            enableSyncMenu();
        }

        private void enableSyncMenu() {
            // Enable our sync menu button in both success and cancel case
            if(mSyncActionBarMenu != null) {
                // Clearing the action view removes the spinner and brings back the normal item.
                mSyncActionBarMenu.setActionView(null);
                mSyncActionBarMenu.setEnabled(true);
            }
        }

    }

}
