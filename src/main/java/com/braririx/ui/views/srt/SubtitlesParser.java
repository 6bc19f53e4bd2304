/*
 * Reads SRT-style subtitle text into a Subtitles lookup, doing all parsing in the constructor so
 * getSubtitles returns the finished result. parse walks blocks separated by blank lines: an
 * optional number line, a time line split on "-->", then text lines up to the next blank line.
 * parseTime turns each time into milliseconds, first using isValidTime to accept a dot separator
 * or a missing hours field. A malformed number or layout surfaces as IOException.
 */
package com.braririx.ui.views.srt;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SubtitlesParser {
	private Subtitles subtitles;

	/**
	 * Closes the file even when parsing fails; the stream constructor leaves closing to the
	 * caller.
	 */
	public SubtitlesParser(File file) throws IOException {
		FileInputStream stream = new FileInputStream(file);
		try {
			parse(stream);
		} finally {
			stream.close();
		}
	}

	public SubtitlesParser(InputStream stream) throws IOException {
		parse(stream);
	}

	private void parse(InputStream stream) throws IOException {
		List<SubtitlesRecord> subtitleAtoms = new ArrayList<SubtitlesRecord>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line;
		do {
			line = reader.readLine();
			if ((line != null) && !line.trim().isEmpty()) {
				SubtitlesRecord rec;
				try {
					// the number line is optional; a record may start directly with its time line
					rec = new SubtitlesRecord();
					if(!isTimeLine(line)) {
						int number = Integer.parseInt(line);
						rec.setNumber(number);
						line = reader.readLine();
					}
					if(line == null) {
						throw new EOFException();
					}
				} catch (NumberFormatException e) {
					throw new IOException("Invalid format");
				}

				// Exactly one arrow is required; none or a second arrow gives IOException.
				String[] parts = line.split("-->");
				if (parts.length != 2)
					throw new IOException("Invalid format");
				rec.setFrom(parseTime(parts[0].trim()));
				rec.setTo(parseTime(parts[1].trim()));

				StringBuilder text = new StringBuilder();
				do {
					line = reader.readLine();
					// Joins non-blank lines with newlines; lines holding only "-" are dropped.
					if ((line != null) && !line.trim().isEmpty() && !line.trim().equalsIgnoreCase("-")) {
						if (text.length() > 0)
							text.append("\n");
						text.append(line);
					}
				} while (line != null && !line.trim().isEmpty());
				rec.setText(text.toString());

				subtitleAtoms.add(rec);
			}

		} while (line != null);

		subtitles = new Subtitles(subtitleAtoms);
	}

	private boolean isTimeLine(String line) {
		if(line != null) {
			return line.contains("-->");
		}
		return false;
	}

	/**
	 * COMA checks for any comma; TIME_UNIT_SEPARATOR requires exactly two colons anywhere in the
	 * string.
	 */
	private boolean isValidTime(String line, ValidatePart validateWhat){
		boolean ret = false;

		switch (validateWhat){
			case COMA:
				ret = line.contains(",");
				break;
			case TIME_UNIT_SEPARATOR:
				int rep=0;
				for(int i=0;i<line.length();i++){
					if(line.charAt(i)==':'){
						rep+=1;
					}
				}
				ret = (rep==2)?true:false;

				break;
		}
		return ret;
	}

	/**
	 * Example: "01:02:03,004" gives 4 + 3*1000 + 2*60000 + 1*3600000 = 3723004 ms.
	 */
	private long parseTime(String time) throws IOException {
		try {
			if(!isValidTime(time, ValidatePart.COMA)){
				// replace '.' if no comas are in string
				time = time.replace(".", ",");
			}

			//if string has no ':' szenario like 00,020
			if(!isValidTime(time, ValidatePart.TIME_UNIT_SEPARATOR)){
				// Prepends an hours field, so "01:02,500" becomes "00:01:02,500".
				time = "00:"+time;
			}

			int comaIndex = time.indexOf(',');
			// A missing comma, or one at the very end, leaves no millisecond digits.
			if ((comaIndex < 0) || (comaIndex == time.length() - 1))
				throw new IOException("Invalid format");

			// The digits after the comma are read as a plain count, so ",5" means 5 ms.
			long milliseconds = Integer.parseInt(time.substring(comaIndex + 1));
			String[] parts = time.substring(0, comaIndex).split(":");
			if (parts.length != 3)
				throw new IOException("Invalid format");

			return milliseconds + Integer.parseInt(parts[2]) * 1000 + Integer.parseInt(parts[1]) * 60 * 1000
					+ Integer.parseInt(parts[0]) * 60 * 60 * 1000;
		} catch (NumberFormatException e) {
			throw new IOException("Invalid format");
		}
	}

	public Subtitles getSubtitles() {
		return subtitles;
	}

	private enum  ValidatePart {
		COMA,TIME_UNIT_SEPARATOR
	}

}
