/*
 * Holds one chat message with its id, sender and recipient ids, text and date string, and tells
 * whether the current user sent it.
 */
package com.braririx.data.model;

import com.braririx.data.API.User;

public class TchatMessage extends DataObject {


	private long messageid;
	private long sender;
	private long sentto;
	private String message;
	private String date_msg;

	public TchatMessage(long msgid, long from, long to, String msg, String date) {
		messageid = msgid;
		sender = from;
		sentto = to;
		message = msg;
		date_msg = date;
	}

	public long getMessageId() {
		return messageid;
	}

	public long getFrom() {
		return sender;
	}
	public long getTo() {
		return sentto;
	}

	public String getMessage() {
		return message;
	}

	public String getDateMessage() {
		return date_msg;
	}

    public boolean isMine() {
        // Compares the sender id with the id from User.getInstance() at call time, so the answer
        // follows whatever that singleton holds then.
        return User.getInstance().getAbonneId() == getFrom();
    }

    public String getAvatar() {
        // Only the current user's own messages get an avatar; all others return an empty string.
        return isMine() ? User.getInstance().getAvatar() : "";
    }
}
