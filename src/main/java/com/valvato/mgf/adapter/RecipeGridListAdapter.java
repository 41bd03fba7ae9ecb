/*
 * Shows recipes in a grid, each cell holding the recipe name and a thumbnail. Cells are reused
 * through a tag holding their two views, and the thumbnail is either downloaded through Picasso or
 * set to the default image.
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
import com.valvato.mgf.model.Recipe;
import com.squareup.picasso.Picasso;

public class RecipeGridListAdapter extends BaseAdapter {

	private Context mContext;
	private Recipe[] mRecipes;

	public RecipeGridListAdapter(Context context, Recipe... recipes) {
		mContext = context;
		mRecipes = recipes;
	}

	@Override
	public int getCount() {
		return mRecipes.length;
	}

	@Override
	public Recipe getItem(int position) {
		return mRecipes[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Return a View to display your data 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RecipeItemTag tag = null;

		if(view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.adapter_recipe_list, parent, false);

			tag = new RecipeItemTag();
			tag.name = (TextView) view.findViewById(R.id.adapter_recipe_list_name);
			tag.thumbnail = (ImageView) view.findViewById(R.id.adapter_recipe_list_image);

			view.setTag(tag);
		} 
		else {
			tag = (RecipeItemTag) view.getTag();
		}

		Recipe recipe = getItem(position);
		tag.name.setText(recipe.name);
		tag.thumbnail.setTag(recipe.thumbnailLink);
		
		// An empty link skips the download and shows the default image straight away. Otherwise
		// Picasso shows that image as a placeholder while it loads, scales the picture to 350 by
		// 350 pixels and crops it from the center. Both branches set the image, so a reused cell
		// does not keep the previous recipe's picture.
		if(!recipe.thumbnailLink.equals("")) {
			Picasso.with(mContext).load(recipe.thumbnailLink).placeholder(R.drawable.default_image).resize(350, 350).centerCrop().into(tag.thumbnail);
		}
		else {
			tag.thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
		}
		return view;
	}

	private class RecipeItemTag {
		public ImageView thumbnail;
		public TextView name;
	}

}
