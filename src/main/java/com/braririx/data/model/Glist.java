/*
 * Generic wrapper that lets a List be passed as a DataObject, with helpers to clear, replace or
 * copy its contents. It also scores a quiz offline: when the list holds QuizVocPersoQuestion
 * items, createOfflineResults builds one Correction per question and a score string.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class Glist<T> extends DataObject implements Cloneable {

	/**
	 * Starts as an empty ArrayList, so getList() is non-null unless setList(null) is called.
	 */
	private List<T> list = new ArrayList<T>();

	public Glist(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public Glist() {
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> listToSet) { list = listToSet; }

	public void clean() {
		list.clear();
	}

	/**
	 * Clears the list and then adds item, leaving exactly one element.
	 */
	public void clean(T item) {
		clean();
		list.add(item);
	}

	/**
	 * Returns a new ArrayList, so changes to it do not touch this list.
	 */
	public ArrayList<T> getArrayList() {
		return new ArrayList<T>(list);
	}



	/**
	 * The list must hold QuizVocPersoQuestion items; the unchecked cast throws ClassCastException
	 * at the first element of another type.
	 */
	public QuizVocPersoResult createOfflineResults() {
		int               countOK        = 0;
		QuizVocPersoResult quizResult     = new QuizVocPersoResult();
		quizResult.isOffline = true;

		for(QuizVocPersoQuestion question : (List<QuizVocPersoQuestion>) getList()) {
			Correction   correction = new Correction();
			correction.numquestion = question.numquestion;

			// Type 1 : Text entry
			if (question.typequestion == 1) {
				// Text answers are compared ignoring case; a null userresponse throws
				// NullPointerException here.
				correction.iscorrect       = question.userresponse.equalsIgnoreCase(question.correctresponse);
				correction.correctresponse = question.correctresponse;
				correction.userresponse    = question.userresponse;
			} else
			// Other types : Multiple choices
			{
				correction.iscorrect    = false;
				correction.userresponse = question.userresponse;

				String correctresponse = "";
				for (AnswerVocPerso response : question.answers) {
					// A choice counts as correct when userresponse equals the number of the answer
					// with key 1, read as text.
					if (response.getKey() == 1 && correction.userresponse.equalsIgnoreCase(String.valueOf(response.numresponse)))
						correction.iscorrect = true;

					if (response.getKey() == 1)
						correctresponse = String.valueOf(response.numresponse);
				}

				// The correct answer number is filled in only for wrong answers; right answers
				// leave correctresponse null.
				if (!correction.iscorrect) {
					correction.correctresponse = correctresponse ;
				}

			}

			if (correction.iscorrect)
				countOK ++;

			quizResult.corrections.add(correction);
		}

		// Example: 7 correct out of 10 questions gives "7/10"; an empty list gives "0/0".
		quizResult.score  = String.format("%d/%d",countOK, this.getList().size());

		return quizResult;
	}
}
