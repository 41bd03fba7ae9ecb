/*
 * Lists weekly meal plans by name in a standard one-line row. Each row is inflated once, its text
 * view is kept in a tag, and the plan at the position is written into it on every getView call.
 */
package com.valvato.mgf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.model.WeeklyMealPlan;

public class WeeklyMealPlansListAdapter extends BaseAdapter {

	private Context mContext;
	private WeeklyMealPlan[] mWeeklyMealPlanList;

	public WeeklyMealPlansListAdapter(Context context, WeeklyMealPlan... weeklyMealPlanList) {
		mContext = context;
		mWeeklyMealPlanList = weeklyMealPlanList;
	}

	@Override
	public int getCount() {
		return mWeeklyMealPlanList.length;
	}

	@Override
	public WeeklyMealPlan getItem(int position) {
		return mWeeklyMealPlanList[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Return a View to display your data 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		WeeklyMealPlanListTag tag = null;

		// Rows are built only when the list gives no recycled view. The tag set here is what the
		// else branch reads back, so all rows must come from this adapter for the cast to hold.
		if(view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.adapter_standard_list_item, parent, false);

			tag = new WeeklyMealPlanListTag();
			tag.title = (TextView) view.findViewById(R.id.adapter_standard_list_item_name);
			
			view.setTag(tag);
		} 
		else {
			tag = (WeeklyMealPlanListTag) view.getTag();
		}

		WeeklyMealPlan weeklyMealPlan = getItem(position);
		tag.title.setText(weeklyMealPlan.name);

		return view;
	}

	private class WeeklyMealPlanListTag {
		public TextView title;
	}

}
