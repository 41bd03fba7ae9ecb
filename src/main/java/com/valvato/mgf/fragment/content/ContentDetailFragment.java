/*
 * Shows one Content item passed in the arguments bundle. The title and date appear as text, and
 * the body appears as HTML in a WebView with a see-through background.
 */
package com.valvato.mgf.fragment.content;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.fragment.BaseFragment;
import com.valvato.mgf.model.Content;

/**
 * Shows one article or event: its title, date published and HTML body.
 */
public class ContentDetailFragment extends BaseFragment {

    public static final String TAG = "Content Details";
    public static final String CONTENT_BUNDLE_KEY = "CONTENT";

    private Content mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must store a Content under CONTENT_BUNDLE_KEY. onCreateView reads its fields
        // with no null check.
        mContent = (Content) getArguments().getSerializable(CONTENT_BUNDLE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_detail, container, false);

        ((TextView) view.findViewById(R.id.content_detail_title)).setText(mContent.title);
        ((TextView) view.findViewById(R.id.content_detail_date)).setText(mContent.datePublished);

        WebView body = (WebView) view.findViewById(R.id.content_detail_body);
        // The body is loaded as a UTF-8 HTML string. With a null base URL, relative addresses in
        // it have no page to resolve against.
        body.loadDataWithBaseURL(null, mContent.body, "text/html", "utf-8", null);
        // Set transparent so the layout's own background shows behind the HTML.
        body.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }
}
