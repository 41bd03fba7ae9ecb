/*
 * Lists article contents as rows showing a title and a thumbnail loaded from the content's
 * thumbnail URL. Rows are recycled through a holder stored as each view's tag, and an empty
 * thumbnail URL falls back to a default image.
 */
package com.valvato.mgf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.model.Content;
import com.squareup.picasso.Picasso;

public class ContentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The varargs array is stored as passed and backs getCount and getItem directly.
	 */
	private Content[] mContents;

	public ContentListAdapter(Context context, Content... contents) {

		mContext = context;
		mContents = contents;

	}

	@Override
	public int getCount() {

		return mContents.length;

	}

	@Override
	public Content getItem(int position) {

		return mContents[position];

	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContentItemTag tag = null;

		// A new row is inflated and its views looked up once; recycled rows reuse the holder saved
		// in the view's tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_content_list_item, parent, false);

			tag = new ContentItemTag();
			tag.thumbnail = (ImageView) convertView.findViewById(R.id.adapter_content_list_image);
			tag.title = (TextView) convertView.findViewById(R.id.adapter_content_list_title);

			convertView.setTag(tag);

		} else {

			tag = (ContentItemTag) convertView.getTag();

		}

		Content content = getItem(position);
		tag.title.setText(content.title);
		// The image view's tag is set to the thumbnail URL of the content it currently shows.
		tag.thumbnail.setTag(content.thumbnail);
		if (!content.thumbnail.equals("")) {
			// Loads an image provided by the server using Picasso
			Picasso.with(mContext).load(content.thumbnail).placeholder(R.drawable.default_image).resize(200, 200).centerCrop().into(tag.thumbnail);
		} else {
			// A recycled row may still be loading the image of the item it showed before.
			Picasso.with(mContext).cancelRequest(tag.thumbnail);
			tag.thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
		}

		return convertView;

	}

	private class ContentItemTag {

		public TextView title;
		public ImageView thumbnail;

	}

}
