/*
 * Feeds navigation drawer entries, each an icon resource id and a label, into a list view. getView
 * inflates a row only when no recycled row is given, keeps the row's icon and text views in a tag
 * object, and refills them from the item at the position on every call.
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

import java.util.ArrayList;

public class NavigationDrawerMenuListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<NavigationDrawerMenuItem> mNavigationDrawerMenuItems;

	public NavigationDrawerMenuListAdapter(Context context, LayoutInflater layoutInflater, ArrayList<NavigationDrawerMenuItem> items) {
		mContext = context;
		mInflater = layoutInflater;
		mNavigationDrawerMenuItems = items;
	}

	@Override
	public int getCount() {
		return mNavigationDrawerMenuItems.size();
	}

	@Override
	public NavigationDrawerMenuItem getItem(int position) {
		return mNavigationDrawerMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Return a View to display your data 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		NavigationDrawerMenuTag tag = null;

		// A null convertView means no row can be reused, so a new one is inflated and its child
		// views are looked up once and kept as the tag. A recycled row already carries that tag,
		// so the cast in the else branch relies on every row coming from this branch.
		if(view == null) {
			view = mInflater.inflate(R.layout.adapter_navigation_drawer_menu, parent, false);
			tag = new NavigationDrawerMenuTag();
			tag.icon = (ImageView) view.findViewById(R.id.adapter_nagivation_drawer_menu_icon);
			tag.text = (TextView) view.findViewById(R.id.adapter_navigation_drawer_menu_text);
			view.setTag(tag);
		} 
		else {
			tag = (NavigationDrawerMenuTag) view.getTag();
		}
		NavigationDrawerMenuItem item = getItem(position);
		tag.icon.setImageDrawable(mContext.getResources().getDrawable(item.iconId));
		tag.text.setText(item.text);

		return view;
	}

	public static class NavigationDrawerMenuItem {
		public final int iconId;
		public final String text;

		public NavigationDrawerMenuItem(int iconId, String text) {
			this.iconId = iconId;
			this.text = text;
		}
	}

	private class NavigationDrawerMenuTag {
		public ImageView icon;
		public TextView text;
	}

}
