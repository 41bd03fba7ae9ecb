/*
 * Form values gathered for a new account, each defaulting to an empty string.
 */
package com.valvato.mgf.model;

public class RegistrationData {
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String password = "";
	public String birthday = "";
	public String gender = "";
	public String mobile = "";

	public RegistrationData() { }
}
