/*
 * Pairs a written-expression message with its comments, and builds one combined list with the
 * message first.
 */
package com.braririx.data.model.Quizz;

import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;

import java.util.ArrayList;
import java.util.List;

public class QuizzWrittenExpression extends DataObject {

    private QuizzMessage message;
    private Glist<QuizzMessage> comments;

    public QuizzWrittenExpression(QuizzMessage message, Glist<QuizzMessage> comments) {
        this.message = message;
        this.comments = comments;
    }

    public QuizzMessage getMessage() {
        return message;
    }

    public List<QuizzMessage> getComments() {
        return comments != null && comments.getList() != null ? comments.getList() : null;
    }
    /**
     * Copies the comments into a new list and puts the message at index 0, so the Glist's own list
     * is left unchanged. For example, 2 comments give 3 items. With only a message, the result is
     * a one-item list. Without a message, the result is null even when comments exist.
     */
    public List<QuizzMessage> computeList() {
        List<QuizzMessage> tmp =getComments();
        if(tmp != null && message!=null ) {
            tmp = new ArrayList<>(tmp);
            tmp.add(0, message);
        }else if(message!=null){
            Glist<QuizzMessage> tt = new Glist<>();
            tt.getList().add(message);
            tmp = tt.getList();
        }else{
            tmp = null;
        }

        return tmp;
    }
}
