/*
 * Holds two ValuesMap references, countries and languages, filled through setters after default
 * construction. Either getter returns null until its setter has run.
 */
package com.braririx.data.model;

public class LocaleData extends DataObject {

	private ValuesMap countries;
	private ValuesMap languages;

	public void setCountries(ValuesMap countries) {
		this.countries = countries;
	}

	public void setLanguages(ValuesMap languages) {
		this.languages = languages;
	}

	public ValuesMap getCountries() {
		return countries;
	}

	public ValuesMap getLanguages() {
		return languages;
	}

}
