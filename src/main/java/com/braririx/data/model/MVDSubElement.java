/*
 * Sub-element of an MVDLesson, tagged by an int typeelement. It carries optional string content, a
 * Boolean arrow, line and column counts, a modulo value, and two nested Glists of MVDElementTable
 * rows and MVDQuestion entries. Fields are set only by the full constructor and read through
 * getters.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class MVDSubElement extends DataObject {
	private int typeelement;
	private String value;
	private String picture;
	private String texte;
	/**
	 * Boxed Boolean, so it can be null; unboxing getArrow() in a condition then throws
	 * NullPointerException.
	 */
	private Boolean arrow;
	private int nbline;
	private int nbcol;

	private Glist<MVDElementTable> table;
	private Glist<MVDQuestion> questions;

	private int modulo;

	/**
	 * Leaves every field at its default, including null Glists, so callers must null-check
	 * getTable and getQuestions on objects built this way.
	 */
	public MVDSubElement(ICacheContext context) {
		super(context);
	}

	public MVDSubElement(int typeelement, String value, String picture, String texte, Boolean arrow, int nbline, int nbcol, Glist<MVDElementTable> table, Glist<MVDQuestion> questions, int modulo) {
		this.typeelement = typeelement;
		this.value = value;
		this.picture = picture;
		this.texte = texte;
		this.arrow = arrow;
		this.nbline = nbline;
		this.nbcol = nbcol;

		this.table = table;
		this.questions = questions;

		this.modulo = modulo;
	}

	public int getTypeElement() {
		return typeelement;
	}

	public String getValue() {
		return value;
	}

	public String getPicture() {
		return picture;
	}

	public String getTexte() {
		return texte;
	}

	public Boolean getArrow() {
		return arrow;
	}

	public int getNbline() {
		return nbline;
	}

	public int getNbcol() {
		return nbcol;
	}

	public int getModulo() {
		return modulo;
	}

	public Glist<MVDElementTable> getTable() {
		return table;
	}

	public Glist<MVDQuestion> getQuestions() {
		return questions;
	}
}
