/*
 * A QuizzMessage that represents a comment. The constructor sets type_message to 0 and fills the
 * inherited fields, but not the community or the comment count. getAbonneid returns the inherited
 * expertid.
 */
package com.braririx.data.model.Quizz;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuizzComment extends QuizzMessage{

    public QuizzComment() {}

    public QuizzComment(long messageid, long expertid, String avatar, String expertname, String message, int likescount, String date) {
        // Marks this message as a comment (0) so QuizzMessage.getType can tell it apart from a
        // written expression.
        type_message=0;
        this.messageid = messageid;
        this.expertid = expertid;
        // Unlike the parent constructor, these strings are stored as given, without trimmedOrNull.
        this.avatar = avatar;
        this.expertname = expertname;
        this.message = message;
        this.likescount = likescount;
        try {
        // The pattern expects a full month name in the default locale. A null or unparsable string
        // falls back to the current time, so date is never null after this constructor.
        SimpleDateFormat format = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss");
            this.date = format.parse(date);
        }catch (Exception e)
        {
            this.date = new Date();
        }
    }

    public long getMessageid() {
        return messageid;
    }

    public long getAbonneid() {
        return expertid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return expertname;
    }


    public String getMessage() {
        return message;
    }

    public int getLikescount() {
        return likescount;
    }


    public String getDate() {
        if (date == null) return "";
        else
        {
            DateFormat dt = new DateFormat();
            return dt.format("dd/MM/yyyy", date).toString();

        }

    }

}
