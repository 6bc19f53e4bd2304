/*
 * Holds one personalised-vocabulary quiz question with its possible answers and the user's
 * response, which starts as an empty string.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class QuizVocPersoQuestion extends DataObject{
    public String question;
    public String indice;
    public String originalquestion;
    public String idquestion;
    public int numquestion;
    public int typequestion;
    public String correctresponse;
    public String userresponse = "";
    public List<AnswerVocPerso> answers;

    public QuizVocPersoQuestion(ICacheContext cacheContext) {
        super(cacheContext);
        answers = new ArrayList<AnswerVocPerso>();
    }

    /**
     * Returns the number of the first answer whose response text matches resp ignoring case, or 0
     * when none matches. A null resp matches nothing.
     */
    public int getNumResponse(String resp){
        for(AnswerVocPerso answer : answers){
            if (answer.getResponse().equalsIgnoreCase(resp))
                return answer.getNumresponse();
        }
        return 0;
    }
}
