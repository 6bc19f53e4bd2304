/*
 * Question node holding a number, text, an nbCol count and a Glist of MVDReponse answers, read
 * only through getters. The ICacheContext constructor leaves the list null, so getReponses must be
 * null-checked on such objects.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class MVDQuestion extends DataObject {
	private int numquestion;
	private String textequestion;
	private int nbCol;

	private Glist<MVDReponse> listeReponses;

	public MVDQuestion(ICacheContext context) {
		super(context);
	}

	public MVDQuestion(int numquestion, String textequestion, int nbCol, Glist<MVDReponse> listeReponses) {
		this.numquestion = numquestion;
		this.textequestion = textequestion;
		this.nbCol = nbCol;
		this.listeReponses = listeReponses;
	}

	public int getNumQuestion() {
		return numquestion;
	}

	public String getTexteQuestion() {
		return textequestion;
	}

	public int getNbCol() {
		return nbCol;
	}

	public Glist<MVDReponse> getReponses() {
		return listeReponses;
	}
}
