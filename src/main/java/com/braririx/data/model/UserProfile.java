/*
 * A mutable holder: scalar fields are set one by one, and the three lists are changed through the
 * references the getters return. Several fields, among them id, subscription, the dates and
 * specialty, have setters only. Strings start null and id starts at 0.
 */
package com.braririx.data.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The profile of the signed-in user, as read from and written back to the server. The three lists
 * start empty and are filled in place by the reader.
 */
public class UserProfile extends DataObject {
	private long id;
	private String firstName;
	private String lastName;
	private String subscription;
	private String subscriptionId;
	/**
	 * The setters store the Date reference they are given, not a copy, so changing that Date later
	 * also changes this profile; the same holds for endDate.
	 */
	private Date startDate;
	private Date endDate;
	private String specialty;
	private String specialtyId;
	private String login;
	private String password;
	private String pseudo;
	private String email;
	private String language;
	private String languageName;
	/**
	 * currentLanguageTaught and currentLanguageTaughtName are set independently; nothing here
	 * checks that they match.
	 */
	private String currentLanguageTaught;
	private String currentLanguageTaughtName;
	/**
	 * Initialised here and never replaced, so getLanguageTaught never returns null and entries are
	 * added to the list in place.
	 */
	private List<Language> languageTaught = new ArrayList<Language>();
	/**
	 * interests and interestIds are separate lists; nothing in this class keeps them the same
	 * length or order.
	 */
	private List<Interest> interests = new ArrayList<Interest>();
	private List<Long> interestIds = new ArrayList<Long>();

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(String specialtyId) {
		this.specialtyId = specialtyId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public String getCurrentLanguageTaught() {
		return currentLanguageTaught;
	}

	public void setCurrentLanguageTaught(String currentLanguageTaught) {
		this.currentLanguageTaught = currentLanguageTaught;
	}

	public void setCurrentLanguageTaughtName(String currentLanguageTaughtName) {
		this.currentLanguageTaughtName = currentLanguageTaughtName;
	}

	public List<Language> getLanguageTaught() {
		return languageTaught;
	}

	public List<Interest> getInterests() {
		return interests;
	}

	public List<Long> getInterestIds() {
		return interestIds;
	}
}
