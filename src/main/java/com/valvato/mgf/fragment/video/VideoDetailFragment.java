/*
 * Shows a Video passed in the arguments. The title and description appear as text, and the video's
 * htmlCode markup is loaded into a WebView. The options menu is emptied so no toolbar actions show
 * over the player.
 */
package com.valvato.mgf.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.Video;

/**
 * Plays a video in the app: its title, description and embed.
 */
public class VideoDetailFragment extends BaseFragment {

    public static final String TAG = "Watch Video";
    public static final String VIDEO_BUNDLE_KEY = "VIDEO";

    private Video mVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called, and the menu would not be cleared.
        setHasOptionsMenu(true);
        // The caller must store a Video under VIDEO_BUNDLE_KEY. onCreateView reads its fields with
        // no null check.
        mVideo = (Video) getArguments().getSerializable(VIDEO_BUNDLE_KEY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);

        ((TextView) view.findViewById(R.id.video_detail_title)).setText(mVideo.title);
        ((TextView) view.findViewById(R.id.video_detail_description)).setText(mVideo.description);

        // The embed is rendered with JavaScript enabled and a WebChromeClient, as recipe videos are.
        WebView web = (WebView) view.findViewById(R.id.video_detail_web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        // The whole embed markup is loaded as the page itself, not as a link. loadData has no base
        // URL, so relative addresses in the markup do not resolve.
        web.loadData(mVideo.htmlCode, "text/html", "utf-8");

        return view;
    }
}
