/*
 * Plain serializable record for one published content entry, with every text field defaulting to
 * an empty string rather than null.
 */
package com.valvato.mgf.model;

import java.io.Serializable;

public class Content implements Serializable {
	private static final long serialVersionUID = 1879183081374909500L;
	public static final String ARTICLE = "82";
	public static final String EVENT = "83";
	
	public String id = "";
	public String type = "";
	public String title = "";
	public String slug = "";
	public String thumbnail = "";
	public String datePublished = "";
	public String body = "";
}
