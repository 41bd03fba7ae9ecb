/*
 * One ingredient entry on a grocery list, with its cleared flag.
 */
package com.valvato.mgf.model;

public class GroceryItem {
	public boolean cleared;
	public long groceryListId;
	public Ingredient ingredient;

	public GroceryItem() {
	}
}
