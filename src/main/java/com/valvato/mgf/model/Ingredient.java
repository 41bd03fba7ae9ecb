/*
 * One ingredient line tied to a recipe, with every field defaulting to an empty string.
 */
package com.valvato.mgf.model;

public class Ingredient {
	public String name = "";
	public String quantity = "";
	public String unit = "";
	public String recipeId = "";

	public Ingredient() { }
}
