/*
 * Holds the registration fields as plain strings that start null, with id starting at 0. Every
 * field but userInfo has a setter, and every field but subscription has a getter.
 */
package com.braririx.data.model;

/**
 * An account registration: what the user typed in, then what the server sent back for the new
 * account. userInfo is never set here, so the login that follows a registration sends none.
 */
public class RegistrationData extends DataObject {
	/**
	 * Stays 0 until setId runs.
	 */
	private long id;
	private String userName;
	private String firstName;
	private String lastName;
	private String password;
	private String email;
	private String activationCode;
	private String language;
	private String country;
	private String subscription;
	private String userInfo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getUserInfo() {
		return userInfo;
	}
}
