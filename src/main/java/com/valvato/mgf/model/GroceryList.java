/*
 * A named, serializable list of grocery items for one user. The id stays -1 until it is set.
 */
package com.valvato.mgf.model;

import java.io.Serializable;

public class GroceryList implements Serializable {
	private static final long serialVersionUID = 6640419483895090047L;
	
	public long id = -1;
	public String name;
	public String foodieId;
	public GroceryItem[] groceries;

	public GroceryList() {
	}
}
