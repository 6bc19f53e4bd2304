/*
 * Holds one quiz: where it comes from (a source type code, a source id and a page id), its title,
 * its questions and an optional written-expression thread, and it turns the user's answers into a
 * JSON string for the web service. The string-based constructor maps the source type text to an
 * int code, and getTypesourceWS maps that code back to the text the service expects.
 * computeAnswers checks the shared counter Utils.quizAnswersCounter. When it equals the number of
 * questions, every question is serialized; otherwise only the question passed in is. Each variant
 * has its own formatter, and a formatter that throws yields null, so that question is left out of
 * the array.
 */
package com.braririx.data.model.Quizz;

import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.debug.Log;

import java.util.List;

/**
 * Modèle Quizz
 */

public class Quizz extends DataObject {
    private QuizzWrittenExpression expression;
    private int choixquest = 0;
    private int nbquest = 0;

    private int typesource;//news, vocabulary, grammar or other
    private int sourceid;
    private int pageid;
    private String title;

    private Glist<QuizzQuestion> questions;

    /**
     * Constructeur semaiq
     *
     * @param typesource
     * @param sourceid
     * @param pageid
     * @param choixquest
     * @param nbquest
     */
    public Quizz(int typesource, int sourceid, int pageid, int choixquest, int nbquest) {
        // Only the counts and the source identity are set here; title, questions and expression
        // stay null, so getNbQuestions returns 0 and getQuestions returns null for such an
        // instance.
        this.typesource = typesource;
        this.sourceid = sourceid;
        this.pageid = pageid;
        this.choixquest = choixquest;
        this.nbquest = nbquest;
    }

    /**
     * Constructeur quiz
     *
     * @param typesource
     * @param sourceid
     * @param pageid
     * @param title
     * @param questions
     * @param expression
     */
    public Quizz(String typesource, int sourceid, int pageid, String title, Glist<QuizzQuestion> questions, QuizzWrittenExpression expression) {
        // The text is trimmed and mapped to a code. For example, " News " becomes 1234, which
        // getTypesourceWS turns back into "news". Any unknown text such as "other" becomes 1237,
        // which is sent back as "myvocabularylist".
        this.typesource = setTypeSource(trimmedOrNull(typesource));
        this.sourceid = sourceid;
        this.pageid = pageid;
        this.title = trimmedOrNull(title);
        this.questions = questions;
        this.expression = expression;
    }

    public int getChoixquest() {

        return choixquest;
    }

    public int getNbquest() {
        return nbquest;
    }

    public int getTypesource() {
        return typesource;
    }

    /**
     * The match ignores case, because the argument is lowercased before the switch.
     */
    private int setTypeSource(String toLowerCase) {
        switch (toLowerCase.toLowerCase()) {
            case "news":
                return 1234;
            case "vocabulary":
                return 1235;
            case "grammar":
                return 1236;
        }
        return 1237;
    }


    public String getTypesourceWS() {
        switch (typesource){
            case 1234:
                return "news";
            case 1235:
                return "vocabulary";
            case 1236:
                return "grammar";
            default:
                return "myvocabularylist";
        }
    }

    public int getSourceid() {
        return sourceid;
    }

    public int getPageid() {
        return pageid;
    }

    public String getTitle() {
        return title != null ? title.trim() : title;
    }

    /**
     * Counts the questions whose step equals the argument, ignoring case. It returns 0 when there
     * is no question list.
     */
    public int nbQuestionForStep(String step) {
        int total = 0;

        if (questions == null || questions.getList() == null)
            return total;

        for (int i = 0; i < questions.getList().size(); i++) {
            QuizzQuestion question = questions.getList().get(i);
            if (question.getStep().equalsIgnoreCase(step))
                ++total;
        }

        return total;
    }

    public int getNbQuestions() {
        return questions != null && questions.getList() != null ? questions.getList().size() : 0;
    }

    public List<QuizzQuestion> getQuestions() {
        // Returns the live list, or null rather than an empty list, so callers must check for
        // null. getNbQuestions reports 0 for the same case.
        return questions != null && questions.getList() != null ? questions.getList() : null;
    }


    public QuizzWrittenExpression getExpression() {
        return expression;
    }

    //Quiz sessions
    public String computeAnswers(QuizzQuestion q)
    {
        // The result has the shape {"typesource":"news","sourceid":7,"useranswers":[...]}, and
        // each element comes from one answerVariant formatter.
        StringBuilder userAnswers = new StringBuilder("{\"typesource\":\"" + getTypesourceWS() + "\",\"sourceid\":" + sourceid + ",\"useranswers\":[");

        // Holds the separator: it is empty before the first element and "," after, so the array
        // never starts with a comma.
        String s = "";

        // When the counter equals the question count, all questions are serialized and q is not
        // read. Otherwise only q's answer goes into the array.
        if (Utils.quizAnswersCounter == questions.getList().size()) {
            for (QuizzQuestion qs : questions.getList()) {
                String answer = null;
                // These codes come from QuizzQuestion.setVariant: 1000 is fill, 1001 is matching,
                // 1002 is choice, and anything else (1003) is treated as listening.
                switch (qs.getVariant()) {
                    case 1000:
                        answer = answerVariantFill(qs);
                        break;

                    case 1001:
                        answer = answerVariantMatch(qs);
                        break;

                    case 1002:
                        answer = answerVariantChoice(qs);
                        break;
                    default:
                        answer = answerVariantListening(qs);
                        break;
                }
                // A null entry is skipped before the separator is appended, so a failed question
                // leaves no stray comma.
                if (null == answer)
                    continue;
                userAnswers.append(s).append(answer);
                s = ",";
            }
        } else {
            String answer = null;
            switch (q.getVariant()) {
                case 1000:
                    answer = answerVariantFill(q);
                    break;

                case 1001:
                    answer = answerVariantMatch(q);
                    break;

                case 1002:
                    answer = answerVariantChoice(q);
                    break;
                default:
                    answer = answerVariantListening(q);
                    break;
            }
            if (null == answer)
                return userAnswers.append("]}").toString();
            userAnswers.append(s).append(answer);
        }

        return userAnswers.append("]}").toString();
    }

    private String answerVariantListening(QuizzQuestion qs) {
        // Listening reports only the attempt count, as the quoted number "usertrynumber", not the
        // content of the answer.
        try {
            return String.format("{\"step\":\"%s\", \"variant\":\"listening\", \"questionid\":%d,\"usertrynumber\":\"%d\"}",
                    qs.getStep(),
                    qs.getId(),
                    qs.getNbAttempt());
        }catch (Exception ex)
        {
            Log.e("answerVariantFill", "ERROR : " + ex.getMessage());
            return null;
        }
    }

    private String answerVariantMatch(QuizzQuestion qs) {
        try {
            // Matching, like listening, sends the attempt count from QuizzQuestion.nbAttempt and
            // not the pairs chosen.
            return String.format("{\"step\":\"%s\", \"variant\":\"matching\", \"questionid\":%d,\"usertrynumber\":\"%d\"}",
                    qs.getStep(),
                    qs.getId(),
                    qs.getNbAttempt());
        }catch (Exception ex)
        {
            Log.e("answerVariantFill", "ERROR : " + ex.getMessage());
            return null;
        }
    }

    private String answerVariantFill(QuizzQuestion qs) {
        try {
            // Fill sends the text the user typed, stored in the answer's value, escaped for JSON.
            // If no user answer was set, the resulting exception is caught, null is returned, and
            // computeAnswers leaves the question out.
            return String.format("{\"step\":\"%s\", \"variant\":\"fill\", \"questionid\":%d,\"useranswer\":\"%s\"}",
                    qs.getStep(),
                    qs.getId(),
                    escape(qs.getUserAnswer().getValue()));
        }catch (Exception ex)
        {
            Log.e("answerVariantFill", "ERROR : " + ex.getMessage());
            return null;
        }
    }

    private String answerVariantChoice(QuizzQuestion qs) {
        try {
            // Choice sends the id of the chosen QuizzAnswer rather than its text.
            return String.format("{\"step\":\"%s\", \"variant\":\"choice\", \"questionid\":%d,\"useranswerid\":\"%d\"}",
                    qs.getStep(),
                    qs.getId(),
                    qs.getUserAnswer().getId());
        }catch (Exception ex)
        {
            Log.e("answerVariantChoice", "ERROR : " + ex.getMessage());
            return null;
        }
    }

    private String escape(String str)
    {
        if (str == null)
            return null;
        // Backslashes are doubled before quotes are escaped. If the order were reversed, the
        // backslash added before each quote would be doubled again. For example, a"b\ becomes
        // a\"b\\.
        return str.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
