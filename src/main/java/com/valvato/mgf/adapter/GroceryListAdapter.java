/*
 * Lists grocery lists by name, each row with a delete icon. Tapping it asks for confirmation,
 * deletes that list by id through GroceriesController and shows GroceryListFragment again through
 * MainActivity, whose showFragment pops the current entry before adding the new one.
 */
package com.valvato.mgf.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.mgf.MainActivity;
import com.valvato.mgf.R;
import com.valvato.mgf.controller.GroceriesController;
import com.valvato.mgf.fragment.GroceryListFragment;
import com.valvato.mgf.model.GroceryList;

public class GroceryListAdapter extends BaseAdapter {

	private Context mContext;
	private GroceryList[] mGroceryList;
	/**
	 * Holds the list bound most recently in getView; the delete handler reads mGroceryList at the
	 * captured position instead.
	 */
	private GroceryList item;

	public GroceryListAdapter(Context context, GroceryList... groceryList) {

		mContext= context;
		mGroceryList = groceryList;

	}

	@Override
	public int getCount() {

		return mGroceryList.length;

	}

	@Override
	public GroceryList getItem(int position) {

		return mGroceryList[position];

	}

	@Override
	public long getItemId(int position) {

		// Rows report the grocery list's own id rather than their position.
		return mGroceryList[position].id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GroceryListTag tag = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_grocery_list_item_wdel, parent, false);

			tag = new GroceryListTag();
			tag.title = (TextView) convertView.findViewById(R.id.adapter_standard_list_item_name);

			convertView.setTag(tag);

		} else {

			tag = (GroceryListTag) convertView.getTag();

		}

		item = getItem(position);
		tag.title.setText(item.name);

	//delete grocery list function
		ImageView del = (ImageView)convertView.findViewById(R.id.adapter_standard_list_item_del);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Are you sure you want to delete?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The list is found again by the captured position in the array the
						// adapter was built with.
						GroceriesController.getInstance().deleteGroceryLists(mGroceryList[position].id);
						((MainActivity)mContext).showFragment(new GroceryListFragment(), GroceryListFragment.TAG);

					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		return convertView;

	}

	private class GroceryListTag {

		public TextView title;

	}

}
