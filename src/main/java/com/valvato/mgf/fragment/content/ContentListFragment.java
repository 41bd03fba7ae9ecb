/*
 * Lists content items that are fetched in the background: articles when mType is Content.ARTICLE,
 * and events for any other value. onCreateView hides the list and shows a progress bar. Each
 * onResume then starts RetrieveContentByCategoryTask with mType. The task asks the
 * ContentsController singleton off the main thread, then in onPostExecute binds the adapter, shows
 * the list, hides the progress bar and, when nothing came back, shows a no-result message. Tapping
 * a row opens a ContentDetailFragment that receives the item in its arguments.
 */
package com.valvato.mgf.fragment.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.adapter.ContentListAdapter;
import com.valvato.mgf.controller.ContentsController;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.Content;

public class ContentListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "Updates";

    private ListView mListView;

    private ProgressBar mProgressBar;
    private TextView mProgressText;

    /**
     * Public so the creator can set it before the fragment resumes; it is read on every onResume.
     */
    public String mType = Content.ARTICLE;

    @Override
    public void onBackStackChanged() {
        if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.setActionBarTitle(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_list, container, false);

        /**
         * Instantiate fragment UI components
         */
        mListView = (ListView) rootView.findViewById(R.id.content_list);
        // The list stays hidden and the progress bar visible until the task delivers its results.
        mListView.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.content_list_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mProgressText = (TextView) rootView.findViewById(R.id.content_list_progress_text);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Content item = (Content) parent.getItemAtPosition(position);

        Bundle args = new Bundle();
        // The whole Content object goes into the arguments as a Serializable, and its title
        // becomes the action bar title of the detail screen.
        args.putSerializable(ContentDetailFragment.CONTENT_BUNDLE_KEY, item);

        ContentDetailFragment f = new ContentDetailFragment();
        f.setArguments(args);

        activity.showFragment(f, item.title);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the detail screen fetches the content again.
        new RetrieveContentByCategoryTask().execute(mType);
    }

    private class RetrieveContentByCategoryTask extends AsyncTask<String, Void, Content[]> {

        @Override
        protected Content[] doInBackground(String... params) {
            ContentsController controller = ContentsController.getInstance();
            Content[] content  = null;
            // params[0] is mType. Any value that is not equal to Content.ARTICLE falls through to
            // events.
            if (params[0].equals(Content.ARTICLE)) {
                content = controller.getArticles();
            } else {
                content = controller.getEvents();
            }

            return content;
        }

        @Override
        protected void onPostExecute(Content[] contents) {
            super.onPostExecute(contents);

            ContentListAdapter adapter = new ContentListAdapter(getActivity(), contents);

            // The click listener is set together with the adapter, at the point where the list
            // first becomes visible.
            mListView.setOnItemClickListener(ContentListFragment.this);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.GONE);

            // getResources needs the fragment to be attached, so the no-result text is only set
            // while isAdded is true; a zero-length array is what triggers it.
            if (contents.length == 0 && ContentListFragment.this.isAdded()) {
                mProgressText.setVisibility(View.VISIBLE);
                mProgressText.setText(getResources().getString(R.string.content_no_result));
            }
        }
    }
}
