/*
 * Holds parsed subtitle records and looks up the one active at a given time.
 */
package com.braririx.ui.views.srt;

import java.util.List;

public class Subtitles {
	private List<SubtitlesRecord> subtitles;

	public Subtitles(List<SubtitlesRecord> subtitles) {
		this.subtitles = subtitles;
	}

	/**
	 * Linear scan in list order; the end bound is exclusive.
	 */
	public SubtitlesRecord find(long time) {
		for (SubtitlesRecord record : subtitles)
			if ((record.getFrom() <= time) && (record.getTo() > time))
				return record;

		return null;
	}
}
