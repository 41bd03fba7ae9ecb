/*
 * Serializable recipe record that also acts as a non-header row in sectioned lists. Its helpers
 * pick an image link and cut file names out of links.
 */
package com.valvato.mgf.model;

import java.io.Serializable;

public class Recipe implements Serializable, SectionedAdapterItem {

	public final static int APPETIZER = 0;
	public final static int BREAD_AND_PASTRIES = 1;
	public final static int DESSERTS = 2;
	public final static int DRINKS = 3;
	public final static int RICE_PASTA_AND_NOODLES = 4;
	public final static int DIP_SAUCE_AND_SPREADS = 5;
	public final static int ENTREES = 6;
	public final static int SANDWICHES = 7;
	public final static int SALADS = 8;
	public final static int SOUPS = 9;

	private static final long serialVersionUID = -3883434445237020609L;
	public String id = "";
	public String name = "";
	public String category = "";
	public String procedure = "";
	public String slug = "";
	public String imageLink = "";
	public String thumbnailLink = "";
	public String content_video = "";
	public Ingredient[] ingredients = new Ingredient[]{};

	public Recipe() { }

	public String toString() {
		return name;
	}

	/**
	 * Takes the text after the last slash, so "a/img/pho.jpg" gives "pho.jpg". With no slash,
	 * lastIndexOf returns -1 and the whole link comes back.
	 */
	public String getImageFilename() {
		return getImageLink().substring(getImageLink().lastIndexOf('/') + 1);
	}

	/**
	 * Falls back to the thumbnail when the full image link is null or empty.
	 */
	public String getImageLink() {
		return (imageLink == null || imageLink.isEmpty()) ? thumbnailLink
				: imageLink;
	}

	public String getThumbnailFilename() {
		return thumbnailLink.substring(thumbnailLink.lastIndexOf('/') + 1);
	}

	/**
	 * A recipe counts as valid only when both its name and its id are non-empty.
	 */
	public boolean isValid() {
		return !name.equals("") && !id.equals("");
	}
	
	@Override
	public boolean isSectionHeader() {
		return false;
	}
}
