/*
 * Holds the details loaded for one news item: its media and related URLs, a quiz, and lists of
 * grammar and vocabulary records. Records are appended through the add methods and found by id
 * with linear scans. getSubtitlesURL builds the final subtitles address from the stored URL and
 * the current user session.
 */
package com.braririx.data.model;

import com.braririx.data.API.User;
import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class NewsItemDetails extends DataObject {
	private long id;
	private String mediaURL;
	private String subtitlesURL;
	private String guidanceURL;
	private String pointsStudiedURL;
	private String flat;
	private Quiz quiz;
	/**
	 * The lists start empty, so the find methods and getters work before any record has been
	 * added.
	 */
	private List<GrammarRecord> grammar = new ArrayList<GrammarRecord>();
	private List<VocabularyRecord> vocabulary = new ArrayList<VocabularyRecord>();
	
	public NewsItemDetails(ICacheContext cacheContext) {
		super(cacheContext);
	}

	/**
	 * Returns the first grammar record with a matching id, or null when there is none.
	 */
	public GrammarRecord findGrammar(long id){
		for(GrammarRecord gr : grammar){
			if(gr.getId() == id){
				return gr;
			}
		}

		return null;
	}

	public VocabularyRecord findVocabulary(long id){
		for(VocabularyRecord vr : vocabulary){
			if(vr.getId() == id){
				return vr;
			}
		}

		return null;
	}

	public List<GrammarRecord> getGrammar() {
		return grammar;
	}

	public String getGuidanceURL() {
		return guidanceURL;
	}

	public long getId() {
		return id;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public String getPointsStudiedURL() {
		return pointsStudiedURL;
	}

	public Quiz getQuiz() {
		return quiz;
	}

	/**
	 * Replaces getsrt.cfm with getsrt_TEST.cfm and gethtml.cfm with gethtml_TEST.cfm, then appends
	 * "&sessionid=" and the session from User.getInstance(). For example, "a/getsrt.cfm?id=5" with
	 * session "s1" gives "a/getsrt_TEST.cfm?id=5&sessionid=s1". The string is rebuilt on every
	 * call, and subtitlesURL must be non-null.
	 */
	public String getSubtitlesURL() {
		return String.format("%s&sessionid=%s",
				subtitlesURL.replace("getsrt.cfm", "getsrt_TEST.cfm").replace("gethtml.cfm", "gethtml_TEST.cfm"),
				User.getInstance().getSession());
	}

	public List<VocabularyRecord> getVocabulary() {
		return vocabulary;
	}

	public void setGuidanceURL(String guidanceURL) {
		this.guidanceURL = guidanceURL;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public void setPointsStudiedURL(String pointsStudiedURL) {
		this.pointsStudiedURL = pointsStudiedURL;
	}

	public void setQuiz(Quiz quiz) {
		this.quiz = quiz;
	}

	public void setSubtitlesURL(String subtitlesURL) {
		this.subtitlesURL = subtitlesURL;
	}

	/**
	 * Appends with no duplicate check, so a repeated id is shadowed by the earlier record in
	 * findGrammar.
	 */
	public void addGrammarRecord(GrammarRecord gr){
		grammar.add(gr);
	}

	public void addVocabularyRecord(VocabularyRecord vr){
		vocabulary.add(vr);
	}
	
	public String getFlat() {
		return flat;
	}
	
	public void setFlat(String flat) {
		this.flat = flat;
	}
}
