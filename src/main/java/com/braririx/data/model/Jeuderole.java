/*
 * Mutable data holder that carries a coach's name, avatar, country, flag and time strings, plus
 * one further string, jdr. It has only plain getters and setters, with no validation or derived
 * values.
 */
package com.braririx.data.model;

public class Jeuderole extends DataObject {
	private String coachName;
	private String coachAvatar;
	private String coachCountry;
	private String coachFlag;
	private String coachTime;

	private String jdr;

	/**
	 * The no-argument constructor leaves every field null until its setter runs, so callers must
	 * null-check any getter's result.
	 */
	public Jeuderole() {
	}


	public String getCoachCountry() {
		return coachCountry;
	}

	public void setCoachCountry(String coachCountry) {
		this.coachCountry = coachCountry;
	}

	public String getCoachFlag() {
		return coachFlag;
	}

	public void setCoachFlag(String coachFlag) {
		this.coachFlag = coachFlag;
	}

	public String getCoachTime() {
		return coachTime;
	}

	public void setCoachTime(String coachTime) {
		this.coachTime = coachTime;
	}

	public String getCoachName() {
		return coachName;
	}

	public void setCoachName(String coachName) {
		this.coachName = coachName;
	}

	public String getCoachAvatar() {
		return coachAvatar;
	}

	public void setCoachAvatar(String coachAvatar) {
		this.coachAvatar = coachAvatar;
	}

	/**
	 * The jdr accessors are named setJDR and getJDR in upper case, unlike the other pairs.
	 */
	public void setJDR(String jdr){
		this.jdr = jdr;
	}
	public String getJDR(){
		return this.jdr;
	}
}
