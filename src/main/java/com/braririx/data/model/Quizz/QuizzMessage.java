/*
 * Holds one message in a quiz's written-expression thread: author id, avatar, name, community,
 * text, like and comment counts, and a date. The strings are trimmed or nulled through
 * trimmedOrNull, and the date text is parsed once when the object is built. type_message defaults
 * to 1, and QuizzComment sets it to 0, so getType lets a mixed list tell written expressions from
 * comments.
 */
package com.braririx.data.model.Quizz;

import android.text.format.DateFormat;

import com.braririx.data.model.DataObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuizzMessage extends DataObject {
    protected long messageid;
    protected long expertid;
    protected String avatar;
    protected String expertname;
    protected String expertcommunaute;
    protected String message;
    protected int likescount;
    protected long commentscount;
    protected Date date;
    // 1 = written expression, 0 = comment
    protected int type_message=1;
    /**
     * Leaves every field at its default and date null, so getDate returns an empty string.
     */
    public QuizzMessage(){}
    public QuizzMessage(long messageid, long expertid, String avatar, String expertname, String expertcommunaute, String message, int likescount, long commentscount, String date) {
        this.messageid = messageid;
        this.expertid = expertid;
        this.avatar = trimmedOrNull(avatar);
        this.expertname = trimmedOrNull(expertname);
        this.expertcommunaute = trimmedOrNull(expertcommunaute);
        this.message = trimmedOrNull(message);
        this.likescount = likescount;
        this.commentscount = commentscount;

        try {
        // If parsing fails, including when the text is null, the current time is used instead of
        // leaving date empty.
        SimpleDateFormat format = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss");
        this.date = format.parse(date);
        }catch (Exception ex){
            this.date = new Date();
        }
    }

    public long getMessageid() {
        return messageid;
    }

    public long getExpertid() {
        return expertid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExpertname() {
        return expertname;
    }
    public int getType()
    {
        return type_message;
    }
    public String getExpertcommunaute() {
        return expertcommunaute;
    }

    public String getMessage() {
        return message;
    }

    public int getLikescount() {
        return likescount;
    }

    public long getCommentscount() {
        return commentscount;
    }

    public String getDate() {

        if (date == null) return "";
        else
        {
            // DateFormat.format is static in Android, so the instance only serves to call it. The
            // CharSequence it returns is turned into a day/month/four-digit-year string.
            DateFormat dt = new DateFormat();
            return dt.format("dd/MM/yyyy", date).toString();

        }

    }
}
