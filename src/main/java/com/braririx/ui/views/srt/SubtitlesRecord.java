/*
 * A mutable record filled one field at a time through setters. Nothing checks that from is before
 * to, and until they are set the times read 0 and the text reads null.
 */
package com.braririx.ui.views.srt;

/**
 * One subtitle: its number, its display range in ms (from inclusive, to exclusive) and its text.
 */
public class SubtitlesRecord {
	private int number;
	private long from;
	private long to;
	private String text;

	public void setNumber(int number) {
		this.number = number;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
