/*
 * Shows a meal plan as one flat list of section headers and recipes, picking a header layout or an
 * item layout per row. getItemViewType and getViewTypeCount keep the two layouts apart, so a
 * recycled view handed to a row always came from the same layout and holds a MealPlanListTag.
 * Every entry that is not a section header is cast to Recipe.
 */
package com.valvato.mgf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.mgf.R;
import com.valvato.mgf.model.Recipe;
import com.valvato.mgf.model.SectionedAdapterItem;

import java.util.ArrayList;

/** An adapter for a list of meal plan section headers and recipes. */
public class MealsListAdapter extends BaseAdapter {

	// Constants
	private static final int VIEW_TYPE_HEADER = 0;
	/**
	 * The two view type values must stay below getViewTypeCount, which is 2.
	 */
	private static final int VIEW_TYPE_ITEM = 1;

	// Members
	private Context mContext;
	/**
	 * Headers and recipes share this one list, in display order; the caller decides where each
	 * section starts.
	 */
	private ArrayList<SectionedAdapterItem> mSectionedAdapterList;

	public MealsListAdapter(Context context, ArrayList<SectionedAdapterItem> sectionedAdapterList) {

		mContext = context;
		mSectionedAdapterList = sectionedAdapterList;

	}

	@Override
	public int getCount() {

		return mSectionedAdapterList.size();

	}

	@Override
	public SectionedAdapterItem getItem(int position) {

		return mSectionedAdapterList.get(position);

	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;

	}

	@Override
	public int getItemViewType(int position) {

		return getItem(position).isSectionHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SectionedAdapterItem item = getItem(position);

		// Both checks come from isSectionHeader, so any header takes this branch and every other
		// entry is drawn as a recipe.
		if (item.isSectionHeader() && getItemViewType(position) == VIEW_TYPE_HEADER) {

			return getSectionHeaderView(position, convertView, parent);

		} else {

			return getSectionItemView(position, convertView, parent);

		}

	}

	@Override
	public int getViewTypeCount() {

		// Must equal the number of distinct values getItemViewType returns, or the list could hand
		// a header view to a recipe row.
		return 2;

	}

	private View getSectionHeaderView(int position, View convertView, ViewGroup parent) {

		// Only MealPlanSectionHeader entries reach this method, so the cast holds for headers
		// built by this class.
		MealPlanSectionHeader header = (MealPlanSectionHeader)getItem(position);

		MealPlanListTag tag = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_standard_section_header, parent, false);

			tag = new MealPlanListTag();
			tag.title = (TextView) convertView.findViewById(R.id.adapter_standard_section_header_item_name);
			tag.title.setText(header.title);

			convertView.setTag(tag);

		} else {

			tag = (MealPlanListTag) convertView.getTag();

		}

		// Runs for new and recycled views alike, so a reused header always shows this section's
		// title.
		tag.title.setText(header.title);

		return convertView;

	}

	private View getSectionItemView(int position, View convertView, ViewGroup parent) {

		// Any non-header entry must be a Recipe, or this cast throws ClassCastException.
		Recipe recipeItem = (Recipe)getItem(position);

		MealPlanListTag tag = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_standard_list_item, parent, false);

			tag = new MealPlanListTag();
			tag.title = (TextView) convertView.findViewById(R.id.adapter_standard_list_item_name);
			tag.title.setText(recipeItem.name);

			convertView.setTag(tag);

		} else {

			tag = (MealPlanListTag) convertView.getTag();

		}

		tag.title.setText(recipeItem.name);

		return convertView;

	}

	private class MealPlanListTag {

		public TextView title;

	}

	/**
	 * A model for the MealsListAdapter header in the list that contains the meal plan section title
	 */
	public static class MealPlanSectionHeader implements SectionedAdapterItem {

		/**
		 * Text shown in the section header row.
		 */
		public String title;

		public MealPlanSectionHeader(String title) {

			this.title = title;

		}

		@Override
		public boolean isSectionHeader() {

			// Always true, which routes every instance to the header layout.
			return true;

		}

	}

}
