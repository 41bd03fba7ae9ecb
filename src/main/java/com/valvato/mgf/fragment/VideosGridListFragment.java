/*
 * Shows all videos in a grid, loading them in a background task that also sorts them by title. A
 * progress bar shows until the task ends; then the grid appears, or a no-content message if the
 * list is empty. Tapping a video opens its link in an outside app when the YouTube app is
 * installed, and otherwise opens a detail screen with the video in its arguments. On a
 * configuration change the layout is inflated again into the existing root, and loading restarts
 * unless a task is still running.
 */
package com.valvato.mgf.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.VideoGridListAdapter;
import com.valvato.mgf.controller.ContentsController;
import com.valvato.mgf.fragment.video.VideoDetailFragment;
import com.valvato.mgf.model.Video;
import com.valvato.mgf.util.MgfUtil;

import java.util.Arrays;
import java.util.Comparator;

public class VideosGridListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Serves as its own comparator so the sort can run inside doInBackground, off the UI thread.
     */
    private class RetrieveVideosTask extends AsyncTask<Void, Void, Video[]> implements Comparator<Video> {

        @Override
        public int compare(Video lhs, Video rhs) {

            // String compareTo orders by character code, so it is case-sensitive: Zucchini sorts
            // before apple.
            return lhs.title.compareTo(rhs.title);
        }

        @Override
        protected Video[] doInBackground(Void... params) {

            Video[] videos = ContentsController.getInstance().getVideos();
            Arrays.sort(videos, this);
            return videos;
        }

        @Override
        protected void onPostExecute(Video[] result) {

            super.onPostExecute(result);
            // A screen already left has no views to fill; on its return a new view shows the list.
            if (!VideosGridListFragment.this.isAdded()) {
                return;
            }

            // The view fields are read only now, so a task started before a configuration change
            // fills the views built after it.
            populateGridView(result);
            mProgressBar.setVisibility(View.GONE);
            showOrHideVideoRetrieveMessage(result.length == 0);
        }

        private void populateGridView(Video[] result) {

            VideoGridListAdapter adapter = new VideoGridListAdapter(getActivity(), result);
            mGridView.setOnItemClickListener(VideosGridListFragment.this);
            mGridView.setAdapter(adapter);
            mGridView.setVisibility(View.VISIBLE);
        }

        private void showOrHideVideoRetrieveMessage(boolean hasNoResult) {

            // isAdded is checked because getResources() needs an attached fragment.
            if (hasNoResult && VideosGridListFragment.this.isAdded()) {
                mProgressText.setText(getResources().getString(R.string.no_content_loaded));
                mProgressText.setVisibility(View.VISIBLE);

            } else {
                mProgressText.setVisibility(View.GONE);
            }
        }
    }

    public static final String TAG = "Videos";

    private GridView mGridView;

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Kept so that a new load starts only when no earlier one is running.
     */
    private RetrieveVideosTask mRetrieveVideosTask;
    @Override
    public void onBackStackChanged() {

        if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.setActionBarTitle(TAG);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The content is rebuilt inside the existing root: old children are removed, the layout is
        // inflated into it, and the fields are pointed at the new views.
        ViewGroup root = (ViewGroup) getView();

        if (root != null) {
            root.removeAllViews();
        }

        // With a non-null root the inflated layout is attached to it and root is returned, and
        // initViews then searches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_video_list, root);
        initViews(view);
        // If the earlier load is still running, no new task starts; that task fills the new views
        // when it ends.
        startVideosRetrieveTask();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The title and menu flag are set here rather than in onCreate, so they are applied each
        // time the view is created.
        activity.setActionBarTitle(TAG);
        setHasOptionsMenu(true);

        initViews(view);
        startVideosRetrieveTask();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        Video video = (Video) adapter.getItemAtPosition(position);
        // Any app that handles ACTION_VIEW for the link may open it; if none can, the detail
        // screen is shown instead.
        if (MgfUtil.isAppInstalled("com.google.android.youtube", getActivity())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getVideoLink()));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                showVideoDetailScreen(video);
            }
        } else {
            showVideoDetailScreen(video);
        }
    }

    private void showVideoDetailScreen(Video video) {

        Bundle args = new Bundle();
        // The video goes to the detail screen serialized in the arguments, and its title serves as
        // the tag given to showFragment.
        args.putSerializable(VideoDetailFragment.VIDEO_BUNDLE_KEY, video);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment, video.title);
    }

    private void initViews(View view) {

        mGridView = (GridView) view.findViewById(R.id.video_grid);
        // The grid is hidden and the progress bar shown until onPostExecute swaps them.
        mGridView.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) view.findViewById(R.id.video_list_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mProgressText = (TextView) view.findViewById(R.id.video_list_progress_text);
    }

    private void startVideosRetrieveTask() {
        // A new task starts when there is none yet or the last one is no longer running. An
        // AsyncTask can be executed only once, so each load makes a fresh instance.
        boolean taskNotRunning = mRetrieveVideosTask != null && mRetrieveVideosTask.getStatus() != AsyncTask.Status.RUNNING;
        if ((mRetrieveVideosTask == null) || taskNotRunning) {
            mRetrieveVideosTask = new RetrieveVideosTask();
            mRetrieveVideosTask.execute();
        }
    }

}
