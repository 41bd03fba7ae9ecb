/*
 * Basic user profile fields. isUserAGoat always returns false.
 */
package com.valvato.mgf.model;

public class User { 
	public String foodieId;
	public String firstName;
	public String lastName;
	public String email;

	public User() { }

	public boolean isUserAGoat() {
		return false;
	}
}
