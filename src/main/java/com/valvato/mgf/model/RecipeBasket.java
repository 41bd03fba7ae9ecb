/*
 * Groups recipes under one basket id. The varargs array is stored as it was passed.
 */
package com.valvato.mgf.model;

public class RecipeBasket {
	public String id;
	public Recipe[] recipes;

	public RecipeBasket(String id, Recipe... recipes) {
		this.id = id;
		this.recipes = recipes;
	}
}
