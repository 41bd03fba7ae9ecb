/*
 * Shows videos in a grid, each cell with the video title and a thumbnail, reusing cells through a
 * tag object that holds their two views.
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
import com.valvato.mgf.model.Video;
import com.squareup.picasso.Picasso;

public class VideoGridListAdapter extends BaseAdapter {

	private Context mContext;
	private Video[] mVideos;

	public VideoGridListAdapter(Context context, Video... videos) {
		mContext = context;
		mVideos = videos;
	}

	@Override
	public int getCount() {
		return mVideos.length;
	}

	@Override
	public Video getItem(int position) {
		return mVideos[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Return a View to display your data 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		VideoItemTag tag = null;

		// Without a recycled cell, a new one is inflated and its views are found once and stored
		// as the tag; a recycled cell gives them back through getTag.
		if(view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.adapter_video_list, parent, false);

			tag = new VideoItemTag();
			tag.name = (TextView) view.findViewById(R.id.adapter_video_list_name);
			tag.thumbnail = (ImageView) view.findViewById(R.id.adapter_video_list_image);

			view.setTag(tag);
		} 
		else {
			tag = (VideoItemTag) view.getTag();
		}

		Video video = getItem(position);
		tag.name.setText(video.title);
		tag.thumbnail.setTag(video.thumbnailLink);
		
		// A non-empty link is loaded through Picasso at 200 by 200 pixels, center-cropped, with
		// the default image shown while it loads. An empty link sets the default image directly,
		// so every cell gets an image either way.
		if(!video.thumbnailLink.equals("")) {
			Picasso.with(mContext).load(video.thumbnailLink).placeholder(R.drawable.default_image).resize(200, 200).centerCrop().into(tag.thumbnail);
		}
		else {
			tag.thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
		}
		return view;
	}

	private class VideoItemTag {
		public ImageView thumbnail;
		public TextView name;
	}

}
