/*
 * Lets list items say whether they are a section header row.
 */
package com.valvato.mgf.model;

public interface SectionedAdapterItem {
	public boolean isSectionHeader();
}
