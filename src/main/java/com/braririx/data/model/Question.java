/*
 * Models a test question with an area, a type fixed at construction, answer choices and a correct
 * answer, and checks a given answer against it. The correct answer is first looked up among the
 * choices by correctAnswerId and is otherwise taken from the correctAnswer string. Questions sort
 * by area, then type, then id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Question extends DataObject implements Comparable<Question> {
    public enum QuestionType {MultipleChoice, Question}
    public enum QuestionArea {Vocabulary, Grammar, Comprehension}

    private long id;
    private String title;
    private String text;
    private String clue;
    private QuestionType type;
    private QuestionArea area;
    private List<Answer> answers = new ArrayList<Answer>();
    private String soundFile;
    private long correctAnswerId;
    private String correctAnswer;
    private String imageUrl;

    public Question(ICacheContext cache, QuestionType type) {
        super(cache);
        this.type = type;
    }

    /**
     * Orders questions by area ordinal, then type ordinal, then id, with the id difference reduced
     * to its sign so the int result stays in range. Both questions need their area set, or
     * getArea().ordinal() throws.
     */
    public int compareTo(Question q) {
        int diff = getArea().ordinal() - q.getArea().ordinal();
        if (diff == 0) {
            diff = getType().ordinal() - q.getType().ordinal();
            if (diff == 0) {
                long d = getId() - q.getId();
                if (d > 0)
                    return 1;
                if (d < 0)
                    return -1;
                return 0;
            }
        }

        return diff;
    }

    public QuestionType getType() { return this.type; }
    public QuestionArea getArea() { return area; }
    public void setArea(final QuestionArea area) { this.area = area; }
    public long getId() { return id; }
    public void setId(final long id) { this.id = id; }
    public String getText() { return text; }
    public void setText(final String text) { this.text = text; }
    public String getClue() { return clue; }
    public void setClue(final String clue) { this.clue = clue; }
    public List<Answer> getAnswers() { return answers; }
    /**
     * The int id is widened to long. Answer is an inner class, so each answer is tied to this
     * question instance.
     */
    public void addAnswer(final int id, final String text) { answers.add(new Answer(id, text)); }
    public void setCorrectAnswerId(final long value) { correctAnswerId = value; }
    public void setCorrectAnswer(final String value) { correctAnswer = value; }
    public String getSoundFile() { return soundFile; }
    public void setSoundFile(final String value) { soundFile = value; }
    public boolean isMultipleChoice() { return getType() == QuestionType.MultipleChoice; }

    public Answer findAnswer(long answerId) {
        for (Answer answer : answers)
            if (answer.getId() == answerId)
                return answer;

        return null;
    }

    /**
     * Uses an exact, case-sensitive match, and every stored answer needs non-null text because
     * equals is called on it.
     */
    public Answer findAnswer(final String text) {
        for (Answer answer : answers)
            if (answer.getText().equals(text))
                return answer;

        return null;
    }

    /**
     * Example: with correctAnswerId 5 and a choice of id 5 whose text is "cat", this returns
     * "cat". When no choice has that id, it returns the correctAnswer string, which may be null.
     */
    public String getAnswer() {
        Answer answer = findAnswer(correctAnswerId);
        if (answer != null)
            return answer.getText();
        else
            return correctAnswer;
    }

    /**
     * A correct answer containing "|" lists alternatives: "colour|color" accepts "colour" or
     * "color" but not "Color", since matching is exact. Pattern.quote is needed because split
     * takes a regex, in which a bare "|" means alternation. A null correct answer rejects every
     * input.
     */
    public boolean isCorrect(final String answer) {
        if (getAnswer() != null) {
            if(getAnswer().contains("|") ){
                String[] correctAnswer = getAnswer().split(Pattern.quote("|"));
                for (String correct : correctAnswer ){
                    if( correct.equals(answer) ){
                        return true;
                    }
                }
            } else {
                return getAnswer().equals(answer);
            }
            return false;

        }

        return false;
    }

    public class Answer {
        long id;
        String text;

        public Answer(long id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
        public long getId() { return id; }
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String url) { this.imageUrl = url; }
}
