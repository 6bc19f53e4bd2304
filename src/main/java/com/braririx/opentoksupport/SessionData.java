/*
 * Holds one user's id, name and avatar URL and serialises them as the JSON connection data that
 * TokenGenerator embeds in a token.
 */
package com.braririx.opentoksupport;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData implements TokenGenerator.SessionDataInterface {
	private final String USER_NAME_PARAM = "uname";
	private final String USER_ID_PARAM = "uid";
	private final String USER_AVATAR_PARAM = "uavatar";
	private String userName;
	private String userAvatarUrl;
	private int userId;
	
	/**
	 * A single object is reused, and each getJsonString call overwrites the same three keys, so
	 * the output always matches the latest setData.
	 */
	JSONObject data = new JSONObject();
	
	public SessionData(int userId, String userName, String userAvatarUrl) {
		setData(userId, userName, userAvatarUrl);
	}
	
	/**
	 * Changes show up only at the next getJsonString call.
	 */
	public void setData(int userId, String userName, String userAvatarUrl) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatarUrl = userAvatarUrl;
	}
	
	@Override
	public String getJsonString() throws JSONException {
		data.put(USER_ID_PARAM, userId);
		data.put(USER_NAME_PARAM, userName);
		data.put(USER_AVATAR_PARAM, userAvatarUrl);
		return data.toString();
	}

	public int getUserId() {
		return userId;
	}
}
