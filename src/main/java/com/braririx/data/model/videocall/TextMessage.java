/*
 * A plain holder filled through setters with the text and the sender's login. mine starts false,
 * so a message counts as another user's until setMine(true) is called.
 */
package com.braririx.data.model.videocall;

import com.braririx.data.model.DataObject;

/**
 * One text chat line of a video call. mine tells whether the signed-in user sent it.
 */
public class TextMessage extends DataObject {

    private String message;
    private String userLogin;
    private boolean mine;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
