/*
 * Line, column and content are set only by the constructor and never change afterwards.
 */
package com.braririx.data.model;

/**
 * One cell of a table in a beginner lesson, placed by line and column.
 */
public class MVDElementTable extends DataObject {
	private int line;
	private int column;
	private String content;

	public MVDElementTable(int line, int column, String content) {
		this.line = line;
		this.column = column;
		this.content = content;
	}

	public int getLine() {
		return line;
	}

	public String getContent() {
		return content;
	}
}
