/*
 * Holds one quiz question, with its variant, step, texts, media URLs and several answer lists, and
 * tracks the user's progress on it. The variant text is mapped once to an int code, which
 * Quizz.computeAnswers switches on. During play, setUserAnwer records the chosen answer, and
 * checkMatch, increaseNbOk and increaseNbAttempt update the counters. matchingFinished and
 * checkListening read those counters to decide whether the question is done. For matching, answers
 * runs parallel to leftpan: the entry at a left item's index holds the text its right partner must
 * have.
 */
package com.braririx.data.model.Quizz;

import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;

import java.util.List;

/**
 * Une question
 */
public class QuizzQuestion extends DataObject {
    /**
     * nbOk counts correct moves and nbAttempt counts all moves. increaseNbOk also increments
     * nbAttempt, so nbAttempt is never below nbOk.
     */
    private int nbOk = 0, nbAttempt = 0;
    private int variant;
    private int id;
    private String step;
    private String question;
    private String clue;
    private Glist<QuizzAnswer> answers;
    private Glist<QuizzAnswer> options;
    private Glist<QuizzAnswer> leftpan;
    private Glist<QuizzAnswer> rightpan;
    private String urlSound, urlImage;
    private QuizzAnswer userAnswer;

    public QuizzQuestion(String variant, int id, String step, String question, String clue, Glist<QuizzAnswer> answers, Glist<QuizzAnswer> options, String urlSound, String urlImage, Glist<QuizzAnswer> leftpan, Glist<QuizzAnswer> rightpan) {
        this.variant = setVariant(trimmedOrNull(variant));
        this.id = id;
        this.step = trimmedOrNull(step);
        this.question = trimmedOrNull(question);
        this.clue = trimmedOrNull(clue);
        this.answers = answers;
        this.options = options;
        this.urlSound = trimmedOrNull(urlSound);
        this.leftpan = leftpan;
        this.rightpan = rightpan;
        this.urlImage = urlImage;
    }

    public int getVariant() {
        return variant;
    }

    /**
     * The match is exact and case-sensitive. Any other text, including "listening", becomes 1003.
     */
    private int setVariant(String variant) {
        switch (variant) {
            case "fill":
                return 1000;
            case "choice":
                return 1002;
            case "matching":
                return 1001;
        }
        return 1003;
    }

    public String getVariantString()
    {
        switch (variant){
            case 1002:
                return "choice";
            case 1000:
                return "fill";
            case 1001:
                return "matching";
        }
        return "plop";
    }

    public int getId() {
        return id;
    }

    public String getStep() {
        return step;
    }

    public String getQuestion() {
        return question;
    }

    public String getClue() {
        return clue;
    }

    public List<QuizzAnswer> getAnswers() {
        return answers != null && answers.getList() != null ? answers.getList() : null;
    }

    public int getNbAnswers() {
        return answers != null && answers.getList() != null ? answers.getList().size() : 0;
    }

    public List<QuizzAnswer> getOptions() {
        return options != null && options.getList() != null ? options.getList() : null;
    }

    public List<QuizzAnswer> getLeftPan() {
        return leftpan != null && leftpan.getList() != null ? leftpan.getList() : null;
    }

    public List<QuizzAnswer> getRightPan() {
        return rightpan != null && rightpan.getList() != null ? rightpan.getList() : null;
    }

    public int getNbOptions() {
        return options != null && options.getList() != null ? options.getList().size() : 0;
    }

    public String  getUrlSound() {
        return urlSound;
    }

    public String  getUrlImage() {
        return urlImage;
    }

    public QuizzAnswer getReponseCorrect() {
        // The first entry of answers is taken as the correct one. The method returns null when the
        // list is absent or empty.
        return getNbAnswers() == 0 ? null : getAnswers().get(0);
    }

    /*Quiz process*/

    public QuizzAnswer getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnwer(QuizzAnswer userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void increaseNbOk() {
        this.nbOk++;
        this.increaseNbAttempt();
    }

    public int getNbAttempt() {
        return nbAttempt;
    }

    public void increaseNbAttempt() {
        this.nbAttempt++;
    }


    //Version new : match left/right pan
    public boolean matchingFinished(){
        // True once the count of correct matches equals the number of left items and there is at
        // least one. For example, 3 left items need nbOk to reach 3. A correct pair matched twice
        // counts twice.
        return getLeftPan()!=null?nbOk==getLeftPan().size() && getLeftPan().size()>0:false;
    }
    private boolean assertSameSizeMatch(){
        // All three lists must exist and have the same size. Otherwise checkMatchBool rejects
        // every pair.
        return getLeftPan()!=null && getRightPan()!=null && getAnswers()!=null?getLeftPan().size()==getRightPan().size() && getLeftPan().size()==getAnswers().size():false;
    }
    /**
     * Finds left's position in leftpan by id, then compares the answer at that position with
     * right's text, ignoring case. For example, if the left item with id 12 is at index 1 and
     * answers[1] has the text "Dog", a right item with the text "dog" matches. A left item that is
     * not found gives false.
     */
    public boolean checkMatchBool(QuizzAnswer left, QuizzAnswer right){
        if(assertSameSizeMatch()){
            int leftIdx=-1;
            int idx=0;
            for(QuizzAnswer a:getLeftPan()){
                if(a.getId() == left.getId()){
                    leftIdx=idx;
                    break;
                }
                idx++;
            }
            if(leftIdx==-1) return false;
            return getAnswers().get(leftIdx).getText().equalsIgnoreCase(right.getText());
        }
        return false;
    }

    /**
     * Either way the move counts as an attempt, because increaseNbOk also increments nbAttempt.
     */
    public void checkMatch(QuizzAnswer left, QuizzAnswer right) {
        if(checkMatchBool(left,right))
            this.increaseNbOk();
        else increaseNbAttempt();
    }

    /**
     * Returns the position of the item with the same id in leftpan. It also returns 0 when nothing
     * is found, so a miss looks the same as the first item.
     */
    public int getIdxForLeftAnswer(QuizzAnswer value) {
        int idx = 0;
        if(getLeftPan()!=null) {
            for (QuizzAnswer answer:getLeftPan()) {
                if(value.getId() == answer.getId())
                    return idx;
                idx++;
            }
        }
        return 0;
    }

    /**
     * True when nbOk equals the number of options flagged correct and there is at least one. This
     * relies on the caller calling increaseNbOk once per correct pick.
     */
    public boolean checkListening()
    {
        int nbCorrect = 0;
        if(getOptions()!=null) {
            for (QuizzAnswer a:getOptions()) {
                if(a.isCorrect())
                    nbCorrect++;
            }
        }
        return this.nbOk == nbCorrect && nbCorrect>0;
    }
}
