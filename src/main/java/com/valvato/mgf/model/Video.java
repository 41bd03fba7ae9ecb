package com.valvato.mgf.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Video implements Serializable {
	private static final long serialVersionUID = 2236413405907153201L;

	private static final Pattern SOURCE = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']");

	public String title = "";
	public String category = "";
	public String description = "";
	public String slug = "";
	public String thumbnailLink = "";
	public String htmlCode = "";

	/**
	 * The address that htmlCode embeds (its src), with a scheme-relative one made https; empty
	 * when there is none.
	 */
	public String getVideoLink() {
		Matcher matcher = SOURCE.matcher(htmlCode);
		if (!matcher.find()) {
			return "";
		}
		String link = matcher.group(1);
		return link.startsWith("//") ? "https:" + link : link;
	}
}
