/*
 * Shows the groceries of one grocery list as rows with the ingredient name, its quantity and unit,
 * and a check icon. Cleared items are struck through and their icon does nothing; uncleared items
 * carry a delete icon that asks for confirmation, deletes the item through GroceriesController and
 * then reloads the grocery list screen through MainActivity. The unit line is hidden when quantity
 * and unit render as blank.
 */
package com.valvato.mgf.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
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
import com.valvato.mgf.model.GroceryItem;
import com.valvato.mgf.model.GroceryList;

public class GroceryItemAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The list's groceries array drives getCount and getItem, so every row is one element of it.
	 */
	private GroceryList mGroceryList;

	public GroceryItemAdapter(Context context, GroceryList groceryList) {

		mContext = context;
		mGroceryList = groceryList;
	}

	@Override
	public int getCount() {

		return mGroceryList.groceries.length;

	}

	@Override
	public GroceryItem getItem(int position) {

		return mGroceryList.groceries[position];

	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GroceryItemTag tag = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_grocery_list_item, parent, false);

			tag = new GroceryItemTag();
			tag.title = (TextView) convertView.findViewById(R.id.adapter_grocery_list_item_title);
			tag.unit = (TextView) convertView.findViewById(R.id.adapter_grocery_list_item_unit);
			tag.check = (ImageView) convertView.findViewById(R.id.adapter_grocery_list_item_check);

			convertView.setTag(tag);

		} else {

			tag = (GroceryItemTag) convertView.getTag();
		}

		final GroceryItem item = getItem(position);

		tag.title.setText(item.ingredient.name);
		tag.unit.setText(item.ingredient.quantity + " " + item.ingredient.unit);

		// Strike-through flags and the click listener are both set explicitly in each branch,
		// because a recycled row may still carry the state of an item shown earlier.
		if (item.cleared==true) {
			tag.title.setPaintFlags(tag.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tag.unit.setPaintFlags(tag.unit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tag.check.setImageResource(R.drawable.ic_action_accept);

			// A no-op listener replaces any delete handler left on a recycled row, so tapping a
			// cleared item's icon does nothing.
			tag.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		else{
			tag.title.setPaintFlags(tag.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			tag.unit.setPaintFlags(tag.unit.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			tag.check.setImageResource(R.drawable.ic_grocery_delete);

			// The listener captures this row's item, so the confirmation deletes the grocery shown
			// when the row was bound.
			tag.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Are you sure you want to delete?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("groceryitemadapter", "onadapter delete");
							// The item is identified by its list id plus ingredient name, quantity
							// and unit rather than by a row id.
							GroceriesController.getInstance().deleteGroceryItem(item.groceryListId, item.ingredient.name, item.ingredient.quantity, item.ingredient.unit);
							((MainActivity)mContext).popBackStack();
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

		}


		// matches requires the whole string to be one whitespace, '*' or '+' character; with an
		// empty quantity and unit the string is " ", which matches, so the unit view is hidden.
		String quantityUnitString = item.ingredient.quantity +" "+item.ingredient.unit;
		if (quantityUnitString . matches ("[\\s*+]") || quantityUnitString .equals(""))  {
			tag.unit.setVisibility( View.GONE);
		} else {

			tag.unit.setVisibility( View.VISIBLE);
			tag.unit.setText(item.ingredient.quantity + " " + item.ingredient.unit);
		}


		return convertView;
	}

	private class GroceryItemTag {

		public TextView title;
		public TextView unit;
		public ImageView check;

	}


}
