/*
 * Turns the JSON text that the web services return into the app's model objects, and builds the
 * JSON bodies sent back for quiz answers and page times. parse reads the top-level status field
 * first; for the request types in METHODS_WITH_NO_STATUS_CODE a missing status counts as success.
 * It then dispatches on the request type to one private reader per response shape, and any other
 * status is turned into a ServiceError. Most readers wrap org.json failures in
 * DataFormatException, while the video-call, access and timer readers print or swallow them and
 * return partly filled objects. The write methods reuse the same key constants as the readers, so
 * request keys and response keys stay aligned.
 */
package com.braririx.data;

import com.braririx.NotImplementedException;
import com.braririx.data.API.User;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.AnswerVocPerso;
import com.braririx.data.model.BooleanData;
import com.braririx.data.model.Category;
import com.braririx.data.model.Comment;
import com.braririx.data.model.Community;
import com.braririx.data.model.Contact;
import com.braririx.data.model.Correction;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.DetailedLessonItem;
import com.braririx.data.model.Glist;
import com.braririx.data.model.GrammarFeed;
import com.braririx.data.model.GrammarRecord;
import com.braririx.data.model.Interest;
import com.braririx.data.model.Language;
import com.braririx.data.model.MainLessonItem;
import com.braririx.data.model.Message;
import com.braririx.data.model.NewsComment;
import com.braririx.data.model.NewsCommentFeed;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsItemDetails;
import com.braririx.data.model.NewsTheme;
import com.braririx.data.model.Note;
import com.braririx.data.model.PaginatedList;
import com.braririx.data.model.ProfessionalFeed;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.Question;
import com.braririx.data.model.QuestionResult;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.data.model.QuizVocPersoQuestion;
import com.braririx.data.model.QuizVocPersoResult;
import com.braririx.data.model.RegistrationData;
import com.braririx.data.model.ResultData;
import com.braririx.data.model.ServiceError;
import com.braririx.data.model.Status;
import com.braririx.data.model.Theme;
import com.braririx.data.model.TimeSpent;
import com.braririx.data.model.TranslationData;
import com.braririx.data.model.UserData;
import com.braririx.data.model.UserLevel;
import com.braririx.data.model.UserProfile;
import com.braririx.data.model.UserProgress;
import com.braririx.data.model.ValuesMap;
import com.braririx.data.model.VocPerso;
import com.braririx.data.model.Vocabulary;
import com.braririx.data.model.VocabularyCategoryItem;
import com.braririx.data.model.VocabularyCategoryPage;
import com.braririx.data.model.VocabularyContent;
import com.braririx.data.model.VocabularyContentFeed;
import com.braririx.data.model.VocabularyExampleItem;
import com.braririx.data.model.VocabularyFeed;
import com.braririx.data.model.VocabularyGroupItem;
import com.braririx.data.model.VocabularyRecord;
import com.braririx.data.model.videocall.ChatUserData;
import com.braririx.data.model.videocall.CreditTimerRemainingTimer;
import com.braririx.data.model.videocall.OpenTokTokenExpireTime;
import com.braririx.data.model.videocall.UserProfileInfo;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.debug.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a static final constant, so an instance carries no state between calls and one
 * object can serve any number of responses. The date formats that need a SimpleDateFormat are
 * created inside each call rather than shared.
 */
public class JsonDataHandler {
    /**
     * These public keys name the fields of the single profile object read by readUserProfileInfo.
     * The level key holds a double and the other four hold strings.
     */
    public static final String DOUBLE_VIDEO_CHAT_PROF_DETAILS_LEVEL = "level";
    public static final String STRING_VIDEO_CHAT_PROF_DETAILS_LOGIN = "login";
    public static final String STRING_VIDEO_CHAT_PROF_DETAILS_COUNTRY = "country";
    public static final String STRING_VIDEO_CHAT_PROF_DETAILS_AVATAR = "avatar";
    public static final String STRING_VIDEO_CHAT_PROG_DETAILS_COMMUNITITES = "communities";
    /**
     * parse accepts either of these two values, compared case-insensitively, as a successful
     * status. For example, "Success" and "TRUE" both pass, while "ok" goes to the error path.
     */
    private final static String STATUS_SUCCESS = "success";
    private final static String STATUS_SUCCESS2 = "true";
    /**
     * This constant is declared as Object but holds a String, so String.equals in
     * readRemainingTime still matches it by content.
     */
    private static final Object STRING_STATUS_ERRROR = "error";


    /**
     * Key for the translated text in each entry that readTranslations reads. getVocabularySubItems
     * reads the same key from vocabulary examples.
     */
    private static final String STRING_TRANSLATION = "translation";
    private static final String STRING_VARNAME = "varname";
    private static final String ARRAY_USER_RESPONSE_LIST = "userResponsesList";

    /**
     * Note that readRegistrationData takes the last name from STRING_FAMILY_NAME, while
     * readUserProfile and readUserData take it from STRING_LAST_NAME.
     */
    private static final String STRING_FIRST_NAME = "firstname";
    private static final String STRING_LAST_NAME = "lastname";
    private static final String STRING_FAMILY_NAME = "familyname";
    private static final String STRING_EMAIL = "email";
    /**
     * The same key "specialty" appears twice. readSpecialtyList reads it as an array of id/name
     * objects, and readUserProfile reads it as a plain string.
     */
    private static final String ARRAY_SPECIALTY = "specialty";
    private static final String STRING_SPECIALTY_ID = "specialtyid";
    private static final String STRING_SPECIALTY = "specialty";
    private static final String ARRAY_INTERESTS = "interests";
    private static final String STRING_INTEREST_ID = "interestid";
    private static final String STRING_INTEREST = "interest";
    private static final String STRING_interest = "interest";
    private static final String ARRAY_MOTHER_TONGUE = "mothertongue";
    private static final String STRING_MESSAGE = "message";
    /**
     * Required in readUserProgress, readUserProfile, readUserData and readRegistrationData.
     * getLong throws when the key is absent, which aborts the first three readers.
     */
    private static final String LONG_USER_ID = "userid";
    private static final String LONG_USER_RESPONSEID ="userresponseid";
    private static final String STRING_MOTHER_TONGUE = "mothertongue";
    private static final String STRING_TAUGHT_LANGUAGE = "taught_language";
    private static final String ARRAY_TOPIC_VOCABULARY = "vocabulary";
    private static final String ARRAY_TOPIC_NEWSFEED = "newsfeed";
    private static final String ARRAY_TOPIC_LIST = "topiclist";

    private static final String STRING_VOCABULARY_EXAMPLE = "example";
    private static final String BOOLEAN_SHOW_FLAG_PICTURE = "showflagpicture";
    private static final String DOUBLE_INITIAL_GEN_LEVEL = "initialgenlevel";
    private static final String STRING_VOCABULARY_URL = "vocabularyurl";
    private static final String DOUBLE_INITIAL_GRAM_LEVEL = "initialgramlevel";
    private static final String STRING_TOTAL = "total";
    private static final String STRING_PROFILE_EMAIL = "email";
    /**
     * In readUserProgress, the keys w and w1 to w5 fill week slots 0 to 5 of TimeSpent, and m and
     * m1 to m5 fill month slots 0 to 5. Each value arrives as a string that may be empty.
     */
    private static final String STRING_W4 = "w4";
    private static final String STRING_W5 = "w5";
    private static final String STRING_W2 = "w2";
    private static final String STRING_W3 = "w3";
    private static final String STRING_W1 = "w1";
    private static final String STRING_W = "w";
    private static final String STRING_M1 = "m1";
    private static final String STRING_M2 = "m2";
    private static final String STRING_M3 = "m3";
    private static final String STRING_M4 = "m4";
    private static final String STRING_M5 = "m5";
    private static final String STRING_M = "m";
    private static final String STRING_INTRODUCTION = "introduction";
    private static final String STRING_PRESENTATION = "presentation";
    private static final String STRING_TITLE = "title";
    /**
     * writeGrammarQuizResult writes open answers under the question key and multiple-choice
     * answers under the quiz key.
     */
    private static final String ARRAY_QUESTION_DATA_USER_RESPONSES = "questiondatauserresponses";
    private static final String ARRAY_QUIZ_DATA_USER_RESPONSES = "quizzdatauserresponses";
    /**
     * writeQuizResult writes these two keys, and readQuizResults reads the same two back. The quiz
     * one holds multiple-choice results and the question one holds open-question results.
     */
    private static final String ARRAY_USER_RESPONSES_QUESTION_DATA = "userresponsesquestiondata";
    private static final String ARRAY_USER_RESPONSES_QUIZ_DATA = "userresponsesquizzdata";

    private static final String STRING_CORRECT_RESPONSE ="correctresponse";
    private static final String BOOLEAN_USER_RESPONSE_CORRECT ="userresponsecorrect";
    private static final String STRING_USER_RESPONSES_SCORE="userresponsesscore";
    private static final String STRING_USER_RESPONSE = "userresponse";
    /**
     * readGrammarQuizResults reads these two correction arrays. It takes the quiz one as multiple
     * choice and reads it first.
     */
    private static final String ARRAY_CORRECTION_QUESTION_DATA = "correctionquestiondata";
    private static final String ARRAY_CORRECTION_QUIZZ_DATA ="correctionquizzdata";
    /**
     * readQuiz builds open questions from this array, and multiple-choice questions from
     * ARRAY_QUIZ_DATA.
     */
    private static final String ARRAY_QUESTION_DATA = "questiondata";
    private static final String LONG_QUESTION_ID = "questionid";
    private static final String ARRAY_RESPONSES_ID = "responsesid";
    private static final String LONG_RESPONSE_OK_ID = "responseokid";
    private static final String ARRAY_RESPONSES = "responses";
    /**
     * A 1-based index into Question.QuestionArea.values(). For example, typeQuestion 3 selects
     * values()[2]. writeQuizResult writes it back as ordinal + 1.
     */
    private static final String INT_TYPE_QUESTION = "typeQuestion";
    /**
     * Optional hint text. When present, readQuestion and readVocabularyQuestion trim it and store
     * it as the question's clue.
     */
    private static final String STRING_INDICE = "indice";
    private static final String STRING_RESPONSE = "response";
    private static final String STRING_RESPONSE_OK = "responseok";
    private static final String STRING_RESPONSES_SCORE ="responsesscore";
    private static final String STRING_SUBSCRIPTION_ID = "subscriptionid";
    private static final String STRING_SUBSCRIPTION = "subscription";
    private static final String INT_VIDEO_CHAT_USER_ID = "userID";
    private static final String STRING_VOCABULARY_WORD = "word";
    private static final String STRING_VOCABULARY_VALID = "valid";
    private static final String STRING_VOCABULARY_TRANSLATION = "translation";
    private static final String ARRAY_VOCABULARY_LIST = "vocabularyList";
    private static final String STRING_CONTENT_TYPE = "contenttype";

    private static final String LONG_INTEREST_ID = "interestid";

    /**
     * Compared with String.equals, so only the exact lowercase text "video" gives
     * NewsItem.Type.Video. Every other content type, including "Video", becomes Audio.
     */
    private static final Object CONTENT_TYPE_VIDEO = "video";

    /**
     * readTranslations reads this array of varname/translation pairs.
     */
    private static final String ARRAY_LIST = "list";
    private static final String ARRAY_COUNTRY = "country";
    private static final String ARRAY_COUNTRY_NAME = "countryname";

    //Clefs pour la lecture du message d'erreur
    private static final String STRING_DESCRIPTION = "description";

    private static final String STRING_LANGUAGE_LIB = "lib";
    private static final String STRING_LANGUAGE_CODE = "code";

    private static final String LONG_NEWS_FEED_ID = "newsfeedid";
    private static final String ARRAY_NEWSFEED = "newsfeed";

    //Clefs pour la lecture de la newsfeed
    private static final String STRING_THUMBNAIL = "thumbnail";
    private static final String STRING_DIFFICULTY_PICTURE = "difficultypicture";
    private static final String STRING_TIME_TO_SPEND_PICTURE ="timetospendpicture";
    private static final String STRING_CATEGORY = "category";

    //Clefs pour la lecture de la réponse de threads des commentaires
    private static final String ARRAY_NEWSCOMMENT = "commentslist";

    /**
     * readMediaTypeList uses the value under "medianame" as the map key and the value under
     * "typeid" as the map value, whatever these constant names suggest.
     */
    private static final String STRING_MEDIATYPE_ID = "medianame";
    private static final String STRING_MEDIATYPE_NAME = "typeid";
    private static final String LONG_DETAILED_LESSON_ID = "detailedlessonid";
    private static final String STRING_DETAILED_TITLE = "detailedtitle";
    private static final String STRING_DETAILED_LESSON_ICON = "detailedlessonicon";
    private static final String ARRAY_MAIN_LESSON = "mainLesson";
    private static final String LONG_MAIN_LESSON_ID = "mainlessonid";
    private static final String STRING_MAIN_LESSON_TITLE = "mainlessontitle";
    private static final String STRING_MAIN_LESSON_ICON = "mainlessonicon";
    private static final String STRING_MEDIA_URL = "mediaurl";
    private static final String STRING_POINTS_STUDIED_URL = "pointsstudiedurl";
    private static final String STRING_GUIDANCE_URL = "guidanceurl";
    private static final String STRING_SRT_FILE = "srtfile";
    private static final String STRING_SOUND_FILE ="soundfile";
    private static final String INT_CREDITS_VOICE_DISPO = "CreditsVoiceDISPO";


    private static final String STRING_QUESTION = "question";
    private static final String ARRAY_DETAILED_LESSON = "detailedlesson";
    private static final String STRING_DETAILED_LESSON_URL = "detailedlessonurl";
    private static final String STRING_COURS = "cours";
    private static final String STRING_DETAILS = "details";
    private static final String STRING_TEST = "test";
    private static final String STRING_GRAMMAR_VALID_TEXT = "grammarvalidtext";
    private static final String STRING_GRAMMAR_NOT_VALID_TEXT ="grammarnotvalidtext";

    private static final String STRING_GRAMMAR_VALID_ICON = "grammarvalidicon";
    private static final String STRING_GRAMMAR_NOT_VALID_ICON = "grammarnotvalidicon";


    /**
     * readAccess reads these booleans, each in its own try. A missing key falls back to false
     * without affecting the other fields.
     */
    private static final String BOOLEAN_HAS_TEL_LESSONS = "hasTelLessons";
    private static final String BOOLEN_IS_CHAT_ALLOWED ="hasVoiceChat";

    private static final String STRING_ACCES_ABONN_ID_LANGUAGE ="VoiceChatAbonnID";
    private static final String STRING_MAIN_LESSON_URL = "mainlessonurl";
    private static final String BOOLEAN_MAIN_LESSON_VALID = "mainlessonvalid";
    private static final String STRING_GRAMMAR_TEST_TITLE = "grammar_test_title";
    private static final String STRING_GRAMMAR_TEST_INTRO = "grammar_test_intro";
    private static final String STRING_INTERFACE_VALIDATE = "interface.validate";

    private static final String STRING_SESSION_ID = "mysessionid";
    //Clefs pour la lecture de la réponse de newsFeed par thématique
    private static final String LONG_TOPIC_ID = "topicid";
    private static final String STRING_TOPIC_INTRODUCTION = "topicintroduction";
    private static final String STRING_TOPIC_TITLE = "title";
    private static final String STRING_TOPIC_SUBTITLE = "subtitle";
    private static final String STRING_TOPIC_ICON = "topicicon";
    private static final String STRING_TOPIC_PRESENTATION = "presentation_text";
    private static final String STRING_TOPIC_OBJECTIVES = "objectives_text";
    /**
     * These three topic ids are read with optLong in readProfessionalFeedItem, so an absent key
     * gives 0 instead of an error.
     */
    private static final String LONG_TOPIC_SUMMARY = "summary_newsfeedid";
    private static final String LONG_TOPIC_PRESENTATION = "presentation_newsfeedid";
    private static final String LONG_TOPIC_OBJECTIVES = "objectives_newsfeedid";

    private static final String STRING_SUBJECT = "subject";
    private static final String STRING_VOCABULARY_PAGE_TITLE = "pagetitle";
    private static final String STRING_VOCABULARY_INTRO1 = "intro1";
    private static final String STRING_VOCABULARY_INTRO2 = "intro2";
    private static final String STRING_VOCABULARY_CATEGORY_VALID_TEXT = "categoryvalidtext";
    private static final String STRING_VOCABULARY_CATEGORY_NOT_VALID_TEXT = "categorynotvalidtext";
    private static final String STRING_VOCABULARY_CATEGORY_VALID_ICON = "categoryvalidicon";
    private static final String STRING_VOCABULARY_CATEGORY_NOT_VALID_ICON ="categorynotvalidicon";
    private static final String STRING_VOCABULARY_CATEGORY_TITLE = "categorytitle";
    private static final String STRING_VOCABULARY_CATEGORY_ICON ="categoryicon";
    private static final String STRING_VOCABULARY_ALL_RESPONSES = "allresponses";

    private static final String STRING_VOCABULARY_ALL_RESPONSES_INTRO = "allresponsesintro";
    private static final String ARRAY_VOCABULARY_TEST_LIST ="vocabularyTestList";

    private static final String STRING_VOCABULARY_CATEGORY_VALID = "categoryvalid";
    private static final String LONG_VOCABULARY_CATEGORY_GROUP = "categorygroup";
    private static final String LONG_VOCABULARY_CATEGORY_ID ="categoryid";
    private static final String STRING_VOCABULARY_ICON = "vocabularyicon";
    private static final String LONG_VOCABULARY_ID = "vocabularyid";
    private static final String ARRAY_VOCABULARY_GROUP_LIST = "grouplist";
    private static final String ARRAY_VOCABULARY_CATEGORY_LIST ="categorylist";
    private static final String ARRAY_VOCABULARY_CATEGORY_PAGES = "categorypages";
    private static final String STRING_VOCABULARY_SUBTITLE = "subtitle";
    private static final String STRING_VOCABULARY_ORDER = "order";
    private static final String STRING_VOCABULARY_SOUND = "sound";
    private static final String STRING_VOCABULARY_IMAGE = "image";
    private static final String ARRAY_VOCABULARY_CONTENT = "content";
    private static final String STRING_VOCABULARY_EXPLANATION = "explanation";
    private static final String STRING_VOCABULARY_EXAMPLE_TEXT = "text";
    private static final String STRING_VOCABULARY_SPECIAL ="special";
    private static final String LONG_VOCABULARY_NUMBER = "number";

    private static final String STRING_VOCABULARY_TEST = "test";
    private static final String STRING_VOCABULARY_TITLE = "title";
    /**
     * The video-call list readers treat any nonzero value of this integer as a favourite.
     * readIsContactFavorite only accepts exactly 1.
     */
    private static final String BOOLEAN_VIDEO_CHAT_IS_FAVORITE ="isContactFavoris";
    private static final String DOUBLE_VIDEO_CHAT_IS_LEVEL ="level";
    /**
     * The same contact array key is read by readVideoCallData for GetChatContactsList and by
     * readChatUserData for GetChatContacts.
     */
    private static final String LIST_VIDEO_CALL_CONTACT_LIST = "contacts_list";
    private static final String STRING_VIDEO_CHAT_PROF_PROFILE = "profile";
    private static final String STRING_VIDEO_CHAT_PROF_SKILLS = "skills";
    private static final String STRING_VIDEO_CALL_ROLE_PALY_TEXT = "text";
    private static final String STRING_VIDEO_CHAT_USER_LOGIN = "login";
    private static final String STRING_VIDEO_CHAT_USER_AVATAR_URL = "userAvatar";
    private static final String LONG_GRAMMAR_DETAIL_ID = "grammardetailid";
    private static final String ARRAY_GRAMMAR_URL = "grammarurl";
    private static final String ARRAY_GRAMMAR_DATA = "grammardata";

    private static final String ARRAY_QUIZ_DATA ="quizzdata";
    private static final String ARRAY_VOCABULARY_DATA ="vocabularydata";
    private static final String LONG_VOCABULARY_DETAIL_ID = "vocabularydetailid";
    private static final String STRING_VOCABULARY_TITLE2 ="vocabularytitle";

    private static final String DOUBLE_CORRECT = "correct";
    /**
     * readRemainingTime reads this key as a double. If it is missing or not numeric, the remaining
     * time falls back to 0.
     */
    private static final String DOUBLE_VIDEO_CHAT_REMAINING_TIME = "remaining_time";
    /**
     * readOpenTokExpireTime reads both of these as ints.
     */
    private static final String INT_OPENTOK_EXPIRE_TIME_START = "start_time";
    private static final String INT_OPENTOK_EXPIRE_TIME_EXPIRE = "expiry_time";

    /**
     * readMediaTypeList reads this array of objects. Country and language lists instead come as
     * parallel arrays.
     */
    private static final String ARRAY_MEDIATYPES ="mediatypelist";
    private static final String STRING_STATUS = "status";
    private static final String ARRAY_MOTHER_TONGUE_NAME ="mothertonguename";

    /**
     * The initial and final level keys are read in readUserProgress. The speaking keys and the
     * final writing key may hold an empty string, which maps to level 0.
     */
    private static final String DOUBLE_FINAL_GRAM_LEVEL = "finalgramlevel";
    private static final String DOUBLE_INITIAL_VOC_LEVEL = "initialvoclevel";
    private static final String DOUBLE_INITIAL_COMPO_LEVEL = "initialcompolevel";
    private static final String DOUBLE_INITIAL_COMPE_LEVEL = "initialcompelevel";
    private static final String DOUBLE_INITIAL_SPEAKING_LEVEL = "initialspeakinglevel";
    private static final String DOUBLE_INITIAL_WRITING_LEVEL = "initialwritinglevel";
    private static final String DOUBLE_FINAL_GEN_LEVEL = "finalgenlevel";
    private static final String DOUBLE_FINAL_VOC_LEVEL = "finalvoclevel";
    private static final String DOUBLE_FINAL_COMPO_LEVEL = "finalcompolevel";
    private static final String DOUBLE_FINAL_COMPE_LEVEL = "finalcompelevel";
    private static final String DOUBLE_FINAL_SPEAKING_LEVEL = "finalspeakinglevel";
    private static final String DOUBLE_FINAL_WRITING_LEVEL = "finalwritinglevel";
    private static final String DOUBLE_EVALUATION_TEST = "evaluationtest";
    private static final String STRING_PROFILE_LOGIN = "login";
    private static final String STRING_PROFILE_PASSWORD = "password";
    private static final String STRING_PROFILE_PSEUDO = "pseudo";
    private static final String STRING_PROFILE_CURRENT_LANGUAGE_TAUGHT = "currentlanguagetaught";

    /**
     * readUserProfile reads this as an array of code/lib objects, each turned into a Language.
     */
    private static final String ARRAY_LANGUAGE_TAUGHT ="languagetaught";
    private static final String OBJECT_TIME_SPENT = "timespent";
    private static final String OBJECT_USER_LEVEL = "userlevel";
    private static final String STRING_START_DATE = "startdate";
    private static final String STRING_END_DATE = "enddate";

    /**
     * Responses to these request types may omit the status field, and parse then treats them as
     * successful. If one of them does carry a status, that value is still checked like any other.
     */
    private final static WebServiceRequestType[] METHODS_WITH_NO_STATUS_CODE = {
            WebServiceRequestType.EvaluationTest,
            WebServiceRequestType.GetAccess,
            WebServiceRequestType.GetChatContactsList,
            WebServiceRequestType.GetRolePlayText,
            WebServiceRequestType.GetProfileInfo,
            WebServiceRequestType.IsContactFavoris,
            WebServiceRequestType.GetOpenTokExpireTime,
            WebServiceRequestType.GetGrammarQuizz,
            WebServiceRequestType.SpecialityList,
            WebServiceRequestType.InterestList,
            WebServiceRequestType.GetChatContacts,
    };

    /**
     * Scans the list above in order and returns true on the first equal entry. A type not listed
     * gives false, and parse then rejects a response without status.
     */
    private boolean isMethodWithNoStatusCode(WebServiceRequestType type) {
        for (WebServiceRequestType aMethod : METHODS_WITH_NO_STATUS_CODE) {
            if (type.equals(aMethod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for every response. It parses the text, decides success or error from the
     * status, builds the model object for the request's type and stamps that type on the result.
     * Malformed JSON, a missing status where one is required, and failures inside most readers all
     * come out as DataFormatException.
     */
    public DataObject parse(WebServiceRequest request, String text) throws DataFormatException {
        WebServiceRequestType type = request.getType();
        JSONObject response;
        String status;
        try {
            // The JSONObject constructor throws JSONException for text that is not a JSON object,
            // such as an array or truncated text. The catch below turns this into
            // DataFormatException with the same message.
            response = new JSONObject(text);
            // Status is read as a string. When it is absent, only the exempt request types
            // continue, with an assumed "success".
            if(response.has(STRING_STATUS)) {
                status = response.getString(STRING_STATUS);
            } else {
                if (isMethodWithNoStatusCode(type)) {
                    status = STATUS_SUCCESS;
                } else{
                    throw new DataFormatException("No status field");
                }
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        DataObject result;
        // Any status other than the two success values, for example "error", skips all type
        // readers and builds a ServiceError from the message or description.
        if (status.equalsIgnoreCase(STATUS_SUCCESS) || status.equalsIgnoreCase(STATUS_SUCCESS2)) {

            // The readers receive the parent of the request's cache context rather than the
            // context itself, or null when the request has none. Every model object that takes a
            // context gets this value.
            WebServiceCacheContext contextForTranslation;
            if (request.getCacheContext() != null) {
                contextForTranslation = request.getCacheContext().getParent();
            } else {
                contextForTranslation = null;
            }
            switch (type) {

                // The login response carries no credentials, so the user name, password and user
                // info are copied from the request parameters onto the UserData after it is read.
                case Login:
                    result = this.readUserData(contextForTranslation, response);
                    ((UserData) result).setName(request.getParameter("username"));
                    ((UserData) result).setPassword(request.getParameter("password"));
                    ((UserData) result).setUserInfo(request.getParameter("userinfo"));
                    break;
                case Subscribe:
                    result = this.readRegistrationData(request, response);
                    break;
                case PasswordReminder:
                    result = this.readStatus(response);
                    break;
                case LanguageList:
                    result = this.readLanguageList(response);
                    break;
                case MediaTypeList:
                    result=this.readMediaTypeList(response);
                    break;
                case Logout:
                    // Logout, profile updates, likes, favourites and comment posts all use
                    // readResult, which keeps the raw JSON instead of mapping fields.
                    result=this.readResult(response,request.getType());
                    break;
                case CountryList:
                    result = this.readCountryList(response);
                    break;
                case Translations:
                    // The translation list does not name its language, so the language is taken
                    // from the request's mothertongue parameter.
                    result = this.readTranslations(response);
                    ((TranslationData) result).setLanguage(request.getParameter("mothertongue"));
                    break;
                // NewsFeed, NewsSearch and NewsThemeDetail responses share one shape, so all three
                // go through readNewsFeed.
                case NewsFeed:
                    result = this.readNewsFeed(contextForTranslation, response);
                    break;
                case NewsTheme:
                    result = this.readNewsTheme(contextForTranslation, response);
                    break;
                case NewsSearch:
                    result = this.readNewsFeed(contextForTranslation, response );
                    break;
                case NewsFeedDetail:
                    result = this.readNewsItemDetails(contextForTranslation, response);
                    break;
                case NewsThemeDetail:
                    result=this.readNewsFeed(contextForTranslation, response);
                    break;
                case NewsComment:
                    result = this.readNewsComment(contextForTranslation, response);
                    break;
                case TestComment:
                    result = this.readTestComment(contextForTranslation, response);
                    break;
                case UserProfile:
                    result=this.readUserProfile(response);
                    break;
                case UserProfileUpdate:
                    result=this.readResult(response, request.getType());
                    break;
                case UserProgress:
                    result=this.readUserProgress(response);
                    break;
                // Evaluation tests and grammar quizzes both use readQuiz, which reads whichever of
                // the two question arrays the response holds.
                case EvaluationTest:
                    result=this.readQuiz(contextForTranslation, response);
                    break;
                // Both result types fall through to the same reader, which reads the userresponses
                // arrays and a required score.
                case EvaluationTestResults:
                case QuizResults:
                    result=this.readQuizResults(response);
                    break;
                // The time-spent response body is not read. The caller only gets an empty
                // DataObject carrying the request type.
                case TimeSpent:
                    result = new DataObject();
                    break;
                case PostComment:
                    result=this.readResult(response, request.getType());
                    break;
                case GetAccess:
                    result=this.readAccess(contextForTranslation, response);
                    break;
                // Both video-call request types share one reader, which switches on the type to
                // decide which field it reads.
                case GetChatContactsList:
                case GetRolePlayText:
                    result=this.readVideoCallData(type, response);
                    break;
                case GetChatContacts:
                    result=this.readChatUserData(response);
                    break;
                case GetProfileInfo:
                    result=this.readUserProfileInfo(response);
                    break;
                case AddUserToFavoris:
                case RemoveUserFromFavoris:
                    result=this.readStatus(response);
                    break;
                case IsContactFavoris:
                    result=this.readIsContactFavorite(response);
                    break;
                // Posting a personal-vocabulary quiz and fetching its user result return the same
                // score/correction shape, so both use readQuizzVocPersoResult.
                case PostQuizzVocPerso:
                    result = readQuizzVocPersoResult(contextForTranslation, response);
                    break;
                case AddFavorite:
                    result=this.readResult(response, request.getType());
                    break;
                case RemoveFavorite:
                    result=this.readResult(response, request.getType());
                    break;
                case AddLike:
                    result=this.readResult(response, request.getType());
                    break;
                case NewsLike:
                    result=this.readResult(response, request.getType());
                    break;
                case PostCommentAttachment:
                    result=this.readResult(response, request.getType());
                    break;
                case CommentLike:
                    result=this.readResult(response, request.getType());
                    break;
                case RegisterVoiceChatTime:
                    result = this.readRemainingTime(response);
                    break;
                case GetOpenTokExpireTime:
                    result = this.readOpenTokExpireTime(response);
                    break;
                case GetGrammarMainLessonList:
                    result = this.readMainLessonFeed(contextForTranslation, response);
                    break;
                case GetGrammarDetailedLessonList:
                    result = this.readDetailedLessonFeed(contextForTranslation, response);
                    break;
                case GetGrammarQuizz:
                    result = this.readQuiz(contextForTranslation, response);
                    break;
                case GrammarQuizzResults:
                    result = this.readGrammarQuizResults(response);
                    break;
                case GetVocabularyCategoryList:
                    result = this.readVocabularyCategoryList(contextForTranslation, response);
                    break;
                case GetVocabularyContent:
                    result = this.readVocabularyContent(contextForTranslation, response);
                    break;
                case GetVocabularyTest:
                    result = this.readVocabularyQuiz(contextForTranslation, response);
                    break;
                case VocabularyUserResults:
                    result = this.readVocabularyQuizResults(response);
                    break;
                // These four personal-vocabulary operations only report an outcome. readSuccess
                // copies the status string itself as the message.
                case UpdateVocPerso:
                case TranslateVocPerso:
                case AddVocPerso:
                case DeleteVocPerso:
                    result = readSuccess(response);
                    break;
                case GetVocPerso:
                    result = readVocPersoList(contextForTranslation, response);
                    break;
                case GetThemeList:
                    result = readThemeList(contextForTranslation, response);
                    break;
                case GetCategoriesList:
                    result = readCategoryList(contextForTranslation, response);
                    break;
                case GetNotes:
                    result = readNoteList(contextForTranslation, response);
                    break;
                case GenerateQuizzVocPerso:
                    result = readQuizVocPerso(contextForTranslation, response);
                    break;
                case UserQuizzVocPerso:
                    result = readQuizzVocPersoResult(contextForTranslation, response);
                    break;
                // Professional and business feeds share the list reader. Their single items
                // differ, so each item type has its own reader.
                case ProfessionalFeed:
                    result = this.readProfessionalFeed(contextForTranslation, response);
                    break;
                case ProfessionalFeedItem:
                    result = this.readProfessionalFeedItem(contextForTranslation, response);
                    break;
                case BusinessFeed:
                    result = this.readProfessionalFeed(contextForTranslation, response);
                    break;
                case BusinessFeedItem:
                    result = this.readBusinessFeedItem(contextForTranslation, response);
                    break;
                case SpecialityList:
                    result = this.readSpecialtyList(response);
                    break;
                case InterestList:
                    result = this.readInterestList(response);
                    break;
                case GetFDACommunities:
                    result = this.readCommunities(contextForTranslation, response);
                    break;
                case GetFDAType:
                    result = this.readMessages(contextForTranslation, response);
                    break;
                case GetFDAComments:
                    result = this.readComments(contextForTranslation, response);
                    break;
                case GetFDAPostComments:
                    result=this.readResult(response, request.getType());
                    break;
                case GetFDASearch:
                    result = this.readMessages(contextForTranslation, response );
                    break;
                case GetFDAContact:
                    result = this.readContacts(contextForTranslation, response );
                    break;
                // A successful response for a request type with no case here throws
                // NotImplementedException instead of returning a result.
                default:
                    throw new NotImplementedException();
            }
        } else {
            // Error responses reach this branch whatever the request type is, so callers must
            // check for a ServiceError before casting the result to the expected type.
            result = this.readDataObjectError(response);
        }
        // Both the success and the error path set the request type, so the caller can match any
        // result to its request.
        result.setRequestType(type);
        return result;
    }

    /**
     * Reads the contactList array, which is required, into Contact entries. An entry without
     * abonneID gets id 0, and one without pseudo gets an empty string, so a partial entry is kept
     * rather than rejected.
     */
    private DataObject readContacts(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Contact> contactList = new Glist<Contact>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("contactList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                long expediteurID = object.optLong("abonneID", 0);
                String expediteur = object.optString("pseudo", "");


                contactList.getList().add(
                        new Contact(
                                expediteurID,
                                expediteur

                        ));
            }

            return contactList;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Reads the commentslist array of whatever object it is given. readMessages calls it on a
     * single message object as well as on whole responses. Missing optional strings stay null,
     * counts default to 0 and favoritecontact defaults to false.
     */
    private DataObject readComments(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Comment> commentList = new Glist<Comment>(context);
        JSONArray array;
        try {
            array = response.getJSONArray(ARRAY_NEWSCOMMENT);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                long messageID = object.optLong("commentid", 0);
                long senderID = object.optLong("senderid", 0);
                String senderType = object.optString("sendertype", null);

                String avatar = object.optString("avatar", null);
                String sender = object.optString("sender", null);
                Boolean FavoriteContact = object.optBoolean("favoritecontact", false);

                String datePost = object.optString("datepost", null);
                String dest = object.optString("dest", null);
                String comment = object.optString("comment", null);
                String txtOriginal = object.optString("txtoriginal", null);
                String attachment = object.optString("attachment", null);
                int commentscount = object.optInt("commentscount",0);
                int likesCount = object.optInt("likescount",0);


                commentList.getList().add(
                        new Comment(
                                messageID,
                                senderID,
                                senderType,
                                avatar,
                                sender,
                                FavoriteContact,
                                datePost,
                                dest,
                                comment,
                                txtOriginal,
                                attachment,
                                commentscount,
                                likesCount

                        ));
            }

            return commentList;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }


    /**
     * Reads messageslist into Message entries. Each optional field has the same fallbacks as in
     * readComments, and each message may carry a page of its own comments.
     */
    private DataObject readMessages(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Message> commentList = new Glist<Message>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("messageslist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                long messageID = object.optLong("messageid", 0);
                long senderID = object.optLong("senderid", 0);
                long newsfeedID = object.optLong("newsfeedid", 0);
                String newstitle = object.optString("newstitle", null);
                String senderType = object.optString("sendertype", null);
                String avatar = object.optString("avatar", null);
                String sender = object.optString("sender", null);
                Boolean FavoriteContact = object.optBoolean("favoritecontact", false);
                String datePost = object.optString("datepost", null);
                String dest = object.optString("dest", null);
                String message = object.optString("message", null);
                String txtOriginal = object.optString("txtoriginal", null);
                String attachment = object.optString("attachment", null);
                int commentscount = object.optInt("commentscount",0);
                int likesCount = object.optInt("likescount",0);
                // Stays null when the message has no embedded comments, or when reading them
                // throws anything.
                PaginatedList contactList = null;

                // The message's own commentslist is read by calling readComments on the message
                // object. The page count and current page both default to 1, and the total is the
                // message's commentscount. For example, a message with 12 comments and no paging
                // keys gives pages 1 of 1 with total 12.
                JSONArray array2 = object.optJSONArray(ARRAY_NEWSCOMMENT);
                if (null != array2   && array2.length() > 0) {
                    try{
                        contactList = new PaginatedList<Comment>(object.optInt("pagescount", 1), object.optInt("currentpage", 1), commentscount, (Glist<Comment>) readComments( context,object));
                    }catch(Exception ignored){
                        // the message is kept without its comments
                    }

                }


                commentList.getList().add(
                        new Message(
                                messageID,
                                senderID,
                                newsfeedID,
                                newstitle,
                                senderType,
                                avatar,
                                sender,
                                FavoriteContact,
                                datePost,
                                dest,
                                message,
                                txtOriginal,
                                attachment,
                                commentscount,
                                likesCount,
                                contactList

                        ));
            }

            return commentList;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Reads communautiesList. communauteID and communauteName are required, and a missing one
     * fails the whole list. userChecked defaults to true, so a community is treated as selected
     * unless the server says otherwise.
     */
    private DataObject readCommunities(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Community> communityList = new Glist<Community>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("communautiesList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                int id = object.getInt("communauteID");
                boolean isChecked = object.optBoolean("userChecked", true);
                String label = object.getString("communauteName");

                communityList.getList().add(
                        new Community(
                                id,
                                label,
                                isChecked
                        ));
            }

            return communityList;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * The data array holds groups, each with its own themelist. All themes are flattened into one
     * list in group order, then theme order. checked defaults to true, while id, label and icon
     * are required.
     */
    private DataObject readNewsTheme(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<NewsTheme> themeList = new Glist<NewsTheme>(context);
        JSONArray responseArray,array;
        JSONObject item;
        try {
            responseArray = response.getJSONArray("data");
            for (int ii=0; ii < responseArray.length(); ii++) {
                item = responseArray.getJSONObject(ii);
                array = item.getJSONArray("themelist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    int id = object.getInt("themeid");
                    boolean isChecked = object.optBoolean("checked", true);
                    String label = object.getString("theme");
                    String icon = object.getString("themeicon");

                    themeList.getList().add(
                            new NewsTheme(
                                    id,
                                    label,
                                    icon,
                                    isChecked
                            ));
                }
            }

            return themeList;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Reads listquiz into QuizVocPersoQuestion objects. Type 1 questions carry a hint and no
     * choices. Every other type reads its choices from listresponse, with the number, key and text
     * of each. correctresponse is set to "1" for every question instead of being read from the
     * response.
     */
    private DataObject readQuizVocPerso(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<QuizVocPersoQuestion> quizvocperso = new Glist<QuizVocPersoQuestion>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("listquiz");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                QuizVocPersoQuestion question = new QuizVocPersoQuestion(context);

                question.originalquestion = object.getString("originalquestion");
                question.typequestion = object.getInt("typequestion");
                question.question = object.getString("question");
                question.idquestion = object.getString("idquestion");
                question.numquestion = object.getInt("numquestion");
                question.correctresponse = "1";

                // Only typequestion 1 skips the choices array. Note that writeQuizVocPersoResult
                // sends choices back only for typequestion 2.
                if (question.typequestion == 1) {
                    question.indice = object.getString("indice");
                } else {
                    JSONArray responseArray = object.getJSONArray("listresponse");
                    for (int j = 0; j < responseArray.length(); j++) {
                        JSONObject item = responseArray.getJSONObject(j);

                        question.answers.add(new AnswerVocPerso(item.getInt("numresponse"), item.getInt("key"), item.getString("response"), context));

                    }
                }



                quizvocperso.getList().add(question
                                );
            }

            return quizvocperso;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Each VocPerso is added to the list before its fields are set. This makes no difference to
     * what is returned, because any JSONException abandons the whole list.
     */
    private DataObject readVocPersoList(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<VocPerso> vocperso = new Glist<VocPerso>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("vocabularylist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                VocPerso question = new VocPerso(context);

                vocperso.getList().add(
                        question
                );
                question.setId(object.getLong("vocabularyid"));
                question.setWord(object.getString("word"));
                question.setTranslation(object.getString("translation"));

            }

            return vocperso;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Reads notelist. The id, title and url are required for each note, and a missing one fails
     * the whole list.
     */
    private DataObject readNoteList(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Note> notelist = new Glist<Note>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("notelist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                Note item = new Note(context);

                notelist.getList().add(item
                );
                item.setNoteid(object.getLong("noteid"));
                item.setNotetitle(object.getString("notetitle"));
                item.setNoteurl(object.getString("noteurl"));

            }

            return notelist;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }


    /**
     * Reads categorylist. Both categoryid and category are required for each entry.
     */
    private DataObject readCategoryList(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Category> categorylist = new Glist<Category>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("categorylist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                Category item = new Category(context);

                categorylist.getList().add(item
                );
                item.setCategoryid(object.getLong("categoryid"));
                item.setCategory(object.getString("category"));

            }

            return categorylist;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }


    /**
     * Reads themelist. Both themeid and theme are required for each entry.
     */
    private DataObject readThemeList(ICacheContext context, JSONObject response) throws DataFormatException {
        Glist<Theme> themelist = new Glist<Theme>(context);
        JSONArray array;
        try {
            array = response.getJSONArray("themelist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                Theme item = new Theme(context);

                themelist.getList().add(item
                );
                item.setThemeid(object.getLong("themeid"));
                item.setTheme(object.getString("theme"));

            }

            return themelist;

        } catch(JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }




    /**
     * Reads start_time and expiry_time as ints. If one is missing, the error is printed and the
     * object is still returned. Any field not yet set keeps the value from
     * OpenTokTokenExpireTime's constructor.
     */
    private DataObject readOpenTokExpireTime(JSONObject response) {
        OpenTokTokenExpireTime expireTime=new OpenTokTokenExpireTime();

        try {
            expireTime.setStartTime(response.getInt(INT_OPENTOK_EXPIRE_TIME_START));
            expireTime.setExpireTime(response.getInt(INT_OPENTOK_EXPIRE_TIME_EXPIRE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return expireTime;
    }

    /**
     * Returns a remaining time of 0 when the status says "error", when the status cannot be read
     * as a string, or when remaining_time is missing or not numeric. Otherwise it copies
     * remaining_time as a double. The status check only runs when the status key exists.
     */
    private CreditTimerRemainingTimer readRemainingTime(JSONObject response) {
        CreditTimerRemainingTimer remainingTimer=new CreditTimerRemainingTimer();
        if (response.has(STRING_STATUS))
            try {
                if (response.getString(STRING_STATUS).equals(STRING_STATUS_ERRROR)){
                    remainingTimer.setRemainingTime(0);
                    return remainingTimer;
                }
            } catch (JSONException e) {
                remainingTimer.setRemainingTime(0);
                return remainingTimer;
            }
        try {
            remainingTimer.setRemainingTime(response.getDouble(DOUBLE_VIDEO_CHAT_REMAINING_TIME));
        } catch (Exception e) {
            remainingTimer.setRemainingTime(0);
        }
        return remainingTimer;
    }

    /**
     * The type decides which field is read. The contact list goes into a LinkedHashMap keyed by
     * userID so the server's order is kept. Any other type returns an empty VideoCallData.
     */
    private VideoCallData readVideoCallData(WebServiceRequestType serviceRequestType,JSONObject response) {
        VideoCallData videoCallData=new VideoCallData();
        switch (serviceRequestType) {
            case GetChatContactsList:
                try {
                    JSONArray jsonArray=response.getJSONArray(LIST_VIDEO_CALL_CONTACT_LIST);
                    LinkedHashMap<Integer,VideoCallData.ChatUser> users=new LinkedHashMap<Integer, VideoCallData.ChatUser>();
                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        VideoCallData.ChatUser chatUser=videoCallData.new ChatUser();
                        // isContactFavoris arrives as an integer, and any nonzero value marks a
                        // favourite. For example, 1 and 2 both count as favourite, and 0 does not.
                        int isFavorite=jsonObject.getInt(BOOLEAN_VIDEO_CHAT_IS_FAVORITE);
                        chatUser.setUserId(jsonObject.getInt(INT_VIDEO_CHAT_USER_ID));
                        chatUser.setLogin(jsonObject.getString(STRING_VIDEO_CHAT_USER_LOGIN));
                        chatUser.setFavorite(isFavorite!=0);
                        chatUser.setLevel(jsonObject.getDouble(DOUBLE_VIDEO_CHAT_IS_LEVEL));
                        chatUser.setAvatarUrl(jsonObject.getString(STRING_VIDEO_CHAT_USER_AVATAR_URL));
                        // If two entries share a userID, the later entry replaces the earlier
                        // value but keeps the earlier one's position, because LinkedHashMap does
                        // not reorder a key on re-insertion.
                        users.put(chatUser.getUserId(),chatUser);
                    }
                    // The map is attached only after the whole array has been read. If any entry
                    // fails, the error is printed and no chat users are set at all.
                    videoCallData.setChatUsers(users);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GetRolePlayText:
                try {
                    videoCallData.setRolePlayText(response.getString(STRING_VIDEO_CALL_ROLE_PALY_TEXT));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


        return videoCallData;
    }


    /**
     * Unlike readVideoCallData, users are appended one by one. A failure partway keeps the users
     * appended so far and drops the rest, after printing the error.
     */
    private ChatUserData readChatUserData(JSONObject response) {
        ChatUserData chatUserData=new ChatUserData();
        try {
            JSONArray jsonArray=response.getJSONArray(LIST_VIDEO_CALL_CONTACT_LIST);
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                int isFavorite=jsonObject.getInt(BOOLEAN_VIDEO_CHAT_IS_FAVORITE);
                chatUserData.appendNewUser(jsonObject.getInt(INT_VIDEO_CHAT_USER_ID),jsonObject.getString(STRING_VIDEO_CHAT_USER_LOGIN),
                        isFavorite!=0,
                        jsonObject.getDouble(DOUBLE_VIDEO_CHAT_IS_LEVEL),
                        jsonObject.getString(STRING_VIDEO_CHAT_USER_AVATAR_URL)
                        );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatUserData;
    }


    /**
     * The seven fields are set in a fixed order. If one key is missing, the fields set before it
     * keep their values, the later ones stay unset, and the object is still returned after the
     * error is printed.
     */
    private UserProfileInfo readUserProfileInfo(JSONObject response) {
        UserProfileInfo userProfileInfo = null;
        try {
            userProfileInfo = new UserProfileInfo();
            userProfileInfo.setAvatarUrl(response.getString(STRING_VIDEO_CHAT_PROF_DETAILS_AVATAR));
            userProfileInfo.setLogin(response.getString(STRING_VIDEO_CHAT_PROF_DETAILS_LOGIN));
            userProfileInfo.setLevel(response.getDouble(DOUBLE_VIDEO_CHAT_PROF_DETAILS_LEVEL));
            userProfileInfo.setCountry(response.getString(STRING_VIDEO_CHAT_PROF_DETAILS_COUNTRY));
            userProfileInfo.setCommunities(response.getString(STRING_VIDEO_CHAT_PROG_DETAILS_COMMUNITITES));
            userProfileInfo.setProfile(response.getString(STRING_VIDEO_CHAT_PROF_PROFILE));
            userProfileInfo.setSkills(response.getString(STRING_VIDEO_CHAT_PROF_SKILLS));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return  userProfileInfo;
    }

    /**
     * Only an integer value of exactly 1 sets the flag. A value of 0 or 2, a missing key, or a
     * non-numeric value all give false.
     */
    private BooleanData readIsContactFavorite(JSONObject response) {
        BooleanData disFavorite=new BooleanData();
        try {
            disFavorite.setFlag(response.getInt(BOOLEAN_VIDEO_CHAT_IS_FAVORITE)==1);
        } catch (Exception e) {
            disFavorite.setFlag(false);
        }
        return disFavorite;
    }

    /**
     * Each flag is read in its own try, so a missing key leaves that flag false without affecting
     * the other. org.json's getBoolean also accepts the strings "true" and "false" in any case.
     */
    private UserData getSkillAccess(WebServiceCacheContext contextForTranslation, JSONObject response) {
        UserData userData=new UserData(contextForTranslation);
        boolean hasAccessBS=false;
        boolean hasAccessPS=false;
        try {
            hasAccessBS= response.getBoolean("bskenabled");
        } catch (JSONException e) {}
        try {
            hasAccessPS= response.getBoolean("pskenabled");
        } catch (JSONException e) {
        }
        userData.setIsBSAvailable(hasAccessBS);
        userData.setIsPSAvailable(hasAccessPS);
        return userData;
    }

    /**
     * Each of the four access fields is read in its own try, with fallbacks of false, false, empty
     * string and 0. One missing key therefore does not reset the others.
     */
    private UserData readAccess(WebServiceCacheContext contextForTranslation, JSONObject response) {
        UserData userData=new UserData(contextForTranslation);
        boolean telLessons=false;
        try {
            telLessons= response.getBoolean(BOOLEAN_HAS_TEL_LESSONS);
        } catch (JSONException e) {}
        boolean isChatAllowed=false;
        try {
            isChatAllowed=response.getBoolean(BOOLEN_IS_CHAT_ALLOWED);
        } catch (Exception e) {}
        String abonnIdChat="";
        try {
            abonnIdChat=response.getString(STRING_ACCES_ABONN_ID_LANGUAGE);
        } catch (Exception e) {
        }
        int voiceChatDispo=0;
        try {
            voiceChatDispo=response.getInt(INT_CREDITS_VOICE_DISPO);
        } catch (Exception e) {
        }
        userData.setAllowed(telLessons);
        userData.setAllowedToChat(isChatAllowed);
        userData.setAbonnId(abonnIdChat);
        userData.setCreditsVoiceDispo(voiceChatDispo);
        return userData;
    }



    /**
     * The registration response holds only server-side fields. The user name, password and mother
     * tongue are copied from the request parameters afterwards.
     */
    private DataObject readRegistrationData(WebServiceRequest request, JSONObject response) {
        RegistrationData data = readRegistrationData(response);
        data.setUserName(request.getParameter("username"));
        data.setPassword(request.getParameter("password"));
        data.setLanguage(request.getParameter("mothertongue"));
        return data;
    }

    /**
     * The id, first name, family name, email and subscription are read in that order. The last
     * name comes from the familyname key here.
     */
    private RegistrationData readRegistrationData(JSONObject response) {
        RegistrationData data = new RegistrationData();
        try {
            data.setId(response.getLong(LONG_USER_ID));
            data.setFirstName(response.getString(STRING_FIRST_NAME));
            data.setLastName(response.getString(STRING_FAMILY_NAME));
            data.setEmail(response.getString(STRING_EMAIL));
            data.setSubscription(response.getString(STRING_SUBSCRIPTION ));
        } catch (JSONException e) {
            new DataFormatException(e.getMessage());
        }
        return data;
    }

    /**
     * Countries come as two parallel arrays, codes under country and names under countryname, with
     * no details array.
     */
    private DataObject readCountryList(JSONObject response) throws DataFormatException {
        return this.readValuesMap(response, ARRAY_COUNTRY, ARRAY_COUNTRY_NAME, null);
    }

    /**
     * Languages come as three parallel arrays: mothertongue codes, mothertonguename names, and
     * country as the details for each entry.
     */
    private DataObject readLanguageList(JSONObject response) throws DataFormatException {
        return this.readValuesMap(response, ARRAY_MOTHER_TONGUE, ARRAY_MOTHER_TONGUE_NAME, ARRAY_COUNTRY);
    }
    /**
     * Unlike the country and language lists, media types arrive as an array of objects, each
     * giving one key/value pair and no details.
     */
    private DataObject readMediaTypeList(JSONObject response) throws DataFormatException {
        ValuesMap values=new ValuesMap();
        try {
            JSONArray array=response.getJSONArray(ARRAY_MEDIATYPES);
            for (int i=0;i<array.length();i++) {
                JSONObject object=array.getJSONObject(i);
                values.put(object.getString(STRING_MEDIATYPE_ID),object.getString(STRING_MEDIATYPE_NAME),null);
            }

        }catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return values;
    }

    /**
     * Joins parallel arrays by index. Entry i of the keys array is paired with entry i of the
     * values array and, when a details array name is given, with entry i of that array too. For
     * example, keys ["a","b"] and values ["A","B"] give a→A and b→B.
     */
    private ValuesMap readValuesMap(JSONObject response,
                                    String keysListName,
                                    String valuesListName,
                                    String detailsListName) throws DataFormatException {
        ValuesMap data = new ValuesMap();
        try {


            JSONArray keys = response.getJSONArray(keysListName);
            JSONArray values = response.getJSONArray(valuesListName);
            JSONArray details = null;
            if (detailsListName != null) {
                details = response.getJSONArray(detailsListName);
            }
            // The keys array sets the count. A values or details array shorter than the keys makes
            // getString(i) throw, which ends as DataFormatException. Extra trailing values are
            // ignored.
            for (int i=0; i<keys.length(); i++) {
                data.put(
                        keys.getString(i),
                        values.getString(i),
                        (details == null ? null : details.getString(i)));
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }

    /**
     * Reads one professional topic, with its texts, three optional linked ids defaulting to 0, and
     * a news feed. Category is not in this response, so each news item gets an empty category.
     */
    private DataObject readProfessionalFeedItem(ICacheContext context, JSONObject response) throws DataFormatException {
        ProfessionalItem item = new ProfessionalItem(context);
        try {
            item.setId(response.getLong(LONG_TOPIC_ID));
            item.setTitle(response.getString(STRING_TOPIC_TITLE));
            item.setPresentation(response.getString(STRING_TOPIC_PRESENTATION));
            item.setObjectives(response.getString(STRING_TOPIC_OBJECTIVES));
            item.setSummaryId(response.optLong(LONG_TOPIC_SUMMARY,0));
            item.setPresentationId(response.optLong(LONG_TOPIC_PRESENTATION,0));
            item.setObjectivesId(response.optLong(LONG_TOPIC_OBJECTIVES,0));
            item.setNewsfeed(new NewsFeed(context));
            JSONArray array = response.getJSONArray(ARRAY_TOPIC_NEWSFEED);
            for (int i=0; i<array.length(); i++) {
                JSONObject content = array.getJSONObject(i);
                NewsItem newsItem = new NewsItem(context);
                item.getNewsfeed().getItems().add(newsItem);

                newsItem.setId(content.getLong(LONG_NEWS_FEED_ID));
                newsItem.setThumbnailLink (content.getString( STRING_THUMBNAIL));
                newsItem.setDifficultyPictureLink(content.getString(STRING_DIFFICULTY_PICTURE));
                newsItem.setTimeToSpendPictureLink(content.getString(STRING_TIME_TO_SPEND_PICTURE));
                newsItem.setBritishInfoOnly(content.getBoolean(BOOLEAN_SHOW_FLAG_PICTURE));
                newsItem.setSubject(content.getString(STRING_SUBJECT));
                newsItem.setNewsContent(content.getBoolean("newscontent"));
                newsItem.setTranslated(content.getString("translated"));
                newsItem.setValidate(content.getBoolean("validate"));
                newsItem.setValidateicon(content.getString("validateicon"));
                newsItem.setCategory("");
                newsItem.setCommentCount(content.getInt("commentscount"));
                newsItem.setLikeCount(content.getInt("likescount"));
                String contentType = content.getString(STRING_CONTENT_TYPE);
                // The content type is compared exactly with "video", and anything else, including
                // "debutant", becomes Audio here. readNewsFeed is the reader that maps "debutant"
                // to Mvd.
                newsItem.setType(contentType.equals(CONTENT_TYPE_VIDEO)? NewsItem.Type.Video : NewsItem.Type.Audio);
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return item;
    }

    /**
     * Both introduction texts are optional and default to an empty string. The topic list is
     * required, and each topic needs an id, title, subtitle and icon.
     */
    private DataObject readProfessionalFeed(ICacheContext context, JSONObject response) throws DataFormatException {
        ProfessionalFeed data = new ProfessionalFeed(context);
        data.setIntroduction(response.optString(STRING_INTRODUCTION, ""));
        data.setSelect(response.optString("introduction2", ""));
        try {
            JSONArray array = response.getJSONArray(ARRAY_TOPIC_LIST);
            for (int i=0; i<array.length(); i++) {
                JSONObject newsItem = array.getJSONObject(i);
                ProfessionalItem item = new ProfessionalItem(context);
                data.getItems().add(item);

                item.setId(newsItem.getLong(LONG_TOPIC_ID));
                item.setTitle(newsItem.getString(STRING_TOPIC_TITLE));
                item.setSubtitle(newsItem.getString(STRING_TOPIC_SUBTITLE));
                item.setThumbnailLink(newsItem.getString(STRING_TOPIC_ICON));



            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * A business topic carries both a news feed and a vocabulary list, and both arrays are
     * required. Unlike readProfessionalFeedItem, each news item's category is read from the
     * response, and there are no linked ids.
     */
    private DataObject readBusinessFeedItem(ICacheContext context, JSONObject response) throws DataFormatException {
        ProfessionalItem item = new ProfessionalItem(context);
        try {
            item.setId(response.getLong(LONG_TOPIC_ID));
            item.setTitle(response.getString(STRING_TOPIC_TITLE));
            item.setTopicintroduction(response.optString(STRING_TOPIC_INTRODUCTION, ""));
            item.setSubtitle(response.getString(STRING_TOPIC_SUBTITLE));
            item.setNewsfeed(new NewsFeed(context));
            JSONArray array = response.getJSONArray(ARRAY_TOPIC_NEWSFEED);


            for (int i=0; i<array.length(); i++) {
                JSONObject content = array.getJSONObject(i);
                NewsItem newItem = new NewsItem(context);
                item.getNewsfeed().getItems().add(newItem);

                newItem.setId(content.getLong(LONG_NEWS_FEED_ID));
                newItem.setNewsContent(content.getBoolean("newscontent"));
                newItem.setType(content.getString(STRING_CONTENT_TYPE).equals(CONTENT_TYPE_VIDEO)? NewsItem.Type.Video : NewsItem.Type.Audio);
                newItem.setTranslated(content.getString("translated"));
                newItem.setCategory(content.getString(STRING_CATEGORY));
                newItem.setSubject(content.getString(STRING_SUBJECT));
                newItem.setThumbnailLink (content.getString( STRING_THUMBNAIL));
                newItem.setDifficultyPictureLink(content.getString(STRING_DIFFICULTY_PICTURE));
                newItem.setTimeToSpendPictureLink(content.getString(STRING_TIME_TO_SPEND_PICTURE));
                newItem.setBritishInfoOnly(content.getBoolean(BOOLEAN_SHOW_FLAG_PICTURE));
                newItem.setCommentCount(content.getInt("commentscount"));
                newItem.setLikeCount(content.getInt("likescount"));


            }

            array=response.getJSONArray(ARRAY_TOPIC_VOCABULARY);
            for (int i=0; i<array.length(); i++) {
                JSONObject content = array.getJSONObject(i);
                // Vocabulary entries are built without the cache context, unlike the news items
                // above.
                Vocabulary item2 = new Vocabulary();

                item2.setVocabularyid(content.getLong(LONG_VOCABULARY_ID));
                item2.setVocabularyicon(content.getString(STRING_VOCABULARY_ICON));
                item2.setVocabularytitle(content.getString(STRING_VOCABULARY_TITLE2));
                item2.setVocabularyurl (content.getString(STRING_VOCABULARY_URL) );

                item.getVocabularyFeed().add(item2);

            }


        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return item;
    }




    /**
     * Shared by the NewsFeed, NewsSearch and NewsThemeDetail responses. The id, subject,
     * thumbnail, like count and content type are required for every item, and category defaults to
     * an empty string.
     */
    private DataObject readNewsFeed(ICacheContext context, JSONObject response) throws DataFormatException {
        NewsFeed data = new NewsFeed(context);
        try {
            JSONArray array = response.getJSONArray(ARRAY_NEWSFEED);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NewsItem item = new NewsItem(context);
                data.getItems().add(item);
                String contentType=object.getString(STRING_CONTENT_TYPE);
                item.setId(object.getLong(LONG_NEWS_FEED_ID));
                item.setCategory(object.optString(STRING_CATEGORY,""));
                item.setSubject(object.getString(STRING_SUBJECT));
                item.setThumbnailLink (object.getString( STRING_THUMBNAIL));
                item.setLikeCount(object.getInt("likescount"));
                // The type is first chosen from an exact match with "video", then overridden when
                // the content type is "debutant" in any case. For example, "Debutant" gives Mvd,
                // "video" gives Video, and "VIDEO" gives Audio.
                item.setType(contentType.equals(CONTENT_TYPE_VIDEO)? NewsItem.Type.Video : NewsItem.Type.Audio);
                if (contentType.equalsIgnoreCase("debutant")) {
                    item.setType(NewsItem.Type.Mvd);
                }else {
                    // Items that are not "debutant" must also carry the difficulty picture, time
                    // picture, flag and comment count. "debutant" items skip these four fields, so
                    // they may omit them.
                    item.setDifficultyPictureLink(object.getString(STRING_DIFFICULTY_PICTURE));
                    item.setTimeToSpendPictureLink(object.getString(STRING_TIME_TO_SPEND_PICTURE));
                    item.setBritishInfoOnly(object.getBoolean(BOOLEAN_SHOW_FLAG_PICTURE));
                    item.setCommentCount(object.getInt("commentscount"));
                }
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }

    /**
     * Reads a page of comments for one news item. All header fields are required. Within each
     * comment only the attachment is optional, and it defaults to an empty string.
     */
    private DataObject readNewsComment(ICacheContext context, JSONObject response) throws DataFormatException {
        NewsCommentFeed data = new NewsCommentFeed(context);
        try {
            data.setNewsFeedId(response.getInt(LONG_NEWS_FEED_ID));
            data.setCommentsCount(response.getInt("commentscount"));
            data.setCurrentPage(response.getInt("currentpage"));
            data.setPagesCount(response.getInt("pagescount"));
            data.setLikesCount(response.getInt("likescount"));
            data.setInvitationText(response.getString("invitation"));
            data.setLoadMoreText(response.getString("displaycomments"));
            data.setCommentAlertText(response.getString("alertcommentrequired"));
            data.setCommentTitle(response.getString(STRING_TITLE));
            data.setCommentDescription(response.getString(STRING_INTRODUCTION));
            data.setNextPage(response.getString("nextpage"));
            JSONArray array = response.getJSONArray(ARRAY_NEWSCOMMENT);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NewsComment item = new NewsComment(context);
                item.setCommentId(object.getLong("commentid"));
                item.setSenderId(object.getLong("senderid"));
                item.setSenderType(object.getString("sendertype"));
                item.setAvatarLink(object.getString("avatar"));
                item.setSender(object.getString("sender"));
                item.setComment(object.getString("comment"));
                item.setDatePost(object.getString("datepost"));
                item.setLikesCount(object.getInt("likescount"));
                item.setContactFavorite(object.getBoolean("favoritecontact"));
                if(object.has("attachment"))
                    item.setAttachmentLink(object.getString("attachment"));
                else
                    item.setAttachmentLink("");
                data.getItems().add(item);
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * Same layout as readNewsComment, but everything is read only when testparentmessageid is a
     * non-empty string. Otherwise an empty feed is returned. A missing testparentmessageid key
     * still throws and becomes DataFormatException.
     */
    private DataObject readTestComment(ICacheContext context, JSONObject response) throws DataFormatException {
        NewsCommentFeed data = new NewsCommentFeed(context);
        try {
            if (response.getString("testparentmessageid").length() > 0) {

                data.setNewsFeedId(response.getInt(LONG_NEWS_FEED_ID));
                data.setCommentsCount(response.getInt("commentscount"));
                data.setCurrentPage(response.getInt("currentpage"));
                data.setPagesCount(response.getInt("pagescount"));
                data.setLikesCount(response.getInt("likescount"));
                data.setInvitationText(response.getString("invitation"));
                data.setLoadMoreText(response.getString("displaycomments"));
                data.setCommentAlertText(response.getString("alertcommentrequired"));
                data.setCommentTitle(response.getString(STRING_TITLE));
                data.setCommentDescription(response.getString(STRING_INTRODUCTION));
                data.setNextPage(response.getString("nextpage"));

                JSONArray array = response.getJSONArray(ARRAY_NEWSCOMMENT);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    NewsComment item = new NewsComment(context);

                    item.setCommentId(object.getLong("commentid"));
                    item.setSenderId(object.getLong("senderid"));
                    item.setSenderType(object.getString("sendertype"));
                    item.setAvatarLink(object.getString("avatar"));
                    item.setSender(object.getString("sender"));
                    item.setComment(object.getString("comment"));
                    item.setDatePost(object.getString("datepost"));
                    item.setLikesCount(object.getInt("likescount"));
                    item.setContactFavorite(object.getBoolean("favoritecontact"));
                    if (object.has("attachment"))
                        item.setAttachmentLink(object.getString("attachment"));
                    else
                        item.setAttachmentLink("");
                    data.getItems().add(item);

                }
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * Reads a shorter header than readNewsComment, with no load-more text, alert, title,
     * description or next page. Each comment is read without an attachment link.
     */
    private DataObject readLikeStatus(ICacheContext context, JSONObject response) throws DataFormatException {
        NewsCommentFeed data = new NewsCommentFeed(context);
        try {
            data.setNewsFeedId(response.getInt(LONG_NEWS_FEED_ID));
            data.setCommentsCount(response.getInt("commentscount"));
            data.setCurrentPage(response.getInt("currentpage"));
            data.setPagesCount(response.getInt("pagescount"));
            data.setLikesCount(response.getInt("likescount"));
            data.setInvitationText(response.getString("invitation"));
            JSONArray array = response.getJSONArray(ARRAY_NEWSCOMMENT);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NewsComment item = new NewsComment(context);
                item.setCommentId(object.getLong("commentid"));
                item.setSenderId(object.getLong("senderid"));
                item.setSenderType(object.getString("sendertype"));
                item.setAvatarLink(object.getString("avatar"));
                item.setSender(object.getString("sender"));
                item.setComment(object.getString("comment"));
                item.setDatePost(object.getString("datepost"));
                item.setLikesCount(object.getInt("likescount"));
                item.setContactFavorite(object.getBoolean("favoritecontact"));

                data.getItems().add(item);
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }


    /**
     * The lesson array is read first and the page texts after it, so a missing text key fails the
     * whole feed even when every lesson parsed. newsfeedid defaults to 0 and contenttype to an
     * empty string.
     */
    private DataObject readMainLessonFeed(ICacheContext context, JSONObject response) throws DataFormatException {
        GrammarFeed data = new GrammarFeed(context);
        try {
            JSONArray array = response.getJSONArray(ARRAY_MAIN_LESSON);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MainLessonItem item = new MainLessonItem(context);
                data.getItems().add(item);

                item.setLessonid(object.getLong(LONG_MAIN_LESSON_ID));
                item.setLessonicon(object.getString(STRING_MAIN_LESSON_ICON));
                item.setLessontitle(object.getString(STRING_MAIN_LESSON_TITLE));
                item.setLessonurl(object.getString(STRING_MAIN_LESSON_URL));
                item.setMainlessonvalid(object.getBoolean(BOOLEAN_MAIN_LESSON_VALID));
                item.setNewsfeedid(object.optLong(LONG_NEWS_FEED_ID,0));
                String contentType = object.optString(STRING_CONTENT_TYPE, "");
                item.setContentType(contentType);
            }

            data.setTitle(response.getString(STRING_TITLE));
            data.setPresentation(response.getString(STRING_PRESENTATION));
            data.setCours(response.getString(STRING_COURS));
            data.setDetails(response.getString(STRING_DETAILS));
            data.setTest(response.getString(STRING_TEST));
            data.setGrammarvalidtext(response.getString(STRING_GRAMMAR_VALID_TEXT));
            data.setGrammarnotvalidtext(response.getString(STRING_GRAMMAR_NOT_VALID_TEXT));
            data.setGrammarvalidicon(response.getString(STRING_GRAMMAR_VALID_ICON));
            data.setGrammarnotvalidicon(response.getString(STRING_GRAMMAR_NOT_VALID_ICON));

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * Only the lesson list is read. The page texts that readMainLessonFeed sets are left unset on
     * this GrammarFeed.
     */
    private DataObject readDetailedLessonFeed(ICacheContext context, JSONObject response) throws DataFormatException {
        GrammarFeed data = new GrammarFeed(context);
        try {
            JSONArray array = response.getJSONArray(ARRAY_DETAILED_LESSON);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DetailedLessonItem item = new DetailedLessonItem(context);
                data.getItems().add(item);

                item.setLessonid(object.getLong(LONG_DETAILED_LESSON_ID));
                item.setLessonicon(object.getString(STRING_DETAILED_LESSON_ICON));
                item.setLessontitle(object.getString(STRING_DETAILED_TITLE));
                item.setLessonurl(object.getString(STRING_DETAILED_LESSON_URL));
            }



        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * Reads the page texts, then the group headings, then the categories, each with its own page
     * list. Everything is required, and one missing key fails the whole feed.
     */
    private DataObject readVocabularyCategoryList(ICacheContext context, JSONObject response) throws DataFormatException {
        VocabularyFeed data = new VocabularyFeed(context);
        try {

            data.setPagetitle(response.getString(STRING_VOCABULARY_PAGE_TITLE));
            data.setIntro1(response.getString(STRING_VOCABULARY_INTRO1));
            data.setIntro2(response.getString(STRING_VOCABULARY_INTRO2));
            data.setCategoryvalidtext(response.getString(STRING_VOCABULARY_CATEGORY_VALID_TEXT));
            data.setCategorynotvalidtext(response.getString(STRING_VOCABULARY_CATEGORY_NOT_VALID_TEXT));
            data.setCategoryvalidicon(response.getString(STRING_VOCABULARY_CATEGORY_VALID_ICON));
            data.setCategorynotvalidicon(response.getString(STRING_VOCABULARY_CATEGORY_NOT_VALID_ICON));
            data.setTest(response.getString(STRING_VOCABULARY_TEST));
            JSONArray groupList = response.getJSONArray(ARRAY_VOCABULARY_GROUP_LIST);

            for (int i=0; i<groupList.length(); i++) {
                JSONObject object = groupList.getJSONObject(i);
                VocabularyGroupItem category = new VocabularyGroupItem(context);
                data.getGroups().add(category);

                category.setNumber(object.getLong(LONG_VOCABULARY_NUMBER));
                category.setTitle(object.getString(STRING_TITLE));
            }

            JSONArray array = response.getJSONArray(ARRAY_VOCABULARY_CATEGORY_LIST);


            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VocabularyCategoryItem category = new VocabularyCategoryItem(context);
                data.getItems().add(category);

                category.setCategoryid(object.getLong(LONG_VOCABULARY_CATEGORY_ID));
                category.setCategorytitle(object.getString(STRING_VOCABULARY_CATEGORY_TITLE));
                category.setCategoryicon(object.getString(STRING_VOCABULARY_CATEGORY_ICON));
                // Validity is true only when the value read as a string equals "true" exactly. For
                // example, "True" or "1" gives false. The page validity below uses the same rule.
                category.setCategoryvalid(object.getString(STRING_VOCABULARY_CATEGORY_VALID).equals("true"));

                category.setCategorygroup(object.getLong(LONG_VOCABULARY_CATEGORY_GROUP));

                JSONArray categoryPage = object.getJSONArray(ARRAY_VOCABULARY_CATEGORY_PAGES);
                for (int j=0; j<categoryPage.length(); j++) {
                    JSONObject lesson = categoryPage.getJSONObject(j);
                    VocabularyCategoryPage  item = new VocabularyCategoryPage(context);
                    category.getCategoryPages().add(item);

                    item.setNumber(lesson.getLong(LONG_VOCABULARY_NUMBER));
                    item.setPagevalid(lesson.getString(STRING_VOCABULARY_VALID).equals("true"));



                }
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }

    /**
     * Reads vocabularyList. Each word has seven required fields and a required content array of
     * examples, which getVocabularySubItems reads.
     */
    private DataObject readVocabularyContent(ICacheContext context, JSONObject response) throws DataFormatException {
        VocabularyContentFeed data = new VocabularyContentFeed(context);
        try {

            JSONArray array = response.getJSONArray(ARRAY_VOCABULARY_LIST);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VocabularyContent item = new VocabularyContent(context);
                data.getItems().add(item);

                item.setVocabularyid(object.getLong(LONG_VOCABULARY_ID));
                item.setCategorytitle(object.getString(STRING_VOCABULARY_CATEGORY_TITLE));
                item.setSubtitle(object.getString(STRING_VOCABULARY_SUBTITLE));
                item.setOrder(object.getString(STRING_VOCABULARY_ORDER));
                item.setWord(object.getString(STRING_VOCABULARY_WORD));
                item.setSound(object.getString(STRING_VOCABULARY_SOUND));
                item.setImage(object.getString(STRING_VOCABULARY_IMAGE));



                item.getContents().addAll(getVocabularySubItems(context, ARRAY_VOCABULARY_CONTENT, object));
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }
    /**
     * Reads the array named by listName from data, and each entry must hold an explanation, an
     * example, a special flag text and a translation. Each item gets the given context. The list
     * is new on every call, so callers may add it anywhere without sharing state.
     */
    public ArrayList<VocabularyExampleItem> getVocabularySubItems(ICacheContext context,String listName, JSONObject data) throws DataFormatException {
        ArrayList<VocabularyExampleItem> list = new ArrayList<>();
        try {

            JSONArray array = data.getJSONArray(listName);
            for (int i=0; i<array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                VocabularyExampleItem item = new VocabularyExampleItem(context);
                list.add(item);

                item.setExplanation(object.getString(STRING_VOCABULARY_EXPLANATION));
                item.setExample(object.getString(STRING_VOCABULARY_EXAMPLE));
                item.setSpecial(object.getString(STRING_VOCABULARY_SPECIAL));
                item.setTranslation(object.getString(STRING_TRANSLATION));
            }


            return list;
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }


    /**
     * Reads the full user profile. Mother tongue and current taught language are objects with a
     * code and a lib, and every field is required. The catch takes any Exception, so a date that
     * does not parse becomes DataFormatException as well.
     */
    public UserProfile readUserProfile(JSONObject response) throws DataFormatException {
        UserProfile profile = new UserProfile();
        try {
            // Start and end dates must match this pattern: a month name in French, a comma, a
            // two-digit day, the year, and a 24-hour time with seconds.
            SimpleDateFormat format=new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss",Locale.FRANCE);
            profile.setId(response.getLong(LONG_USER_ID));
            profile.setFirstName(response.getString(STRING_FIRST_NAME));
            profile.setLastName(response.getString(STRING_LAST_NAME));
            profile.setSubscription(response.getString(STRING_SUBSCRIPTION));
            profile.setSubscriptionId(response.getString(STRING_SUBSCRIPTION_ID));
            profile.setStartDate(format.parse(response.getString(STRING_START_DATE)));
            profile.setEndDate(format.parse(response.getString(STRING_END_DATE)));
            profile.setSpecialty(response.getString(STRING_SPECIALTY));
            profile.setSpecialtyId(response.getString(STRING_SPECIALTY_ID));
            profile.setLogin(response.getString(STRING_PROFILE_LOGIN));
            profile.setPassword(response.getString(STRING_PROFILE_PASSWORD));
            profile.setPseudo(response.getString(STRING_PROFILE_PSEUDO));
            profile.setEmail(response.getString(STRING_PROFILE_EMAIL));
            profile.setLanguage(response.getJSONObject(ARRAY_MOTHER_TONGUE).getString(STRING_LANGUAGE_CODE));
            profile.setLanguageName(response.getJSONObject(ARRAY_MOTHER_TONGUE).getString(STRING_LANGUAGE_LIB));
            profile.setCurrentLanguageTaught(response.getJSONObject(STRING_PROFILE_CURRENT_LANGUAGE_TAUGHT).getString(STRING_LANGUAGE_CODE));
            profile.setCurrentLanguageTaughtName(response.getJSONObject(STRING_PROFILE_CURRENT_LANGUAGE_TAUGHT).getString(STRING_LANGUAGE_LIB));
            JSONArray langTaught = response.getJSONArray(ARRAY_LANGUAGE_TAUGHT);
            for (int i=0; i<langTaught.length(); i++) {
                JSONObject item = langTaught.getJSONObject(i);
                Language language = new Language();
                language.setCode(item.getString(STRING_LANGUAGE_CODE));
                language.setLib(item.getString(STRING_LANGUAGE_LIB));
                profile.getLanguageTaught().add(language);
            }

            JSONArray interests = response.getJSONArray(ARRAY_INTERESTS);
            for (int i=0; i<interests.length(); i++) {
                JSONObject item = interests.getJSONObject(i);
                Interest interest = new Interest();
                interest.setId(item.getLong(LONG_INTEREST_ID));
                interest.setName(item.getString(STRING_INTEREST));
                profile.getInterests().add(interest);
                // Each interest's id is stored twice, once inside its Interest object and once in
                // a separate id list in the same order.
                profile.getInterestIds().add(item.getLong(LONG_INTEREST_ID));
            }

        } catch (Exception e) {
            throw new DataFormatException(e.getMessage());
        }
        return profile;
    }

    /**
     * Reads the media and guidance links, then the optional grammar and vocabulary arrays, and
     * then the quiz on the same response object. readQuiz finds quizzdata and questiondata at this
     * same top level. flat uses optString, so it is an empty string when absent.
     */
    public NewsItemDetails readNewsItemDetails(ICacheContext context, JSONObject response) throws DataFormatException {
        NewsItemDetails detail = new NewsItemDetails(context);
        try {
            detail.setId(response.getLong(LONG_NEWS_FEED_ID));
            detail.setMediaURL(response.getString(STRING_MEDIA_URL));
            detail.setPointsStudiedURL(response.getString(STRING_POINTS_STUDIED_URL));
            detail.setGuidanceURL(response.getString(STRING_GUIDANCE_URL));
            detail.setSubtitlesURL(response.getString(STRING_SRT_FILE));
            detail.setFlat(response.optString("flat"));
            if(response.has(ARRAY_GRAMMAR_DATA)) {
                JSONArray array = response.getJSONArray(ARRAY_GRAMMAR_DATA);
                for (int i=0; i<array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    GrammarRecord record = readGrammarRecord(context, item);
                    detail.addGrammarRecord(record);
                }
            }
            if (response.has(ARRAY_VOCABULARY_DATA)) {
                JSONArray array = response.getJSONArray(ARRAY_VOCABULARY_DATA);
                for (int i=0; i<array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    VocabularyRecord record = readVocabularyRecord(context, item);
                    detail.addVocabularyRecord(record);
                }

            }

            detail.setQuiz(readQuiz(context, response));
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return detail;
    }



    /**
     * Reads levels and time spent from two required nested objects. The first JSONException is
     * logged and rethrown as DataFormatException.
     */
    public UserProgress readUserProgress(JSONObject response) throws DataFormatException {
        UserProgress progress = new UserProgress();
        try {
            progress.setId(response.getLong(LONG_USER_ID));
            JSONObject levelJSON = response.getJSONObject(OBJECT_USER_LEVEL);
            UserLevel level = progress.getLevel();
            level.setInitialLevel(UserLevel.Type.General, levelJSON.getDouble(DOUBLE_INITIAL_GEN_LEVEL));
            level.setInitialLevel(UserLevel.Type.Vocabulary, levelJSON.getDouble(DOUBLE_INITIAL_VOC_LEVEL));
            level.setInitialLevel(UserLevel.Type.Grammar, levelJSON.getDouble(DOUBLE_INITIAL_GRAM_LEVEL));
            level.setInitialLevel(UserLevel.Type.ListeningSkills, levelJSON.getDouble(DOUBLE_INITIAL_COMPO_LEVEL));
            level.setInitialLevel(UserLevel.Type.ReadingSkills, levelJSON.getDouble(DOUBLE_INITIAL_COMPE_LEVEL));
            // The initial speaking level, the final speaking level and the final writing level may
            // arrive as an empty string, which maps to level 0. The initial writing level has no
            // such check and must be numeric.
            if (levelJSON.getString(DOUBLE_INITIAL_SPEAKING_LEVEL).isEmpty()) {
                level.setInitialLevel(UserLevel.Type.SpeakingSkills, 0);
            } else {
                level.setInitialLevel(UserLevel.Type.SpeakingSkills, levelJSON.getDouble(DOUBLE_INITIAL_SPEAKING_LEVEL));
            }
            level.setInitialLevel(UserLevel.Type.WritingSkills, levelJSON.getDouble(DOUBLE_INITIAL_WRITING_LEVEL));
            level.setFinalLevel(UserLevel.Type.General, levelJSON.getDouble(DOUBLE_FINAL_GEN_LEVEL));
            level.setFinalLevel(UserLevel.Type.Vocabulary, levelJSON.getDouble(DOUBLE_FINAL_VOC_LEVEL));
            level.setFinalLevel(UserLevel.Type.Grammar, levelJSON.getDouble(DOUBLE_FINAL_GRAM_LEVEL));
            level.setFinalLevel(UserLevel.Type.ListeningSkills, levelJSON.getDouble(DOUBLE_FINAL_COMPO_LEVEL));
            level.setFinalLevel(UserLevel.Type.ReadingSkills, levelJSON.getDouble(DOUBLE_FINAL_COMPE_LEVEL));
            if (levelJSON.getString(DOUBLE_FINAL_SPEAKING_LEVEL).isEmpty()) {
                level.setFinalLevel(UserLevel.Type.SpeakingSkills, 0);
            } else {
                level.setFinalLevel(UserLevel.Type.SpeakingSkills, levelJSON.getDouble(DOUBLE_FINAL_SPEAKING_LEVEL));
            }
            if (levelJSON.getString(DOUBLE_FINAL_WRITING_LEVEL).isEmpty()) {
                level.setFinalLevel(UserLevel.Type.WritingSkills, 0);
            } else {
                level.setFinalLevel(UserLevel.Type.WritingSkills, levelJSON.getDouble(DOUBLE_FINAL_WRITING_LEVEL));
            }
            JSONObject timeJSON = response.getJSONObject(OBJECT_TIME_SPENT);
            TimeSpent time = progress.getTimeSpent();
            time.setWeekTime(0, toDouble(timeJSON.getString(STRING_W)));
            time.setWeekTime(1, toDouble(timeJSON.getString(STRING_W1)));
            time.setWeekTime(2, toDouble(timeJSON.getString(STRING_W2)));
            time.setWeekTime(3, toDouble(timeJSON.getString(STRING_W3)));
            time.setWeekTime(4, toDouble(timeJSON.getString(STRING_W4)));
            time.setWeekTime(5, toDouble(timeJSON.getString(STRING_W5)));
            time.setMonthTime(0, toDouble(timeJSON.getString(STRING_M)));
            time.setMonthTime(1, toDouble(timeJSON.getString(STRING_M1)));
            time.setMonthTime(2, toDouble(timeJSON.getString(STRING_M2)));
            time.setMonthTime(3, toDouble(timeJSON.getString(STRING_M3)));
            time.setMonthTime(4, toDouble(timeJSON.getString(STRING_M4)));
            time.setMonthTime(5, toDouble(timeJSON.getString(STRING_M5)));
            time.setTotal(toDouble(timeJSON.getString(STRING_TOTAL)));
            // The averages are optional doubles defaulting to 0, and the cast truncates them. For
            // example, 12.9 becomes 12.
            time.setAvgMonth((int)timeJSON.optDouble("avg_month",0));
            time.setAvgWeek((int)timeJSON.optDouble("avg_week",0));
        } catch (JSONException e) {
            Log.e(this, e);
            throw new DataFormatException(e.getMessage());
        }
        return progress;
    }

    /**
     * Makes two passes: j = 0 reads multiple-choice questions from quizzdata, then j = 1 reads
     * open questions from questiondata. Multiple-choice questions always come first in quiz order,
     * and the write methods rely on that order when they index responses. A response with neither
     * array gives an empty quiz.
     */
    public Quiz readQuiz(ICacheContext context, JSONObject response) throws DataFormatException {
        Quiz quiz = new Quiz(context);
        for (int j=0; j<2; j++) {

            try {
                // Noms des tableaux, quizz = questions à "réponse unique"
                boolean isMultipleChoice = (j == 0);
                String name = (isMultipleChoice) ? ARRAY_QUIZ_DATA : ARRAY_QUESTION_DATA;

                if (response.has(name)) {
                    JSONArray array = response.getJSONArray(name);

                    // Lecture des questions
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Question question = readQuestion(context, item, isMultipleChoice);
                        quiz.addQuestion(question);
                    }
                }
            } catch (JSONException e) {
                throw new DataFormatException(e.getMessage());
            }
        }
        return quiz;
    }

    // isMultipleChoice permet de ranger la question selon la catégorie dans le quiz
    private Question readQuestion(ICacheContext context, JSONObject item, boolean isMultipleChoice) throws DataFormatException {
        // The caller's flag decides the question type. The typeQuestion field only decides the
        // area.
        Question question = new Question(context,
                (isMultipleChoice)? Question.QuestionType.MultipleChoice : Question.QuestionType.Question);
        try {
            question.setId(item.getLong(LONG_QUESTION_ID));
            // A missing typeQuestion defaults to 2, which selects values()[1]. A present value
            // must lie between 1 and the number of QuestionArea constants, or indexing the values
            // array throws outside the JSON catch.
            int type = (item.has(INT_TYPE_QUESTION)) ? item.getInt(INT_TYPE_QUESTION) : 2;
            question.setArea(Question.QuestionArea.values()[type - 1]);
            question.setText(item.getString(STRING_QUESTION).trim());
            if (item.has(STRING_INDICE)) {
                question.setClue(item.getString(STRING_INDICE).trim());
            }
            // The presence of responses triggers the read, but responsesid must then exist too.
            // The two are parallel arrays, so answer id i goes with text i, and a length mismatch
            // rejects the question.
            if (item.has(ARRAY_RESPONSES)) {
                JSONArray ids = item.getJSONArray(ARRAY_RESPONSES_ID);
                JSONArray texts = item.getJSONArray(ARRAY_RESPONSES);
                if (texts.length() == ids.length()) {
                    for (int i = 0; i < ids.length(); i++) {
                        question.addAnswer(ids.getInt(i), texts.getString(i).trim());
                    }
                } else {
                    throw new DataFormatException("Arrays don't match");
                }
                if (item.has(LONG_RESPONSE_OK_ID)) {
                    question.setCorrectAnswerId(item.getLong(LONG_RESPONSE_OK_ID));
                }
            }
            if (item.has(STRING_SOUND_FILE)) {
                question.setSoundFile(item.getString(STRING_SOUND_FILE));
            }
            // When both keys are present, responseok is applied last and wins over response.
            if (item.has(STRING_RESPONSE)) {
                question.setCorrectAnswer(item.getString(STRING_RESPONSE));
            }
            if (item.has(STRING_RESPONSE_OK)) {
                question.setCorrectAnswer(item.getString(STRING_RESPONSE_OK));
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return question;
    }
    /**
     * The score is kept as a string. For each correction, correctresponse is only read when
     * iscorrect is false, so correct entries need not carry it.
     */
    private QuizVocPersoResult readQuizzVocPersoResult(ICacheContext context, JSONObject response) throws DataFormatException {
        QuizVocPersoResult result = new QuizVocPersoResult(context);
        try {
            result.score = response.getString("score");
            JSONArray array = response.getJSONArray("correction");
            for (int i=0; i<array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                Correction correction = new Correction(context);
                correction.iscorrect = item.getBoolean("iscorrect");
                correction.question = item.getString("question");
                correction.userresponse = item.getString("userresponse");
                correction.numquestion = item.getInt("numquestion");
                if (!correction.iscorrect) {
                    correction.correctresponse = item.getString("correctresponse");
                }

                result.corrections.add(correction);


            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return result;
    }

    /**
     * Unlike readQuestion, typeQuestion has no default here and must be present. correct counts as
     * true only when it equals 1. For example, 0.5 gives false, and an absent key leaves the
     * result's correctness unset.
     */
    private QuestionResult readQuestionResult(JSONObject item, boolean isMultipleChoice) throws DataFormatException {
        QuestionResult result = new QuestionResult();
        try {
            int type =item.getInt(INT_TYPE_QUESTION);
            result.setArea(Question.QuestionArea.values()[type - 1]);
            result.setQuestion(item.getString(STRING_QUESTION).trim());
            if (item.has(STRING_RESPONSE_OK)) {
                result.setCorrectAnswer(item.getString(STRING_RESPONSE_OK));
            }
            if (item.has(STRING_USER_RESPONSE)) {
                result.setResponse(item.getString(STRING_USER_RESPONSE));
            }
            if (item.has(DOUBLE_CORRECT)) {
                result.setCorrect(item.getDouble(DOUBLE_CORRECT) != 1 ? false : true);
            }
            return result;
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }
    /**
     * Appends multiple-choice results first, then open-question results, matching the order of
     * readQuiz. The score is required. evaluationtest is read only when present.
     */
    public QuizResults readQuizResults(JSONObject response) throws DataFormatException {
            QuizResults quiz = new QuizResults();
            try {
                for (int i=0; i<2; i++) {
                    boolean isMultipleChoice = (i==0);
                    String name =  (isMultipleChoice)? ARRAY_USER_RESPONSES_QUIZ_DATA : ARRAY_USER_RESPONSES_QUESTION_DATA;

                    if (response.has(name)) {
                        JSONArray array = response.getJSONArray(name);
                        for (int j=0; j<array.length(); j++) {
                            quiz.addResult(readQuestionResult(array.getJSONObject(j), isMultipleChoice));
                        }
                    }
                }

                quiz.setScore(response.getString(STRING_USER_RESPONSES_SCORE));
                if (response.has(DOUBLE_EVALUATION_TEST)) {
                    quiz.setEvaluationTest(response.getDouble(DOUBLE_EVALUATION_TEST));
                }
            } catch (JSONException e) {
                throw new DataFormatException(e.getMessage());
            }
            return quiz;
        }

    /**
     * Same two-pass order as readQuizResults but with the correction arrays, and here the score is
     * optional.
     */
    public QuizResults readGrammarQuizResults(JSONObject response) throws DataFormatException {
        QuizResults quiz = new QuizResults();
        try {
            for (int i=0; i<2; i++) {
                boolean isMultipleChoice = (i==0);
                String name =  (isMultipleChoice)? ARRAY_CORRECTION_QUIZZ_DATA : ARRAY_CORRECTION_QUESTION_DATA;

                if (response.has(name)) {
                    JSONArray array = response.getJSONArray(name);
                    for (int j=0; j<array.length(); j++) {
                        quiz.addResult(readGrammarQuestionResult(array.getJSONObject(j), isMultipleChoice));
                    }
                }
            }

            if (response.has(STRING_RESPONSES_SCORE)) {
                quiz.setScore(response.getString(STRING_RESPONSES_SCORE));
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return quiz;
    }

    /**
     * Every grammar result is given the Grammar area, since these entries carry no typeQuestion.
     * The correct value follows the same exactly-1 rule as readQuestionResult.
     */
    private QuestionResult readGrammarQuestionResult(JSONObject item, boolean isMultipleChoice) throws DataFormatException {
        QuestionResult result = new QuestionResult();
        try {
            result.setArea(Question.QuestionArea.Grammar);
            result.setQuestion(item.getString(STRING_QUESTION).trim());
            if (item.has(STRING_RESPONSE_OK)) {
                result.setCorrectAnswer(item.getString(STRING_RESPONSE_OK));
            }
            if (item.has(STRING_USER_RESPONSE)) {
                result.setResponse(item.getString(STRING_USER_RESPONSE));
            }
            if (item.has(DOUBLE_CORRECT)) {
                result.setCorrect(item.getDouble(DOUBLE_CORRECT) == 1);
            }
            return result;
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * The summary text, its intro and vocabularyTestList are all required. Each entry becomes an
     * open question in list order.
     */
    public Quiz readVocabularyQuiz(ICacheContext context, JSONObject response) throws DataFormatException {
        Quiz quiz = new Quiz(context);

            try {
                quiz.setAllresponses(response.getString("allresponses"));
                quiz.setAllresponsesintro(response.getString("allresponsesintro"));
                JSONArray array = response.getJSONArray("vocabularyTestList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Question question = readVocabularyQuestion(context, item);
                    quiz.addQuestion(question);
                }
            } catch (JSONException e) {
                throw new DataFormatException(e.getMessage());
            }

        return quiz;
    }

    /**
     * Vocabulary questions are always open questions in the Vocabulary area, with the vocabulary
     * id as the question id. The category title and image URL are required, and the hint and
     * answer are optional.
     */
    private Question readVocabularyQuestion(ICacheContext context, JSONObject item) throws DataFormatException {
        Question question = new Question(context, Question.QuestionType.Question);
        try {
            question.setId(item.getLong("vocabularyid"));
            question.setArea(Question.QuestionArea.Vocabulary);
            question.setText(item.getString("question").trim());
            question.setTitle(item.getString("categorytitle"));
            if (item.has(STRING_INDICE)) {
                question.setClue(item.getString(STRING_INDICE).trim());
            }

            if (item.has(STRING_RESPONSE)) {
                question.setCorrectAnswer(item.getString(STRING_RESPONSE));
            }
            question.setImageUrl(item.getString("image"));

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return question;
    }
    /**
     * Reads results from vocabularyTestList in order, and the score is optional. Correctness comes
     * from a boolean here, not the numeric correct field.
     */
    public QuizResults readVocabularyQuizResults(JSONObject response) throws DataFormatException {
        QuizResults quiz = new QuizResults();
        try {
            JSONArray array = response.getJSONArray(ARRAY_VOCABULARY_TEST_LIST);

            for (int i=0; i<array.length(); i++) {
                quiz.addResult(readVocabularyQuestionResult(array.getJSONObject(i)));
            }

            if (response.has(STRING_RESPONSES_SCORE)) {
                quiz.setScore(response.getString(STRING_RESPONSES_SCORE));
            }

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return quiz;
    }

    private QuestionResult readVocabularyQuestionResult(JSONObject item) throws DataFormatException {
        QuestionResult result = new QuestionResult();
        try {
            result.setArea(Question.QuestionArea.Vocabulary);
            result.setQuestion(item.getString(STRING_QUESTION).trim());
            if (item.has(STRING_CORRECT_RESPONSE)) {
                result.setCorrectAnswer(item.getString(STRING_CORRECT_RESPONSE));
            }
            if (item.has(STRING_USER_RESPONSE)) {
                result.setResponse(item.getString(STRING_USER_RESPONSE));
            }
            if (item.has(BOOLEAN_USER_RESPONSE_CORRECT)) {
                result.setCorrect(item.getBoolean(BOOLEAN_USER_RESPONSE_CORRECT));
            }
            return result;
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }


    /**
     * Reads a required id and a required array of URL strings, added in array order.
     */
    private GrammarRecord readGrammarRecord(ICacheContext context, JSONObject item) throws DataFormatException {
        GrammarRecord record = new GrammarRecord();
        try {
            record.setId(item.getLong(LONG_GRAMMAR_DETAIL_ID));
            JSONArray array = item.getJSONArray(ARRAY_GRAMMAR_URL);
            for (int i=0; i<array.length(); i++) {
                record.addURL(array.getString(i));
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return record;
    }

    /**
     * The id, URL, word and translation are all required. The words and translation keys are
     * written out here rather than taken from constants.
     */
    private VocabularyRecord readVocabularyRecord(ICacheContext context, JSONObject item) throws DataFormatException {
        VocabularyRecord record = new VocabularyRecord();
        try {
            record.setId(item.getLong(LONG_VOCABULARY_DETAIL_ID));
            record.setURL(item.getString(STRING_VOCABULARY_URL));
            record.setWord(item.getString("words"));
            record.setTrad(item.getString("vocabularytraduction_fr"));
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return record;
    }


    /**
     * An empty string gives 0. Otherwise the string must be a number that Double.parseDouble
     * accepts, or NumberFormatException propagates to the caller.
     */
    private double toDouble(String number) {
        if (number.isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(number);
        }
    }

    /**
     * Copies the status field itself as the message. For example, a response with status "success"
     * gives a Status whose message is "success".
     */
    private DataObject readSuccess(JSONObject response) throws DataFormatException {
        Status status = new Status();
        try {
            status.setMessage(response.getString("status"));
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return status;
    }

    /**
     * Unlike readSuccess, the message comes from the message field, and a missing message throws
     * DataFormatException.
     */
    private DataObject readStatus(JSONObject response) throws DataFormatException {
        Status status = new Status();
        try {
            status.setMessage(response.getString(STRING_MESSAGE));
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return status;
    }

    /**
     * Keeps the whole response object unparsed, so callers read whatever fields they need. parse
     * sets the request type again afterwards.
     */
    private DataObject readResult(JSONObject response,WebServiceRequestType requestType) throws DataFormatException {
        ResultData resultData = new ResultData();
        resultData.setResult(response);
        resultData.setRequestType(requestType);
        return resultData;
    }

    /**
     * Uses message when present and falls back to description. If neither exists, the
     * DataFormatException carries the first lookup's error text.
     */
    private ServiceError readDataObjectError(JSONObject response) throws DataFormatException {
        ServiceError status = new ServiceError();
        try {
            status.setMessage(response.getString(STRING_MESSAGE));
        } catch (JSONException e1) {
            try {
                status.setMessage(response.getString(STRING_DESCRIPTION));
            } catch (JSONException e2) {
                e2.printStackTrace();
                throw new DataFormatException(e1.getMessage());
            }
        }
        return status;
    }

    /**
     * Builds the translation table from the list array, keyed by varname. Both keys are required
     * for each entry.
     */
    private TranslationData readTranslations(JSONObject response) throws DataFormatException {
        TranslationData data = new TranslationData();
        try {
            JSONArray array = response.getJSONArray(ARRAY_LIST);
            for (int i=0; i<array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String key = item.getString(STRING_VARNAME);
                String value = item.getString(STRING_TRANSLATION);
                data.getMap().put(key, value);
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }

    /**
     * The raw response is handed to the User singleton before any field is read, so the singleton
     * is updated even if a required field below fails. Only userid and mysessionid are required,
     * and every other field has a fallback.
     */
    private UserData readUserData(WebServiceCacheContext context,  JSONObject response) throws DataFormatException {
        UserData data = new UserData(context);
        try {
            User.getInstance().setUser(response);
            data.setId(response.getLong(LONG_USER_ID));
            data.setSessionId(response.getString(STRING_SESSION_ID));
            data.setLanguage(response.optString(STRING_MOTHER_TONGUE,""));
            data.setTaughtLanguage(response.optString("taught_language", ""));
            data.setEvaluationTest(response.optDouble("evaluationtest",0));
            // Both the display name and the first name come from firstname.
            data.setName(response.optString(STRING_FIRST_NAME,""));
            data.setFirstName(response.optString(STRING_FIRST_NAME,""));
            data.setLastName(response.optString(STRING_LAST_NAME, ""));
            data.setCommentAvailable(response.optBoolean("newsfeedcomment",false));
            data.setAvatar(response.optString("avatar",""));
            // switchCoursTel defaults to true. Every feature flag after it defaults to false when
            // absent.
            data.setIsSwitchCoursTel(response.optBoolean("switchCoursTel",true));
            data.setIsBSAvailable(response.optBoolean("bskenabled",false));
            data.setIsPSAvailable(response.optBoolean("pskenabled",false));
            data.setIsFDAAvailable(response.optBoolean("fdaEnabled",false));
            data.setIsMVDAvailable(response.optBoolean("mvdEnabled", false));
            data.setIsTammyAvailable(response.optBoolean("tammyEnabled",false));
            data.setIsNewsThemeAvailable(response.optBoolean("newsthemeEnabled",false));
            data.setIsAttendancesAvailable(response.optBoolean("attendancesEnabled",false));
            data.setWSDomain(response.optString("ws_domaine",""));
            data.setVersion(response.optString("android_version",""));

            // When the server omits these, the defaults are 100, -360, -1410 and -30, in order.
            data.setNbMax(response.optInt("COMMENT_MAX_CAR", 100));

            data.setTime_min(response.optInt("time_min", -360));
            data.setTime_max(response.optInt("time_max",-1410));
            data.setTime_length(response.optInt("time_length", -30));

        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());

        }
        return data;
    }

    //Temps passé sur une page
    public JSONObject writeTimes(String pageName, Date timeStart, Date timeEnd) throws DataFormatException {
        // Uses the same month-name pattern as readUserProfile, in French. The JSON body holds the
        // page name and both formatted times.
        SimpleDateFormat format = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.FRENCH);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("pageName", pageName);
            jsonData.put("timestart", format.format(timeStart));
            jsonData.put("timeend", format.format(timeEnd));
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return jsonData;
    }

    /**
     * Writes one object per question in list order, under listuserresponse. Only typequestion 2
     * sends its choices back, each with the number, key and text read by readQuizVocPerso.
     */
    public JSONObject writeQuizVocPersoResult(Glist<QuizVocPersoQuestion> questions) throws DataFormatException {
        JSONObject jsonData = new JSONObject();
        JSONArray listUserResponse = new JSONArray();
        try {
            for (QuizVocPersoQuestion question : questions.getList()) {

                JSONObject questionObject = new JSONObject();

                    questionObject.put("numquestion", question.numquestion);
                    questionObject.put("idquestion", question.idquestion);
                    questionObject.put("typequestion", question.typequestion);
                    questionObject.put("question", question.question);
                    // A null userresponse leaves the key out, because org.json's put removes the
                    // mapping when the value is null.
                    questionObject.put("userresponse", question.userresponse);
                    if (question.typequestion == 2) {
                        JSONArray responseArray = new JSONArray();
                        for (AnswerVocPerso answer : question.answers) {
                            JSONObject answerObject = new JSONObject();
                            answerObject.put("numresponse", answer.getNumresponse());
                            answerObject.put("key", answer.getKey());
                            answerObject.put("response", answer.getResponse());

                            responseArray.put(answerObject);
                        }
                        questionObject.put("listresponse", responseArray);
                    }





                listUserResponse.put(questionObject);
            }
            jsonData.put("listuserresponse", listUserResponse);
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return jsonData;
    }

    /**
     * responses is indexed in quiz order, which readQuiz puts multiple-choice first. It must hold
     * at least one entry per question, or the indexing throws outside the JSON catch. Each array
     * is added only when it holds at least one entry.
     */
    public JSONObject writeQuizResult(Quiz quiz, String[] responses) throws DataFormatException {
        JSONObject jsonData = new JSONObject();
        JSONArray dataList = new JSONArray();
        JSONArray quizzList = new JSONArray();
        try {
            int n = 0;
            for (Question question : quiz.getQuestions()) {
                String answer = responses[n++];
                JSONObject item = new JSONObject();
                item.put(LONG_QUESTION_ID, question.getId());
                // Inverse of the mapping in readQuestion. An area with ordinal 1 is written as
                // 2.0, which readQuestion maps back to values()[1].
                item.put(INT_TYPE_QUESTION, (double) (question.getArea().ordinal() + 1));
                if (question.isMultipleChoice()) {
                    Question.Answer a = question.findAnswer(answer);
                    // A multiple-choice answer is sent as the id of the choice whose text it
                    // matches. If findAnswer finds no match, the id sent is 0.
                    item.put(LONG_USER_RESPONSEID, (a == null) ? 0 : a.getId());
                    quizzList.put(item);
                } else {
                    item.put(STRING_USER_RESPONSE, answer);
                    dataList.put(item);
                }
            }
            if (dataList.length() > 0) {
                jsonData.put(ARRAY_USER_RESPONSES_QUESTION_DATA, dataList);
            }
            if (quizzList.length() > 0) {
                jsonData.put(ARRAY_USER_RESPONSES_QUIZ_DATA, quizzList);
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return jsonData;
    }

    /**
     * Same index rule as writeQuizResult, but no typeQuestion is written, and the arrays use the
     * grammar key names.
     */
    public JSONObject writeGrammarQuizResult(Quiz quiz, String[] responses) throws DataFormatException {
        JSONObject jsonData = new JSONObject();
        JSONArray dataList = new JSONArray();
        JSONArray quizzList = new JSONArray();
        try {
            int n = 0;
            for (Question question : quiz.getQuestions()) {
                String answer = responses[n++];
                JSONObject item = new JSONObject();
                item.put(LONG_QUESTION_ID, question.getId());
                if (question.isMultipleChoice()) {
                    Question.Answer a = question.findAnswer(answer);
                    item.put(LONG_USER_RESPONSEID, (a == null) ? 0 : a.getId());
                    quizzList.put(item);
                } else {
                    item.put(STRING_USER_RESPONSE, answer);
                    dataList.put(item);
                }
            }
            if (dataList.length() > 0) {
                jsonData.put(ARRAY_QUESTION_DATA_USER_RESPONSES, dataList);
            }
            if (quizzList.length() > 0) {
                jsonData.put(ARRAY_QUIZ_DATA_USER_RESPONSES, quizzList);
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return jsonData;
    }

    /**
     * Every question goes into one list, with its vocabulary id and the raw response text. A quiz
     * with no questions gives an empty JSON object.
     */
    public JSONObject writeVocabularyQuizResult(Quiz quiz, String[] responses) throws DataFormatException {
        JSONObject jsonData = new JSONObject();
        JSONArray dataList = new JSONArray();
        JSONArray quizzList = new JSONArray();
        try {
            int n = 0;
            for (Question question : quiz.getQuestions()) {
                String answer = responses[n++];
                JSONObject item = new JSONObject();
                item.put(LONG_VOCABULARY_ID, question.getId());
                item.put("response", answer);

                dataList.put(item);
            }
            if (dataList.length() > 0) {
                jsonData.put(ARRAY_USER_RESPONSE_LIST, dataList);
            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return jsonData;
    }

    /**
     * Maps each specialty id to its name, both read as strings and both required. The specialty
     * array itself is required.
     */
    private DataObject readSpecialtyList(JSONObject response) throws DataFormatException {
        ValuesMap data = new ValuesMap();
        try {

            JSONArray specialtyArray =     response.getJSONArray(ARRAY_SPECIALTY);
            for (int i = 0; i < specialtyArray.length(); i++) {
                JSONObject object = specialtyArray.getJSONObject(i);


                data.put(object.getString(STRING_SPECIALTY_ID),object.getString(STRING_SPECIALTY),null);


            }
        } catch (JSONException e1) {

            throw new DataFormatException(e1.getMessage());

        }
        return data;
    }

    /**
     * Maps each interest id to its name, both read as strings. The interests array is required,
     * and a missing key fails the whole list.
     */
    private DataObject readInterestList(JSONObject response) throws DataFormatException {
        ValuesMap data = new ValuesMap();
        try {

            JSONArray interests = response.getJSONArray(ARRAY_INTERESTS);
            for (int i=0; i<interests.length(); i++) {
                JSONObject object = interests.getJSONObject(i);

                data.put(object.getString(STRING_INTEREST_ID), object.getString(STRING_INTEREST),null);

            }
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
        return data;
    }




}
