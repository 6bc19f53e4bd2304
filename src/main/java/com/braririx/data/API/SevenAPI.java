/*
 * Builds and sends one asynchronous HTTP call per instance to the platform's web service, then
 * turns the JSON answer into model objects for the caller's CallbackInterface. The constructor
 * uses the method name to pick the endpoint, the HTTP verb, the body shape and the cache policy.
 * It adds session and language fields read from the User singleton and enqueues the call at once
 * on an OkHttp client that shares one disk cache with every other instance. When the answer
 * arrives, parse checks the success markers, routes the JSON by the same method name to one of the
 * read methods, and the callback hands back the model or a DataError. Some readers store data on
 * the User singleton instead of returning it or as well as returning it, and the instance is
 * itself an ICacheContext whose path is the method name.
 */
package com.braririx.data.API;

import android.os.Build;

import com.google.gson.Gson;
import com.braririx.Application;
import com.braririx.NetworkMonitor;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataFormatException;
import com.braririx.data.SessionException;
import com.braririx.data.URLCacheContext;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.Attendance;
import com.braririx.data.model.AttendanceHistory;
import com.braririx.data.model.AttendanceSA;
import com.braririx.data.model.AttendanceSession;
import com.braririx.data.model.AttendanceSign;
import com.braririx.data.model.Badge;
import com.braririx.data.model.BadgeMock;
import com.braririx.data.model.Badges;
import com.braririx.data.model.BookMoreSlots;
import com.braririx.data.model.BsfaeiFeed;
import com.braririx.data.model.BsfaeiTopic;
import com.braririx.data.model.Chapter;
import com.braririx.data.model.Coaching;
import com.braririx.data.model.CoachingActivity;
import com.braririx.data.model.CoachingActivityTask;
import com.braririx.data.model.CoachingGroup;
import com.braririx.data.model.CoachingQuestionnaire;
import com.braririx.data.model.Comment;
import com.braririx.data.model.Community;
import com.braririx.data.model.Contact;
import com.braririx.data.model.Cours;
import com.braririx.data.model.CoursCategory;
import com.braririx.data.model.CoursTheme;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.DataString;
import com.braririx.data.model.Glist;
import com.braririx.data.model.GoldenRule;
import com.braririx.data.model.Jeuderole;
import com.braririx.data.model.LessonContact;
import com.braririx.data.model.LessonItem;
import com.braririx.data.model.LessonMaterials;
import com.braririx.data.model.Lessons;
import com.braririx.data.model.MVDElementTable;
import com.braririx.data.model.MVDLesson;
import com.braririx.data.model.MVDQuestion;
import com.braririx.data.model.MVDReponse;
import com.braririx.data.model.MVDResult;
import com.braririx.data.model.MVDSubElement;
import com.braririx.data.model.Message;
import com.braririx.data.model.MoreSlots;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsPage;
import com.braririx.data.model.OtherMessage;
import com.braririx.data.model.PaginatedList;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.ProgressGraph;
import com.braririx.data.model.ProgressUser;
import com.braririx.data.model.ProgressUserSkill;
import com.braririx.data.model.PrononciationExpression;
import com.braririx.data.model.PrononciationFeed;
import com.braririx.data.model.PrononciationGroup;
import com.braririx.data.model.PrononciationResult;
import com.braririx.data.model.PrononciationSplit;
import com.braririx.data.model.PrononciationTopic;
import com.braririx.data.model.QuestionnaireAnswer;
import com.braririx.data.model.QuestionnaireMatrice;
import com.braririx.data.model.QuestionnaireQuestion;
import com.braririx.data.model.Quizz.Quizz;
import com.braririx.data.model.Quizz.QuizzAnswer;
import com.braririx.data.model.Quizz.QuizzComment;
import com.braririx.data.model.Quizz.QuizzMessage;
import com.braririx.data.model.Quizz.QuizzQuestion;
import com.braririx.data.model.Quizz.QuizzResult;
import com.braririx.data.model.Quizz.QuizzWrittenExpression;
import com.braririx.data.model.Quizz.ResultScore;
import com.braririx.data.model.Report.EvaluationParagraph;
import com.braririx.data.model.Report.EvaluationScore;
import com.braririx.data.model.Report.Report;
import com.braririx.data.model.Report.ReportEvaluationItem;
import com.braririx.data.model.Report.ReportLink;
import com.braririx.data.model.Report.ReportProgramItem;
import com.braririx.data.model.Report.ReportTodayItem;
import com.braririx.data.model.ResultData;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.Slot;
import com.braririx.data.model.TaAnswer;
import com.braririx.data.model.TaCompetence;
import com.braririx.data.model.TaEquivalence;
import com.braririx.data.model.TaEquivalences;
import com.braririx.data.model.TaQuestion;
import com.braririx.data.model.TaResults;
import com.braririx.data.model.TaSection;
import com.braririx.data.model.TchatMessage;
import com.braririx.data.model.Teacher;
import com.braririx.data.model.TeacherDetail;
import com.braririx.data.model.TranslationData;
import com.braririx.data.model.Vocabulary;
import com.braririx.debug.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenAPI implements ICacheContext {

    /**
     * Each constant is the value sent as the "method" request field and also the key that both the
     * constructor's request switch and parse's reader switch branch on. A name the constructor
     * switch does not list falls to its default case, a GET that needs a session.
     * TCHAT_GET_COACH_ONLINE differs from the others: it is a path appended to the domain, not a
     * method value.
     */
    public static final String POST_SEARCH_NEWS = "newsfeedTestPhil";
    public static final String FETCH_GOLDENRULES = "goldenRules";
    public static final String FETCH_THEMES = "cours_tel_themes";
    public static final String FETCH_THEME_ACTIVITYSHEETS = "cours_tel_theme_subjects";
    public static final String PREBOOK = "cours_tel_pre_booking";
    public static final String BOOK = "cours_tel_booking";
    public static final String BOOK_MORE_SLOTS = "cours_tel_booking_list";
    public static final String FETCH_FUSEAUX = "getFuseaux";
    public static final String FETCH_TEACHERS = "cours_tel_teachers";
    public static final String FETCH_SLOTS = "cours_tel_slots";
    public static final String FETCH_TEACHER_PROFILE = "cours_tel_teacher";
    public static final String FETCH_BOOKED_LESSONS = "cours_tel_booked_lessons";
    public static final String CANCEL_BOOKED_LESSONS = "annuler_cours_tel";
    public static final String CANCEL_BOOKED_MASTERCLASS = "annuler_cours_collectif";
    public static final String FETCH_REPORTED_LESSONS = "cours_tel_booked_lessons_reports";
    public static final String FETCH_REPORT = "cours_tel_lesson_report";
    public static final String FETCH_COUNTRIES = "getcountries";
    public static final String USER_DATE_CONNEXION = "setuserlastdate";
    public static final String UPLOAD_ATTENDANCE = "upload";
    public static final String UPLOAD_ATTENDANCE_SA = "uploadSA";
    public static final String GET_QUIZZ = "getquiz";
    public static final String POST_QUIZZ = "postquiz";
    public static final String COACHING_GET_ACTIVITIES = "getactivities";
    public static final String COACHING_GET_QUESTIONNAIRE = "getCoachingQuizz";
    public static final String COACHING_POST_QUESTIONNAIRE = "postCoachingQuizz";
    public static final String COACHING_GET_HAS_MESSAGES = "hasMessages";
    public static final String FETCH_ADAPTATIF = "testAdaptatif";
    public static final String FETCH_ADAPTATIF_RESULTS = "testAdaptatifResultats";
    public static final String FETCH_ADAPTATIF_EQUIVALENCE = "testAdaptatifEquivalence";
    public static final String FETCH_ATTENDANCES = "signaturesGet";
    public static final String FETCH_ATTENDANCES_HISTORY = "signaturesHistory";
    public static final String DELETE_ATTENDANCE = "signaturesDelete";
    public static final String FETCH_ATTENDANCES_SA = "signaturesGetSA";
    public static final String FETCH_BSFAEI = "bsfaei_list";
    public static final String FETCH_BSFAEI_TOPICS = "bsfaei_detail";
    public static final String BADGES = "b_getbadges";
    public static final String BADGES_MOCK = "mock_badges";
    public static final String FETCH_MENU_NOTIFICATIONS = "signaturesNotif";
    public static final String BADGES_GET = "getbadges";
    public static final String FETCH_PROGRESS_CHART = "getprogresstimespent";
    public static final String FETCH_PROFILE = "myprofile";
    public static final String UPDATE_PROFILE = "saveMyprofile";
    public static final String UPDATE_PHONES = "cours_tel_phonenumber";
    public static final String FETCH_PRONUNCIATION = "prononciation2";
    public static final String FETCH_PRONUNCIATION_GROUP = "prononciationGroup";
    public static final String UPLOAD_SOUND = "uploadSound";
    public static final String FETCH_TRANSLATIONS = "gettranslation";
    public static final String NOTIF_UPDATE = "setToken";
    public static final String REVERSO_GET_SOUND = "reversoGetSound";
    public static final String REVERSO_GET_WORD = "reversoGetWord";
    public static final String POST_AVATAR = "avatar";
    public static final String FETCH_INTERESTS = "getinterests";
    public static final String FETCH_MEDIA_TYPES = "getmediatypelist";
    public static final String MVD_GET_SUB = "getmvd";
    public static final String MVD_SEND_QUIZ = "mvd_sendquiz";
    public static final String TCHAT_GET_JDR = "GetJDR";
    public static final String TCHAT_GET_COACH_ONLINE = "/newsite/7schat/getlist.cfm";
    public static final String TCHAT_POST_MESSAGE = "tchat_savemessage";
    public static final String TCHAT_HISTORIQUE = "tchat_getmessages";
    public static final String FDA_COMMUNITIES = "getcommunautieslist";
    public static final String FDA_TYPE = "getmessageslist";
    public static final String FDA_POST_COMMENTS = "postMessage";
    public static final String FDA_LIKE_MESSAGE = "addlike";
    public static final String FDA_UPDATE_COMMUNITIES = "setusercommunauties";
    public static final String FDA_SEARCH = "searchMessage";
    private final static String SIGNIN = "login";
    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String FDA_COMMENTS = "getcommentslist";
    public static final String FDA_ADD_FAVORITE = "addfavoris";
    public static final String FDA_CONTACT = "getFavoriteContacts";
    public static final String POST_QUIZZ_WRIITEN_EXPRESSION = "postComment";

    /**
     * Registered as a network interceptor, so it runs only on answers that came from the server
     * and not on cache hits. It overwrites whatever Cache-Control the server sent with
     * max-age=600, which lets the shared disk cache store GET answers and reuse them for ten
     * minutes. Requests built with FORCE_NETWORK still skip that reuse, so only the GETs without
     * it (badges, progress chart, quiz fetch) can be answered from disk.
     */
    Interceptor provideCacheInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // proceed sends the request down the rest of the chain; the header is then changed
                // on a rebuilt copy of the response that the caller and the cache receive.
                Response originalResponse = chain.proceed(chain.request());

                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(10, TimeUnit.MINUTES)
                        .build();

                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }
    /**
     * Process-wide OkHttp cache shared by the clients of all SevenAPI instances; it is read and
     * replaced only inside the synchronized httpCache method, so two threads building instances at
     * once get the same object.
     */
    private static Cache httpCache;

    /**
     * One disk cache of 10 MiB for all requests: a second OkHttp cache on the same directory
     * rebuilds its journal under the first one's writes, and the response being read then fails.
     */
    private static synchronized Cache httpCache(File directory) {
        // A request for a different directory replaces the shared instance. Asking for the same
        // directory returns the existing one, so repeated constructions reuse a single Cache
        // object.
        if (httpCache == null || !httpCache.directory().equals(directory))
            httpCache = new Cache(directory, 10 * 1024 * 1024);
        return httpCache;
    }

    /**
     * Each SevenAPI instance builds its own OkHttpClient, but all of them use the single cache
     * returned above. With 180-second connect and read timeouts, a stalled server can delay
     * onFailure by up to three minutes per phase, and retryOnConnectionFailure lets OkHttp retry a
     * failed connection attempt before anything is reported.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .cache(httpCache(new File(Application.getContext().getCacheDir(), "http-cache")))
            .addNetworkInterceptor(provideCacheInterceptor())
            .retryOnConnectionFailure(true)
            .connectTimeout(180, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build();

    /**
     * Starts as the API dispatcher address, may be replaced by a case in the constructor switch,
     * and is then extended with the query string by paramsToGetReq; the final value is the address
     * the request goes to.
     */
    private String url;
    /**
     * Method name that both the constructor and parse switch on; getPath also returns it as this
     * object's cache path.
     */
    private String methode;
    private Application app;
    /**
     * The enqueued OkHttp call, or null when the constructor stopped at a failed session check.
     * getReq exposes it so a caller can cancel it, and a cancelled call produces no failure
     * callback.
     */
    private Call req;


    /**
     * Sends the request as a side effect of construction: there is no separate start method, so
     * creating an instance is what fires the network call. The parameters map belongs to the
     * caller and is changed in place: method, sessionid and other fields are added, and the
     * coach-online case removes method again. A map reused for a later call therefore still
     * carries these fields. context is only passed through to the readers, and cbi hears back
     * through onSuccess or onFailure.
     */
    public SevenAPI(Application app, String methode, HashMap<String, Object> parameters, ICacheContext context, CallbackInterface cbi) {
        this.app = app;
        // Default endpoint. Cases that need another page overwrite url before calling
        // paramsToGetReq, because paramsToGetReq appends the query to whatever url holds at that
        // moment.
        this.url = Utils.getWsDomain() + "/webservice/api.cfc";
        this.methode = methode;
        // Put into the map before the switch so that GET query strings and multipart bodies carry
        // it. POST_QUIZZ instead writes the method into the URL itself, since createFormBodyQuizz
        // reads only the "json" entry, and createFormBodyTA writes a fixed method value of its
        // own.
        parameters.put("method", methode);
        Request.Builder req = new Request.Builder();

        // The method name decides four things: the endpoint, the HTTP verb and body shape, whether
        // a session must exist before anything is sent, and whether the disk cache may answer.
        switch (methode) {
            case PREBOOK:
            case BOOK:
            case BOOK_MORE_SLOTS:
            case FETCH_TEACHERS:
            case FETCH_SLOTS:
            case FETCH_THEME_ACTIVITYSHEETS:
            case FETCH_THEMES:
            case FETCH_BOOKED_LESSONS:
            case CANCEL_BOOKED_MASTERCLASS:
            case CANCEL_BOOKED_LESSONS:
            case FETCH_TEACHER_PROFILE:
            case FETCH_REPORTED_LESSONS:
            case FETCH_REPORT:
            case UPDATE_PHONES:
            case FETCH_COUNTRIES:
                // Booking-related calls also send the taught language and the LI value from User.
                // These are added before the session check, so the caller's map holds them even
                // when the call is abandoned.
                parameters.put("languagetaught", User.getInstance().getLE());
                parameters.put("LI", User.getInstance().getLI());
                // Without a session the caller is told InvalidSession at once and the constructor
                // returns before any request is built, which leaves req null and enqueues nothing.
                if (!checkSession(cbi)) {
                    return;
                }
                // FORCE_NETWORK forbids answering from the disk cache, so booking data is fetched
                // from the server each time. The interceptor may still store the answer it
                // receives.
                req.cacheControl(CacheControl.FORCE_NETWORK);
                parameters.put("sessionid", User.getInstance().getSession());
                // The session is added just before the query is built so that it appears in the
                // URL. For example, base ".../api.cfc" with method=cours_tel_slots and
                // sessionid=abc becomes ".../api.cfc?method=cours_tel_slots&sessionid=abc", with
                // the pairs in the map's iteration order.
                paramsToGetReq(parameters);
                req.get();
                break;
            // Sign-in needs no session check because it is the call that creates the session. Its
            // parsed response is stored on the User singleton rather than returned.
            // The credentials travel as form fields of a POST, not in the URL, and OkHttp's disk
            // cache keeps no POST answer.
            case SIGNIN:
                // Entries with a null value are left out and every other value is sent as its
                // toString text, so the credentials and the method name become separate form
                // fields.
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, Object> pair : parameters.entrySet())
                    if (pair.getValue() != null)
                        form.add(pair.getKey(), pair.getValue().toString());
                req.post(form.build());
                // Request.Builder just records settings here, so setting cache control after post()
                // has the same effect as before it.
                req.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            // Notification-token registration also sends the device model from Build.MODEL. It has
            // no session check, and a null session is left out of the query because paramsToGetReq
            // skips null values.
            case NOTIF_UPDATE:
                parameters.put("deviceName", Build.MODEL);
                req.cacheControl(CacheControl.FORCE_NETWORK);
                parameters.put("sessionid", User.getInstance().getSession());
                paramsToGetReq(parameters);
                req.get();
                break;
            // Avatar upload posts a multipart body to its own page without a session check.
            // createFormBody uses the abonne id only to build a default file name when the caller
            // gave none.
            case POST_AVATAR:
                this.url = Utils.getWsDomain() + "/webservice/avatar/uploadAttachment.cfm";
                parameters.put("sessionid", User.getInstance().getSession());
                req.post(createFormBody(parameters, User.getInstance().getAbonneId()));
                break;
            // Both signature uploads, this one and the SA variant below, use the same multipart
            // shape as the avatar upload; they differ only in the .cfm page they post to.
            case UPLOAD_ATTENDANCE:
                this.url = Utils.getWsDomain() + "/webservice/signatures/upload.cfm";
                parameters.put("sessionid", User.getInstance().getSession());
                req.post(createFormBody(parameters, User.getInstance().getAbonneId()));
                break;
            case UPLOAD_ATTENDANCE_SA:
                this.url = Utils.getWsDomain() + "/webservice/signatures/uploadSA.cfm";
                parameters.put("sessionid", User.getInstance().getSession());
                req.post(createFormBody(parameters, User.getInstance().getAbonneId()));
                break;
            case TCHAT_GET_COACH_ONLINE:
                // The chat page lives outside the web service, so the method name is the path itself
                url = Utils.getWsDomain() + methode;

                // Removed because this page is not the API dispatcher, so the query holds only the
                // caller's own fields. No session is added here and no session check is done.
                parameters.remove("method");
                paramsToGetReq(parameters);
                req.cacheControl(CacheControl.FORCE_NETWORK);
                req.get();
                break;
            case UPLOAD_SOUND:
                // The page address already contains "?me=1" and the call is a POST, so
                // paramsToGetReq is not used. abonneid is sent as a form field alongside the
                // session.
                this.url = Utils.getWsDomain() + "/webservice/prononciation/upload.cfm?me=1";
                parameters.put("sessionid", User.getInstance().getSession());
                parameters.put("abonneid", User.getInstance().getAbonneId());
                req.post(createFormBody(parameters, User.getInstance().getAbonneId()));
                break;
            // The adaptive test posts a multipart body built by createFormBodyTA. The url and
            // method set here equal the values the constructor set before the switch.
            case FETCH_ADAPTATIF:
                url = Utils.getWsDomain() + "/webservice/api.cfc";
                parameters.put("method", methode);
                parameters.put("sessionid", User.getInstance().getSession());
                req.post(createFormBodyTA(parameters));
                break;
            // The badge endpoints and the quiz fetch below are plain GETs without FORCE_NETWORK
            // and without a session check. A repeat of an identical URL within ten minutes may
            // therefore be answered from the disk cache, and a missing session is simply left out
            // of the query.
            case BADGES_MOCK:
                url = Utils.getWsDomain() + "/webservice/api.cfc";
                parameters.put("method", methode);
                parameters.put("sessionid", User.getInstance().getSession());
                paramsToGetReq(parameters);
                req.get();
                break;
            // The user component answers this call, and parse reads it with the same reader as
            // BADGES_MOCK.
            case BADGES_GET:
                url = Utils.getWsDomain() + "/apiws/user.cfc";
                parameters.put("method", methode);
                parameters.put("sessionid", User.getInstance().getSession());
                paramsToGetReq(parameters);
                req.get();
                break;
            case FETCH_PROGRESS_CHART:
                // The progress chart comes from the logs component and, like the booking calls,
                // carries the taught language and the LI value.
                url = Utils.getWsDomain() + "/apiws/logs.cfc";
                parameters.put("method", methode);
                parameters.put("sessionid", User.getInstance().getSession());
                parameters.put("languagetaught", User.getInstance().getLE());
                parameters.put("LI", User.getInstance().getLI());
                paramsToGetReq(parameters);
                req.get();
                break;
            case GET_QUIZZ:
                url = Utils.getWsDomain() + "/apiws/quiz.cfc";
                parameters.put("method", methode);
                parameters.put("sessionid", User.getInstance().getSession());
                paramsToGetReq(parameters);
                req.get();
                break;
            case POST_QUIZZ:
                // The method and the session travel in the URL because the multipart body carries
                // only the three quiz fields built by createFormBodyQuizz. For example, session
                // abc gives ".../quiz.cfc?method=postquiz&sessionid=abc".
                url = Utils.getWsDomain() + "/apiws/quiz.cfc" + "?method=" + methode + "&sessionid=" + User.getInstance().getSession();
                req.post(createFormBodyQuizz(parameters));
                break;
            // The named cases here share the default path: a session is required, the cache is
            // bypassed and the parameters go in the query string of a GET. Any method name not
            // matched above, FETCH_PROFILE for example, also lands here.
            case USER_DATE_CONNEXION:
            case UPDATE_PROFILE:
            case REVERSO_GET_WORD:
            case REVERSO_GET_SOUND:
            case FETCH_PRONUNCIATION:
            case FETCH_PRONUNCIATION_GROUP:
            case FETCH_TRANSLATIONS:
            case FETCH_INTERESTS:
            case FDA_COMMUNITIES:
            case FDA_TYPE:
            default:
                if (!checkSession(cbi)) {
                    return;
                }
                req.cacheControl(CacheControl.FORCE_NETWORK);
                parameters.put("sessionid", User.getInstance().getSession());
                paramsToGetReq(parameters);
                req.get();
                break;
        }


        // The url is applied only after the switch because several cases rewrite it. enqueue
        // returns at once, and OkHttp later runs the callback on one of its worker threads, not on
        // the Android main thread.
        req.url(url);
        this.req = client.newCall(req.build());
        // context travels through getCallBack to parse so that readers can attach it to the models
        // they build.
        this.req.enqueue(getCallBack(methode, cbi, "", context));
    }

    /**
     * As an ICacheContext this object is identified by its method name; parse passes the instance
     * itself as the context when it reads an MVD lesson.
     */
    @Override
    public String getPath() {return methode;}

    /**
     * Returns false when User has no instance or its session is empty according to Utils.isEmpty,
     * after reporting InvalidSession to cbi if cbi is not null. The report happens on the calling
     * thread, before anything is sent.
     */
    private boolean checkSession(CallbackInterface cbi) {
        if ((User.getInstance() == null) || Utils.isEmpty(User.getInstance().getSession())) {
            if (cbi != null)
                cbi.onFailure(new DataError(DataError.ErrorType.InvalidSession));
            return false;
        }
        return true;
    }

    /**
     * Appends each entry whose key and value are both non-null to url as key=value, copying the
     * value's toString text as it is and following the map's iteration order; "?" comes before the
     * first pair and "&" before the later ones. It must run after the final base url is set and
     * after every query field is added, because later changes to the map are not seen.
     */
    private void paramsToGetReq(HashMap<String, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        String str = "?";

        for (Map.Entry<String, Object> pair : parameters.entrySet()) {
            if (pair.getKey() != null && pair.getValue() != null)
                sb.append(str + pair.getKey() + "=" + pair.getValue().toString());
            str = "&";
        }
        url = sb.toString();
    }

    /**
     * Serialises a map into a JSON object string with org.json; createFormBodyTA uses it for the
     * adaptive test's results field.
     */
    private String paramsToJsonRecString(HashMap<String, Object> parameters) {
        return new JSONObject(parameters).toString();
    }

    /**
     * Builds the multipart upload body. The file whose path is stored under "attachment" becomes a
     * part named attachment, and every other entry becomes a text field. An "attachment" entry
     * must be present and every value must be non-null, since both are dereferenced with toString.
     */
    private RequestBody createFormBody(HashMap<String, Object> parameters, long abonneId) {
        String filename = (String) parameters.get("filename");
        if (filename == null) {
            // With no filename given, the name is built from the abonne id; for example, abonneId
            // 42 gives "42_tmp.jpg".
            filename = String.format("%d_tmp.jpg", abonneId);
        }

        // The file is declared as image/jpeg whatever it holds. OkHttp reads the file when the
        // body is written to the connection, so it must still exist when the call runs.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("attachment", filename,
                        RequestBody.create(MediaType.parse("image/jpeg"), new File(parameters.get("attachment").toString())));

        // Every other key is sent as a text part, including method, sessionid, filename and, for
        // sound uploads, abonneid. The comparison ignores case, so a key spelled "Attachment" is
        // also kept out of the text parts.
        for (String key : parameters.keySet()) {
            if (!key.equalsIgnoreCase("attachment")) {
                builder.addFormDataPart(key, parameters.get(key).toString());
            }
        }
        return builder.build();
    }

    /**
     * The caller's answers arrive as one JSON string under "json". typesource and useranswers are
     * required there, and sourceid defaults to an empty string. useranswers is forwarded as its
     * JSON text, so an array [{"id":3}] is sent as the string [{"id":3}]. Any parse failure is
     * logged and null is returned instead of a body.
     */
    private RequestBody createFormBodyQuizz(HashMap<String, Object> parameters) {

        try {

            JSONObject jsonObject = new JSONObject(parameters.get("json").toString());
            // Extracting values from JSONObject
            String typesource = jsonObject.getString("typesource");
            String sourceid = jsonObject.optString("sourceid", "");
            JSONArray useranswersArray = jsonObject.getJSONArray("useranswers");
            String useranswers = useranswersArray.toString();
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("typesource", typesource)
                    .addFormDataPart("sourceid", sourceid)
                    .addFormDataPart("useranswers", useranswers)
                    .build();

            return requestBody;

        } catch (Exception e) {
            Log.e("createFormBodyQuizz","Exception : "+e.getMessage());
        }

        return null;
    }

    /**
     * Both branches send sessionid and a fixed method equal to FETCH_ADAPTATIF. The results field
     * is added only when the caller supplied a results map, and it holds that map as a JSON object
     * string; for example, {q1=2} becomes {"q1":2}. The results value must be a HashMap or the
     * cast throws, and sessionid must already be in parameters.
     */
    private RequestBody createFormBodyTA(HashMap<String, Object> parameters) {
        RequestBody requestBody;

        if (parameters.get("results") != null) {
            String rec = paramsToJsonRecString((HashMap<String, Object>) parameters.get("results"));
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", parameters.get("sessionid").toString())
                    .addFormDataPart("method", "testAdaptatif")
                    .addFormDataPart("results", rec)
                    .build();
        } else {
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", parameters.get("sessionid").toString())
                    .addFormDataPart("method", "testAdaptatif")
                    .build();
        }

        return requestBody;
    }

    private void debug(String str) {
        Log.e("WSREQ", str);
    }

    public Call getReq() {return req;}

    /**
     * Connects OkHttp's callback to the caller's CallbackInterface. Transport errors become
     * NetworkError unless the call was cancelled, so cancelling through getReq yields no callback
     * at all. For an answer, parse's result goes to onSuccess; it is null for methods whose reader
     * returns nothing.
     */
    private Callback getCallBack(final String methode, final CallbackInterface cbi, final String arg1, final ICacheContext context) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled())
                    cbi.onFailure(new DataError(DataError.ErrorType.NetworkError));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // SessionException becomes InvalidSession. Any other exception becomes
                // ServiceError carrying its message, including one thrown by the caller's own
                // onSuccess, because that call sits inside the same try.
                try {
                    cbi.onSuccess(parse(methode, response, context));
                } catch (SessionException e) {
                    cbi.onFailure(new DataError(DataError.ErrorType.InvalidSession));
                } catch (Exception e) {
                    cbi.onFailure(new DataError(DataError.ErrorType.ServiceError, e.getMessage()));
                }
            }
        };
    }

    /**
     * Reads the body once and checks success through requestSucceded; on success it hands the JSON
     * to the reader for methode. Failed answers go to readDataObjectError, which throws. Only
     * DataFormatException and SessionException leave this method: anything else, such as a body
     * that is not JSON or an I/O error while reading it, is rewrapped as DataFormatException.
     */
    private DataObject parse(String methode, Response response, ICacheContext context) throws DataFormatException, SessionException {
        String raw;

        // The coach-online page is returned as raw text, with no JSON parsing and no success
        // check. An I/O error while reading it yields an empty DataString instead of a failure.
        if (methode.equalsIgnoreCase(TCHAT_GET_COACH_ONLINE)) {
            try {
                return new DataString(response.body().string());
            } catch (IOException e) {
                return new DataString("");
            }
        }
        try {
            // Every % is doubled before parsing, so string values handed to the readers carry %%
            // wherever the server sent %. A score of "75%" therefore reaches readQuizzResult as
            // "75%%", and that reader strips the signs again.
            raw = response.body().string().replace("%", "%%");

            JSONObject o = new JSONObject(raw);

            // requestSucceded throws on a non-2xx HTTP status; a false result means the JSON
            // carried no success marker, and readDataObjectError then throws.
            if (!requestSucceded(response, o)) {
                readDataObjectError(o);
                return null;
            }

            // Readers are matched by exact method name. A name with no case yields null, which
            // reaches onSuccess in the same way as the deliberately empty results of
            // USER_DATE_CONNEXION and SIGNIN.
            switch (methode) {
                case USER_DATE_CONNEXION:
                    return null;
                // Action-style calls whose answer is just a status come back as ResultData, with
                // the raw JSON attached and success taken from the "status" field.
                case TCHAT_POST_MESSAGE:
                case BOOK_MORE_SLOTS:
                case NOTIF_UPDATE:
                case POST_AVATAR:
                case REVERSO_GET_WORD:
                case REVERSO_GET_SOUND:
                case FDA_POST_COMMENTS:
                case FDA_ADD_FAVORITE:
                case UPDATE_PHONES:
                case FDA_LIKE_MESSAGE:
                case POST_QUIZZ_WRIITEN_EXPRESSION:
                case COACHING_POST_QUESTIONNAIRE:
                case UPLOAD_ATTENDANCE:
                case UPLOAD_ATTENDANCE_SA:
                case DELETE_ATTENDANCE:
                    return readResult(context, o);
                case COACHING_GET_HAS_MESSAGES:
                    // Unlike readResult, success here means the hasMessages flag equals 1, not
                    // that the status field says success.
                    return readhasMessage(context, o);
                case SIGNIN:
                    // The user is stored before onSuccess(null) runs, so the callback can read the
                    // new session from User straight away.
                    User.getInstance().setUser(o);
                    return null;
                case FDA_CONTACT:
                    return readContacts(context, o);
                case FDA_SEARCH:
                case FDA_TYPE:
                    return readMessages(context, o);
                case BADGES_MOCK:
                    // BADGES_MOCK and BADGES_GET below share this reader, which expects code 200
                    // and a payload.data array.
                    return readBadgesMock(context, o);
                case FDA_COMMENTS:
                    return readComments(context, o);
                case BADGES:
                    return readBadges(context, o);
                case BADGES_GET:
                    return readBadgesMock(context, o);
                case TCHAT_HISTORIQUE:
                    return readTchatMessages(context, o);
                case TCHAT_GET_JDR:
                    return readJDR(context, o);
                case MVD_GET_SUB:
                    // The SevenAPI instance itself is passed as the cache context rather than the
                    // caller's context, so the lesson models get this call's method name as their
                    // path.
                    return readMVD(this, o);
                case MVD_SEND_QUIZ:
                    return readMVDAnswers(context, o);
                case COACHING_GET_ACTIVITIES:
                    return readCoaching(context, o);
                case COACHING_GET_QUESTIONNAIRE:
                    return readCoachingQuestionnaire(context, o);
                case FETCH_ADAPTATIF_EQUIVALENCE:
                    return readAdaptatifEquivalence(context, o);
                case FETCH_ADAPTATIF_RESULTS:
                    return readAdaptatifResults(context, o);
                case FETCH_ATTENDANCES_HISTORY:
                    return readAttendancesHistory(context, o);
                case FETCH_ATTENDANCES_SA:
                    return readAttendancesSA(context, o);
                case FETCH_MENU_NOTIFICATIONS:
                    // Menu notifications need only the raw JSON and the status flag, so they share
                    // the generic result reader.
                    return readResult(context, o);
                case FETCH_ATTENDANCES:
                    return readAttendances(context, o);
                case FETCH_ADAPTATIF:
                    return readAdaptatif(context, o);
                case FETCH_MEDIA_TYPES:
                    return readTypeMedia(context, o);
                case FETCH_INTERESTS:
                // Interests and countries share the same "datas" list shape and both become
                // selectable items.
                case FETCH_COUNTRIES:
                    return readSelectable(context, o);
                case POST_QUIZZ:
                    return readQuizzResult(context, o);
                case GET_QUIZZ:
                    return readQuizz(context, o);
                case FETCH_BSFAEI:
                    return readBsfaei(context, o);
                case FETCH_BSFAEI_TOPICS:
                    return readBsfaeiTopics(context, o);
                case FETCH_PROGRESS_CHART:
                    return readProgress(context, o);
                case FETCH_PRONUNCIATION:
                    return readPrononciationFeed(context, o);
                case UPLOAD_SOUND:
                    return readPrononciationResult(context, o);
                case FETCH_FUSEAUX:
                    return readFuseaux(context, o);
                case FETCH_TRANSLATIONS:
                    return readTranslations(o);
                case FETCH_PROFILE:
                case UPDATE_PROFILE:
                    // Both fetching and saving the profile refresh the profile stored on User,
                    // because the answer has the same shape in both cases.
                    return readProfile(context, o);
                case FDA_COMMUNITIES:
                case FDA_UPDATE_COMMUNITIES:
                    return readCommunities(context, o);
                case FETCH_REPORT:
                    return readReport(context, o);
                case FETCH_TEACHER_PROFILE:
                    return readTeacherProfile(context, o);
                case FETCH_THEMES:
                    return readThemes(context, o);
                case FETCH_THEME_ACTIVITYSHEETS:
                    return readActivitySheets(context, o);
                case FETCH_SLOTS:
                    return readSlots(context, o);
                case FETCH_TEACHERS:
                    return readTeachers(context, o);
                case FETCH_GOLDENRULES:
                    return readGoldenRules(context, o);
                case PREBOOK:
                    return readPreBook(context, o);
                case BOOK:
                    return readMoreBook(context, o);
                case FETCH_BOOKED_LESSONS:
                case FETCH_REPORTED_LESSONS:
                case CANCEL_BOOKED_LESSONS:
                case CANCEL_BOOKED_MASTERCLASS:
                    // Listing, report listing and both cancellations answer with the booked-lesson
                    // list, so a cancellation returns the updated bookings.
                    return readBookedLessons(context, o);
                case POST_SEARCH_NEWS:
                    return readNews(context, o);
                default:
                    return null;
            }
        }
        catch (DataFormatException e) {throw e;}
        catch (SessionException e) {throw e;}
        catch (Exception e) {throw new DataFormatException("No status field");}
    }

    /**
     * Fills TranslationData's map from the "list" array of varname/translation pairs. A repeated
     * varname replaces the earlier translation, and a missing "list" or field fails the whole
     * parse.
     */
    private TranslationData readTranslations(JSONObject o) throws DataFormatException {
        TranslationData trans = new TranslationData();

        try {
            JSONArray data = o.getJSONArray("list");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.getJSONObject(i);
                String key = jo.getString("varname");
                String val = jo.getString("translation");
                trans.getMap().put(key, val);
            }
            return trans;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * A non-2xx HTTP status throws DataFormatException before any field is read. Otherwise any one
     * of three markers counts as success: a top-level status of "success" in any case, a top-level
     * success of true, or a payload.status of "success". For example,
     * {"status":"error","payload":{"status":"SUCCESS"}} passes, while {"code":200} alone fails.
     */
    private boolean requestSucceded(Response response, JSONObject o) throws DataFormatException {
        if (!response.isSuccessful()) {
            throw new DataFormatException("No status field");
        }

        Boolean success = o.optBoolean("success", false);
        String status = o.optString("status", "error");
        JSONObject payload =  o.optJSONObject("payload");
        Boolean success2 = false;
        if(payload!=null){
            success2 = o.optJSONObject("payload").optString("status", "error").equalsIgnoreCase("success");
        }
        return status.equalsIgnoreCase("success")
                || success
                || success2;

    }

    /**
     * Never returns normally. It picks the error text from "message", then "description", then
     * error.message, where error id 103 stands for "invalid session". "invalid session" in any
     * case throws SessionException and other text throws DataFormatException; an error object with
     * no message gives DataFormatException(""). When none of the three keys exists it throws
     * SessionException, so an unexplained failure reaches the caller as InvalidSession.
     */
    private DataError readDataObjectError(JSONObject o) throws DataFormatException, SessionException {
        String message;

        try {
            message = o.getString("message");
        } catch (JSONException e1) {
            try {
                message = o.getString("description");
            } catch (JSONException e2) {
                try {

                    JSONObject error = o.getJSONObject("error");
                    if (error.optInt("id", 0) == 103) {
                        message = "invalid session";
                    } else {
                        message = error.optString("message", "");
                    }
                } catch (JSONException e) {
                    e2.printStackTrace();
                    throw new SessionException("");
                }
            }
        }

        if (message.equalsIgnoreCase("invalid session"))
            throw new SessionException("");
        throw new DataFormatException(message);
    }

    /**
     * Turns a missing or non-object "payload" into DataFormatException with org.json's message.
     */
    private JSONObject getPayload(JSONObject o) throws DataFormatException {
        try {
            return o.getJSONObject("payload");
        } catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * Needs payload.general, payload.skills with all six skill objects, and payload.timespent with
     * month and week arrays; any missing one aborts the parse. The two averages default to 0,
     * hrsCompleted is read from payload itself rather than from timespent, and the month and week
     * arrays are handed to ProgressUser unparsed.
     */
    private DataObject readProgress(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject payload = getPayload(o);
            ProgressUserSkill general = new ProgressUserSkill(payload.getJSONObject("general"));
            JSONObject skills = payload.getJSONObject("skills");
            ProgressUserSkill vocabulary = new ProgressUserSkill(skills.getJSONObject("vocabulary"));
            ProgressUserSkill grammar = new ProgressUserSkill(skills.getJSONObject("grammar"));
            ProgressUserSkill listening = new ProgressUserSkill(skills.getJSONObject("listeningSkills"));
            ProgressUserSkill reading = new ProgressUserSkill(skills.getJSONObject("readingSkills"));
            ProgressUserSkill speaking = new ProgressUserSkill(skills.getJSONObject("speakingSkills"));
            ProgressUserSkill writing = new ProgressUserSkill(skills.getJSONObject("writingSkills"));

            JSONObject timespent = payload.getJSONObject("timespent");
            Double averagemonth = timespent.optDouble("averagemonth", 0);
            Double averageweek = timespent.optDouble("averageweek", 0);
            Double hrsCompleted = payload.optDouble("hrsCompleted", 0);

            JSONArray month = timespent.getJSONArray("month");
            JSONArray week = timespent.getJSONArray("week");

            return new ProgressUser(
                    general,
                    vocabulary, grammar,
                    listening, reading, speaking, writing,
                    averagemonth, averageweek,
                    hrsCompleted,
                    month, week
            );
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    private DataObject readGraph(ICacheContext context, JSONObject o) throws DataFormatException {
        try {

            JSONObject periods = o.getJSONObject("periods");
            JSONArray months = periods.getJSONArray("months");
            JSONArray weeks = periods.getJSONArray("weeks");
            JSONArray legendMonths = periods.getJSONArray("legend_months");
            JSONArray legendWeeks = periods.getJSONArray("legend_weeks");

            return new ProgressGraph(months, weeks, legendMonths, legendWeeks);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * "topiclist" is required, and each entry goes through readBsfaeiTopic, which requires all of
     * its fields; "introduction" defaults to an empty string.
     */
    private DataObject readBsfaei(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONArray topicsList = o.getJSONArray("topiclist");
            String message = o.optString("introduction", "");
            Glist<BsfaeiTopic> topics = new Glist<>();

            for (int i = 0; i < topicsList.length(); i++) {
                topics.getList().add((BsfaeiTopic) readBsfaeiTopic(topicsList.getJSONObject(i)));
            }
            return new BsfaeiFeed(message, topics);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Parses a pronunciation score. score, original and split are required, validated counts as
     * true only when it equals 1, and fromGoogle defaults to "-". The method is also used for the
     * correction object nested in an expression, so that object needs the same required fields.
     */
    private DataObject readPrononciationResult(ICacheContext context, JSONObject o) throws DataFormatException {
        try {

            double score = o.getDouble("score");
            int validated = o.optInt("validated", 0);
            String original = o.getString("original");
            String fromGoogle = o.optString("fromGoogle", "-");
            JSONArray split = o.getJSONArray("split");

            PrononciationResult result;
            Glist<PrononciationSplit> list = new Glist<>();

            for (int i = 0; i < split.length(); i++) {
                list.getList().add((PrononciationSplit) readPrononciationSplit(split.getJSONObject(i)));
            }
            result = new PrononciationResult(score, validated == 1, original, list, fromGoogle);

            return result;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Each split entry pairs a word with its idx position; both are required.
     */
    private DataObject readPrononciationSplit(JSONObject o) throws DataFormatException {
        try {
            int n = o.getInt("idx");
            String word = o.getString("word");

            PrononciationSplit split = new PrononciationSplit(n, word);

            return split;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The topics sit at payload.data.topics, two levels deeper than in the bsfaei feed; the
     * introduction is read from the same data object.
     */
    private DataObject readPrononciationFeed(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject payload = o.getJSONObject("payload");
            JSONObject data = payload.getJSONObject("data");
            JSONArray topicsList = data.getJSONArray("topics");
            String message = data.optString("introduction", "");
            Glist<PrononciationTopic> topics = new Glist<>();

            for (int i = 0; i < topicsList.length(); i++) {
                topics.getList().add((PrononciationTopic) readPrononciationTopic(context, topicsList.getJSONObject(i)));
            }
            return new PrononciationFeed(message, topics);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * groups and expressions are both optional and become empty lists when absent. other_title
     * stays null when missing, while topicid, title and img are required.
     */
    private DataObject readPrononciationTopic(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int topicId = o.getInt("topicid");
            String title = o.getString("title");
            String title_other = o.optString("other_title",null);
            String img = o.getString("img");

            JSONArray groups = o.optJSONArray("groups");
            JSONArray expressions = o.optJSONArray("expressions");

            Glist<PrononciationExpression> expressionsList = new Glist<>();
            if (expressions != null){
                for (int i = 0; i < expressions.length(); i++) {
                    expressionsList.getList().add((PrononciationExpression) readPrononciationExpressions(context, expressions.getJSONObject(i)));
                }
            }

            Glist<PrononciationGroup> groupsList = new Glist<>();
            if (groups != null){
                for (int i = 0; i < groups.length(); i++) {
                    groupsList.getList().add((PrononciationGroup) readPrononciationGroup(context, groups.getJSONObject(i)));
                }
            }

            PrononciationTopic topic = new PrononciationTopic(topicId, title, title_other, img, expressionsList, groupsList);
            return topic;

        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The group id is read from "groupeid" with that spelling. A group without expressions gets an
     * empty list, and its title defaults to empty.
     */
    private DataObject readPrononciationGroup(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int groupId = o.getInt("groupeid");
            String title = o.optString("title", "");

            Glist<PrononciationExpression> expressionsList = new Glist<>();
            JSONArray expressions = o.optJSONArray("expressions");

            if (expressions != null){
                for (int i = 0; i < expressions.length(); i++) {
                    expressionsList.getList().add((PrononciationExpression) readPrononciationExpressions(context, expressions.getJSONObject(i)));
                }
            }

            PrononciationGroup group= new PrononciationGroup(groupId, title, expressionsList);
            return group;

        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * sentence_id, txt and sound are required, and translation uses org.json's empty-string
     * default. A correction, when present, is parsed as a full PrononciationResult; otherwise
     * result_correction stays null.
     */
    private DataObject readPrononciationExpressions(ICacheContext context, JSONObject o) throws DataFormatException {
        try {

            int sentenceID = o.getInt("sentence_id");
            String txt = o.getString("txt");
            String sound = o.getString("sound");
            String translation = o.optString("translation");
            JSONObject correction = o.optJSONObject("correction");

            PrononciationResult result_correction = null;
            if (correction!=null){
                result_correction = (PrononciationResult) readPrononciationResult(context, correction);
            }

            PrononciationExpression expression = new PrononciationExpression(sentenceID, txt, sound,result_correction, translation);

            return expression;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field of a topic is required; a single missing key fails the whole bsfaei list.
     */
    private DataObject readBsfaeiTopic(JSONObject o) throws DataFormatException {
        try {
            int topicId = o.getInt("topicid");
            String topicName = o.getString("title");
            String abonnementName = o.getString("name");
            String subtitle = o.getString("subtitle");
            String icon = o.getString("topicicon");
            int nbFiles = o.getInt("nb");
            BsfaeiTopic bsfaeiTopic = new BsfaeiTopic(topicId, topicName, abonnementName, subtitle, icon, nbFiles);
            return bsfaeiTopic;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Both arrays are required by getJSONArray. News entries go through readNewsItem and
     * vocabulary through readVocabulary, and all three parts are bundled into a ProfessionalItem
     * tied to the cache context.
     */
    private DataObject readBsfaeiTopics(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONArray newsfeed = o.getJSONArray("newsfeed");
            JSONArray vocabulary = o.getJSONArray("vocabulary");
            String topicIntroduction = o.optString("topicintroduction", "");

            NewsFeed items = new NewsFeed(context);
            if (newsfeed != null) {
                for (int i = 0; i < newsfeed.length(); i++) {
                    items.getItems().add((NewsItem) readNewsItem(context, newsfeed.getJSONObject(i)));
                }
            }

            List<Vocabulary> vocabularyList = new ArrayList<>();
            if (vocabulary != null) {
                for (int i = 0; i < vocabulary.length(); i++) {
                    vocabularyList.add((Vocabulary) readVocabulary(vocabulary.getJSONObject(i)));
                }
            }

            ProfessionalItem results = new ProfessionalItem(context);
            results.setTopicintroduction(topicIntroduction);
            results.setNewsfeed(items);
            results.setVocabularyfeed(vocabularyList);

            return results;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Turns a graded quiz answer into per-step totals. typesource, sourceid, totaltocomplete,
     * score and iscomplete are required, pageid defaults to 0 and "data" may be absent. Each data
     * item names a step, and each of its result entries adds one score to that step's ResultScore.
     * The detail fields correctId, correctAnswer, isCorrect and isEmpty are overwritten by each
     * entry across all steps, so the QuizzResult carries the values of the last entry processed.
     */
    private DataObject readQuizzResult(ICacheContext context, JSONObject o) throws DataFormatException {
        String typeSource;
        int sourceID;
        int pageID;
        double totalToComplete;
        String score;
        boolean isComplete;

        try {
            JSONObject payload = o.getJSONObject("payload");

            typeSource = payload.getString("typesource");
            sourceID = payload.getInt("sourceid");
            pageID = payload.optInt("pageid", 0);
            totalToComplete = payload.getDouble("totaltocomplete");
            score = payload.getString("score");
            isComplete = payload.getBoolean("iscomplete");

            int correctId = 0;
            String correctAnswer = "";
            boolean isCorrect = false;
            boolean isEmpty = false;

            HashMap<String, ResultScore> data = new HashMap<>();
            JSONArray dataArray = payload.optJSONArray("data");

            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String step = item.getString("step");

                    // Matching questions are counted in the same bucket as comprehension, just as
                    // readQuizzQuestion files them under comprehension.
                    if (step.equalsIgnoreCase("matching"))
                        step = "comprehension";

                    // The bucket is created at zero the first time a step appears, so two data
                    // items with the same step add into one ResultScore.
                    if (!data.containsKey(step))
                        data.put(step, new ResultScore(new Double(0), 0));
                    ResultScore result = data.get(step);

                    JSONArray resultArray = item.getJSONArray("result");
                    for (int x = 0; x < resultArray.length(); x++) {
                        JSONObject resultItem = resultArray.getJSONObject(x);
                        String variant = resultItem.optString("variant");
                        String userAnswer = "";

                        // Fill-in answers: for a wrong answer the expected text comes from the
                        // correctanswer array, and isEmpty records whether the user left the field
                        // blank.
                        if (variant.equals("fill")) {
                            userAnswer = resultItem.optString("useranswer");
                            if (resultItem.optInt("iscorrect") == 0) {
                                JSONArray correctAnswers =  resultItem.optJSONArray("correctanswer");
                                if (correctAnswers != null && correctAnswers.length() > 0) {
                                    for (int c = 0; c < correctAnswers.length(); c++) {
                                        // Each pass overwrites correctAnswer, so with
                                        // ["colour","color"] it ends as "color"; isEmpty gets the
                                        // same value on every pass.
                                        correctAnswer =correctAnswers.optJSONObject(c).optString("value");
                                        isEmpty = userAnswer.equals("");
                                    }
                                }
                            }
                            else
                                isEmpty = true;
                        }
                        else {
                            // Choice-type variants: a wrong answer needs a correctanswer object,
                            // whose id and value are taken. A right answer takes the id from the
                            // useranswer object and leaves correctAnswer as an earlier entry set
                            // it.
                            if (resultItem.optInt("iscorrect") == 0) {
                                correctId = resultItem.optJSONObject("correctanswer").optInt("id");
                                correctAnswer = resultItem.optJSONObject("correctanswer").optString("value");
                                isCorrect = false;
                            }
                            else {
                                correctId = resultItem.optJSONObject("useranswer").optInt("id");
                                isCorrect = true;
                            }
                        }
                        // A server-given score is a percentage text; when there is none, the entry
                        // scores from iscorrect alone.
                        String strScore = resultItem.optString("score", null);
                        Double s = null;
                        if (strScore != null && !strScore.equalsIgnoreCase("")) {
                            try {
                                // String.format("%%", strScore) yields a single "%", and replace
                                // removes every one of them. So "75%%" (the doubled form of 75%)
                                // becomes "75", then 75.0, then 0.75; text that still fails to
                                // parse counts as 0.
                                s = Double.parseDouble(strScore.trim().replace(String.format("%%", strScore), ""));
                                s = s / 100;
                            }
                            catch (Exception e) {
                                s = new Double(0);
                            }
                        }
                        else {
                            // Only iscorrect 1 scores 1. 0 scores 0, and a missing field takes the
                            // default 3 and so also scores 0.
                            double n = resultItem.optInt("iscorrect", 3) == 1 ? 1 : 0;
                            s = new Double(n);
                        }
                        result.increaseScore(s);
                        result.increaseTotal();
                        data.put(step, result);
                    }
                }
            }
            return new QuizzResult(typeSource, sourceID, pageID, totalToComplete, score, data, isComplete, correctId, correctAnswer, isCorrect, isEmpty);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Reads payload.typesource, sourceid, title and questions.data as required fields; pageid
     * defaults to 0 and the written-expression block is optional. Each question goes through
     * readQuizzQuestion, and one malformed question fails the whole quiz.
     */
    private DataObject readQuizz(ICacheContext context, JSONObject o) throws DataFormatException {
        String typeSource;
        int sourceID;
        int pageId;
        String quizzTitle;
        QuizzWrittenExpression writtenExpression;
        Glist<QuizzQuestion> quizzQuestions;

        try {

            // Writes the whole response to the log at error level each time a quiz is fetched.
            Log.e("API Response: ", String.valueOf(o));

            JSONObject payload = o.getJSONObject("payload");

            typeSource = payload.getString("typesource");
            sourceID = payload.getInt("sourceid");
            pageId = payload.optInt("pageid", 0);
            quizzTitle = payload.getString("title");
            writtenExpression = readWrittenExpression(payload.optJSONObject("writtenExpression"));

            JSONObject questions = payload.getJSONObject("questions");
            quizzQuestions = new Glist<>();
            JSONArray data = questions.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                quizzQuestions.getList().add(readQuizzQuestion(data.getJSONObject(i)));
            }

            return new Quizz(typeSource, sourceID, pageId, quizzTitle, quizzQuestions, writtenExpression);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Returns null when the block is absent or its message cannot be read. Comments that fail to
     * parse are dropped one by one, so one broken comment does not lose the others.
     */
    private QuizzWrittenExpression readWrittenExpression(JSONObject o) {
        if (o != null) {
            QuizzMessage message = null;
            JSONObject messageObject = o.optJSONObject("message");
            if (messageObject != null)
                message = readQuizzMessage(messageObject);

            Glist<QuizzMessage> quizzComments = new Glist<>();
            JSONArray quizzCommentsArray = o.optJSONArray("comments");
            if (quizzCommentsArray != null) {
                for (int i = 0; i < quizzCommentsArray.length(); i++) {
                    try {
                        QuizzComment comment = readQuizzComment(quizzCommentsArray.getJSONObject(i));
                        if (comment != null)
                            quizzComments.getList().add(comment);
                    }
                    catch (Exception e) {}
                }
            }

            if (message != null)
                return new QuizzWrittenExpression(message, quizzComments);
        }
        return null;
    }

    /**
     * Any missing or mistyped field makes the whole message null instead of throwing, and
     * readWrittenExpression then returns no written expression.
     */
    private QuizzMessage readQuizzMessage(JSONObject o) {
        try {
            long messageId = o.getLong("messageid");
            long expertId = o.getLong("expertid");
            String avatar = o.getString("avatar");
            String expertName = o.getString("expertname");
            String expertCommunaute = o.getString("expertcommunaute");
            String message = o.getString("message");
            int likesCount = o.getInt("likescount");
            long commentsCount = o.getLong("commentscount");
            String date = o.getString("date");
            return new QuizzMessage(messageId, expertId, avatar, expertName, expertCommunaute, message, likesCount, commentsCount, date);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Like readQuizzMessage, this returns null on any missing field; the caller skips null
     * comments.
     */
    private QuizzComment readQuizzComment(JSONObject o) {
        try {
            long messageId = o.getLong("messageid");
            long abonneId = o.getLong("abonneid");
            String avatar = o.getString("avatar");
            String name = o.getString("name");
            String message = o.getString("message");
            int likesCount = o.getInt("likescount");
            String date = o.getString("date");
            return new QuizzComment(messageId, abonneId, avatar, name, message, likesCount, date);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * variant and id are required. step defaults to "comprehension" and image to null, and the
     * other texts default to empty.
     */
    private QuizzQuestion readQuizzQuestion(JSONObject o) throws DataFormatException {
        try {
            String variant = o.getString("variant");
            int id = o.getInt("id");

            String step = o.optString("step", "comprehension");
            String question = o.optString("question", "");
            String introduction = o.optString("introduction", "");
            String clue = o.optString("clue", "");
            String soundFile = o.optString("soundfile", "");
            String image = o.optString("image", null);

            // A non-empty introduction replaces the question text, so
            // {"question":"Q","introduction":"Read this"} shows "Read this".
            if (!introduction.equalsIgnoreCase(""))
                question = introduction;

            Glist<QuizzAnswer> answers = new Glist<>();
            Glist<QuizzAnswer> leftQuestions = new Glist<>();
            Glist<QuizzAnswer> rightQuestions = new Glist<>();
            Glist<QuizzAnswer> options = new Glist<>();

            // Matching and listening questions carry answerOptions as a plain array plus optional
            // leftpan, rightpan and options arrays, each of which stays an empty list when absent.
            if (variant.equalsIgnoreCase("matching") || variant.equalsIgnoreCase("listening")) {
                JSONArray answersArray = o.optJSONArray("answerOptions");

                if (answersArray != null) {
                    for (int i = 0; i < answersArray.length(); i++ )
                        answers.getList().add(readQuizzAnswer(answersArray.getJSONObject(i)));
                }
                // These variants are always counted as comprehension, whatever step the server
                // sent.
                step = "comprehension";

                JSONArray leftArray = o.optJSONArray("leftpan");
                if (leftArray != null) {
                    for (int i = 0; i < leftArray.length(); i++ )
                        leftQuestions.getList().add(readQuizzAnswer(leftArray.getJSONObject(i)));
                }

                JSONArray rightArray = o.optJSONArray("rightpan");
                if (rightArray != null) {
                    for (int i = 0; i < rightArray.length(); i++ )
                        rightQuestions.getList().add(readQuizzAnswer(rightArray.getJSONObject(i)));
                }

                JSONArray optionsArray = o.optJSONArray("options");
                if (optionsArray != null) {
                    for (int i = 0; i < optionsArray.length(); i++ )
                        options.getList().add(readQuizzAnswer(optionsArray.getJSONObject(i)));
                }
            }
            else {
                // The other variants carry answerOptions as an object whose "answer" array is
                // required and whose "options" array is optional.
                JSONObject answerObject = o.getJSONObject("answerOptions");

                JSONArray answersArray = answerObject.getJSONArray("answer");
                for (int i = 0; i < answersArray.length(); i++ )
                    answers.getList().add(readQuizzAnswer(answersArray.getJSONObject(i)));

                JSONArray optionsArray = answerObject.optJSONArray("options");
                if (optionsArray != null) {
                    for (int i = 0; i < optionsArray.length(); i++)
                        options.getList().add(readQuizzAnswer(optionsArray.getJSONObject(i)));
                }
            }

            QuizzQuestion quizzQuestion = new QuizzQuestion(variant, id, step, question, clue, answers, options, soundFile, image, leftQuestions, rightQuestions);
            return quizzQuestion;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Never throws despite its signature: each field has a default, with id -1, empty strings and
     * iscorrect false.
     */
    private QuizzAnswer readQuizzAnswer(JSONObject o) throws DataFormatException {
        int id = o.optInt("id", -1);
        String value = o.optString("value", "");
        String text = o.optString("text", "");
        boolean isCorrect = o.optBoolean("iscorrect", false);
        String backgroundURL = o.optString("backgroundurl", "");
        QuizzAnswer quizzAnswer = new QuizzAnswer(id, value, text, isCorrect, backgroundURL);

        return quizzAnswer;
    }

    /**
     * All four fields are required, and any exception, not only a JSONException, is reported as
     * DataFormatException.
     */
    private DataObject readVocabulary(JSONObject o) throws DataFormatException {
        try {
            Vocabulary items = new Vocabulary();

            items.setVocabularyid(o.getLong("vocabularyid"));
            items.setVocabularyicon(o.getString("vocabularyicon"));
            items.setVocabularytitle(o.getString("vocabularytitle"));
            items.setVocabularyurl(o.getString("vocabularyurl"));

            return items;
        }
        catch (Exception e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Builds a fully described news item. Most display fields and the "sub" page array are
     * required, while translated, category and validate are optional.
     */
    private DataObject readNewsItem(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            NewsItem item = new NewsItem(context);
            item.setId(o.getLong("newsfeedid"));
            item.setNewsContent(o.getBoolean("newscontent"));

            String contentType = o.getString("contenttype");
            // Only the exact text "video" gives a video item; any other content type is treated as
            // audio.
            item.setType(contentType.equals("video") ? NewsItem.Type.Video : NewsItem.Type.Audio);
            item.setTranslated(o.optString("translated"));
            item.setCategory(o.optString("category"));
            item.setSubject(o.getString("subject"));
            item.setThumbnailLink(o.getString("thumbnail"));
            item.setDifficultyPictureLink(o.getString("difficultypicture"));
            item.setTimeToSpendPictureLink(o.getString("timetospendpicture"));
            item.setBritishInfoOnly(o.getBoolean("showflagpicture"));
            item.setCommentCount(o.getInt("commentscount"));
            item.setLikeCount(o.getInt("likescount"));
            item.setValidate(o.optBoolean("validate", false));

            JSONArray sub = o.getJSONArray("sub");
            Glist<NewsPage> pages = new Glist<>();
            if (sub != null) {
                for (int i = 0; i < sub.length(); i++) {
                    pages.getList().add((NewsPage) readNewsPage(context, sub.getJSONObject(i)));
                }
            }
            item.setSub(pages);

            return item;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field is optional and validate defaults to false, so a sub-page never fails the parse.
     */
    private DataObject readNewsPage(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            String spage = o.optString("spage", "");
            String page = o.optString("page", "");
            String title = o.optString("title", "");
            Boolean validate = o.optBoolean("validate", false);

            return new NewsPage(spage, page, title, validate);
        }
        catch (Exception e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * A pre-booking answer carries only the reserved course id, which the later booking step uses.
     */
    private DataObject readPreBook(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int idCourse = o.getInt("idcours");
            return new Cours(idCourse);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    private DataObject readCountries(ICacheContext context, JSONObject o) throws DataFormatException {
        User.getInstance().setCountriesFromJson(o);
        return readResult(context, o);
    }

    /**
     * Stores the whole answer on User first, then returns it as ResultData. Both FETCH_PROFILE and
     * UPDATE_PROFILE therefore refresh the stored profile before the caller is told.
     */
    private DataObject readProfile(ICacheContext context, JSONObject o) throws DataFormatException {
        User.getInstance().setUserProfile(o);
        return readResult(context, o);
    }

    /**
     * Time zones are stored on User; the caller gets only the generic result.
     */
    private DataObject readFuseaux(ICacheContext context, JSONObject o) throws DataFormatException {
        User.getInstance().setFuseauxHoraires(o);
        return readResult(context, o);
    }

    /**
     * isTrue arrives as an integer, and only 1 means the answer is correct.
     */
    private DataObject readTaAnswer(JSONObject o) throws DataFormatException {
        try {
            long id = o.getLong("id");
            String question = o.optString("question", "");
            String reponse = o.optString("reponse", "");
            boolean isTrue = o.optInt("isTrue", 0) == 1;

            TaAnswer answer = new TaAnswer(id, question, reponse, isTrue);
            return answer;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * firstname, type, duree and list are required inside "data"; each list entry becomes an
     * AttendanceSign.
     */
    private DataObject readAttendancesHistory(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");

            String firstname = data.getString("firstname");
            String type = data.getString("type");
            String duration = data.getString("duree");
            JSONArray list = data.getJSONArray("list");
            AttendanceHistory attendances = null;
            Glist<AttendanceSign> glist = new Glist<>();

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                glist.getList().add((AttendanceSign) readAttendanceSign(item));
            }
            attendances = new AttendanceHistory(firstname, type, duration, glist);

            return attendances;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field except signatureId is required; signatureId defaults to -1.
     */
    private DataObject readAttendanceSign(JSONObject o) throws DataFormatException {
        try {
            String type = o.getString("type");
            String date = o.getString("date");
            String duration = o.getString("duree");
            String image = o.getString("image");
            int statusSign = o.getInt("statusSign");
            int signatureId = o.optInt("signatureId", -1);

            AttendanceSign sign = new AttendanceSign(type, date, duration, image, statusSign, signatureId);
            return sign;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field of the SA sheet is optional with an empty or -1 default, so only a missing
     * "data" object fails.
     */
    private DataObject readAttendancesSA(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");

            String paragraphe1 = data.optString("paragraphe1", "");
            String dte = data.optString("dte", "");
            String title = data.optString("title", "");
            String paragraphe2 = data.optString("paragraphe2", "");
            String from = data.optString("from", "");
            String to = data.optString("to", "");
            String imageresp = data.optString("imageresp", "");
            String myImage = data.optString("myImage", "");
            String signatureID = data.optString("signatureID", "");
            boolean isSignitureOK = data.optBoolean("isSignatureOK", false);
            int LastOffreTELTarifID = data.optInt("LastOffreTELTarifID", -1);
            int LastOffreTarifID = data.optInt("LastOffreTarifID", -1);

            return new AttendanceSA(paragraphe1, dte, title, paragraphe2, from, to, imageresp, myImage, signatureID, isSignitureOK, LastOffreTELTarifID, LastOffreTarifID);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The "previous" sessions are optional. The current session is built from top-level fields of
     * "data" with valid set to -1, which marks it apart from past sessions whose valide the server
     * sends.
     */
    private DataObject readAttendances(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");

            JSONArray previous = data.optJSONArray("previous");
            Glist<AttendanceSession> sessions = new Glist<>();
            if (previous != null) {
                for (int i = 0; i < previous.length(); i++) {
                    JSONObject item = previous.getJSONObject(i);
                    sessions.getList().add((AttendanceSession) readAttendanceSession(item));
                }
            }
            int sessionIDAS = data.optInt("sessionIDAS", -1);
            String sessionTypeText = data.optString("sessionTypeText");
            String theSTRDate = data.optString("theSTRDate");
            String firstname = data.optString("firstname");
            String theSTRDuree = data.optString("theSTRDuree");
            int sessionType = data.optInt("sessionType", -1);
            // The default " 0" keeps its leading space, so callers see the same text shape as when
            // the server sends a count.
            String cptToSign = data.optString("cptToSign", " 0");

            Attendance attendance = new Attendance(sessions, new AttendanceSession(sessionIDAS, -1, sessionTypeText, theSTRDate), firstname, theSTRDuree, sessionType, cptToSign);
            return attendance;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * All four fields are required for each previous session.
     */
    private DataObject readAttendanceSession(JSONObject o) throws DataFormatException {
        try {

            int valid = o.getInt("valide");
            int sessionIDAS = o.getInt("sessionIDAS");
            String sessionTypeText = o.getString("sessionTypeText");
            String theSTRDate = o.getString("theSTRDate");

            AttendanceSession session = new AttendanceSession(sessionIDAS, valid, sessionTypeText, theSTRDate);
            return session;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * answers, id, exoType and question are required. reponseCorrect defaults to -1 and nbTrue to
     * 0, and answers are parsed before the other fields.
     */
    private DataObject readTaQuestion(JSONObject o) throws DataFormatException {
        try {
            JSONArray answers = o.getJSONArray("answers");
            Glist<TaAnswer> answersList = new Glist<>();
            for (int i = 0; i < answers.length(); i++) {
                JSONObject item = answers.getJSONObject(i);
                answersList.getList().add((TaAnswer) readTaAnswer(item));
            }
            long id = o.getLong("id");
            int exoType = o.getInt("exoType");
            String question = o.getString("question");
            String warning = o.optString("warning", "");
            long reponseCorrect = o.optLong("reponseCorrect", -1);
            int nbTrue = o.optInt("nbTrue", 0);
            String sound = o.optString("sound", "");
            String find = o.optString("find", "");

            TaQuestion taQuestion = new TaQuestion(id, exoType, question, warning, answersList, reponseCorrect, nbTrue, sound, find);
            return taQuestion;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Three outcomes: a "questions" array yields the next section to ask; no questions but a
     * non-empty "parties" array yields an end marker, a section titled "fin" with ids "-1" and no
     * questions; anything else throws DataFormatException("error").
     */
    private DataObject readAdaptatif(ICacheContext context, JSONObject o) throws DataFormatException {
        try {

            JSONArray questions = o.optJSONArray("questions");
            if (questions != null) {
                Glist<TaQuestion> questionsList = new Glist<>();
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject item = questions.getJSONObject(i);
                    questionsList.getList().add((TaQuestion) readTaQuestion(item));
                }
                String section = o.optString("section", "");
                String partieID = o.optString("partieID", "");
                String sectionID = o.optString("sectionID", "");
                int cpt = o.optInt("cpt", 0);
                int nbQuestionPerSection = o.optInt("nbQuestionPerSection", 0);

                return new TaSection(section, partieID, sectionID, questionsList, cpt, nbQuestionPerSection);
            }
            else {
                JSONArray parties = o.optJSONArray("parties");
                if (parties != null && parties.length() > 0)
                    return new TaSection("fin", "-1", "-1", null, 0,0);
            }

            throw new DataFormatException("error");
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * competences and equivalence are both required arrays inside "data", while each item field
     * has a default. TaCompetence receives percent before value.
     */
    private DataObject readAdaptatifResults(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");

            JSONArray competences = data.getJSONArray("competences");
            JSONArray equivalence = data.getJSONArray("equivalence");

            Glist<TaEquivalence> equivalenceList = new Glist<>();
            Glist<TaCompetence> competenceList = new Glist<>();

            // divided defaults to 5 when the server omits it.
            int divided = data.optInt("divided", 5);

            for (int i = 0; i < competences.length(); i++) {
                JSONObject competence = competences.getJSONObject(i);

                String title = competence.optString("title", "");
                double value = competence.optDouble("value", 0);
                double percent = competence.optDouble("percent", 0);
                String color = competence.optString("color", "#000000");

                competenceList.getList().add(new TaCompetence(title, percent, value, color));
            }

            for (int i = 0; i < equivalence.length(); i++) {
                JSONObject equivalenceObject = equivalence.getJSONObject(i);

                int id = equivalenceObject.optInt("id", 1);
                String src = equivalenceObject.optString("src", "");
                String title = equivalenceObject.optString("title", "");
                String value = equivalenceObject.optString("value", "");

                equivalenceList.getList().add(new TaEquivalence(id, src, title, value));
            }

            return new TaResults(equivalenceList, competenceList, divided);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * org.json reads "data.cols" and "data.vals" as literal key names containing a dot, not as a
     * path into a "data" object. Each row of vals becomes its own list of strings, with empty
     * strings for missing cells.
     */
    private DataObject readAdaptatifEquivalence(ICacheContext context, JSONObject o) throws DataFormatException {
        try {

            JSONArray cols = o.getJSONArray("data.cols");
            JSONArray vals = o.getJSONArray("data.vals");

            Glist<String> colsList = new Glist<>();
            Glist<Glist<String>> valsList = new Glist<>();

            for (int i = 0; i < cols.length(); i++)
                colsList.getList().add(cols.optString(i, ""));

            for (int i = 0; i < vals.length(); i++) {
                Glist<String> item = new Glist<>();
                JSONArray valsItems = vals.getJSONArray(i);
                for (int x = 0; x < valsItems.length(); x++)
                    item.getList().add(valsItems.optString(x, ""));

                valsList.getList().add(item);
            }

            return new TaEquivalences(colsList, valsList);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Each news entry is added to the feed before its fields are set; a missing required field
     * still fails the whole feed.
     */
    private DataObject readNews(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            NewsFeed items = new NewsFeed(context);
            JSONArray list = o.getJSONArray("newsfeed");

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                NewsItem newsItem = new NewsItem(context);
                items.getItems().add(newsItem);

                String contentType = item.getString("contenttype");
                newsItem.setId(item.getLong("newsfeedid"));
                newsItem.setCategory(item.optString("category", ""));
                newsItem.setSubject(item.getString("subject"));
                newsItem.setThumbnailLink(item.getString("thumbnail"));
                newsItem.setLikeCount(item.getInt("likescount"));
                newsItem.setType(contentType.equals("video") ? NewsItem.Type.Video : NewsItem.Type.Audio);

                // Beginner ("debutant") entries become Mvd items and skip the difficulty, time,
                // flag and comment-count fields, which the other entries require.
                if(contentType.equalsIgnoreCase("debutant")){
                    newsItem.setType(NewsItem.Type.Mvd);
                }else{
                    newsItem.setDifficultyPictureLink(item.getString("difficultypicture"));
                    newsItem.setTimeToSpendPictureLink(item.getString("timetospendpicture"));
                    newsItem.setBritishInfoOnly(item.getBoolean("showflagpicture"));

                    newsItem.setCommentCount(item.getInt("commentscount"));
                }
            }
            return items;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * typeid is required, while medianame may be missing and then stays null; no label is set.
     */
    private DataObject readTypeMedia(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<SelectableItem> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("mediatypelist");
            if (array != null) {
                if (array.length() > 0) {
                    SelectableItem item;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jMediaType = array.getJSONObject(i);

                        String id = jMediaType.getString("typeid");
                        String value = jMediaType.optString("medianame", null);

                        item = new SelectableItem(id, null, value,false);
                        glist.getList().add(item);
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * A missing or empty "datas" array gives an empty list instead of failing.
     */
    private DataObject readSlots(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<Slot> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("datas");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jTimes = array.getJSONObject(i);
                        glist.getList().add(readSlot(jTimes));
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * A null object throws DataFormatException("error"), which makes a slot mandatory wherever a
     * caller passes optJSONObject. The other fields default: id 0, availability 0, empty texts.
     */
    private Slot readSlot(JSONObject o) throws DataFormatException {
        if (o == null)
            throw new DataFormatException("error");

        String label = o.optString("label", "");
        int index = o.optInt("id", 0);
        int availability = o.optInt("availability", 0);
        String from = o.optString("from", "");
        String to = o.optString("to", "");

        Slot slot = new Slot(index, label, availability);
        // Times are applied only when both ends are present, so a slot with only "from" keeps no
        // time range.
        if (!from.isEmpty() && !to.isEmpty())
            slot.set(from, to);

        return slot;
    }

    /**
     * Each theme needs a "categories" array, although the theme list itself and each category
     * field are optional.
     */
    private DataObject readThemes(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<CoursTheme> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("datas");

            Glist<CoursCategory> glistCat = new Glist<>(context);
            if (array != null) {
                if (array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jTheme = array.getJSONObject(i);

                        String color = jTheme.optString("color", "");
                        String title = jTheme.optString("title", "");

                        JSONArray arrayCat = jTheme.getJSONArray("categories");
                        // A fresh list is made for each theme so that categories never leak from
                        // one theme into the next.
                        glistCat = new Glist<>(context);
                        if (arrayCat != null) {
                            if (arrayCat.length() > 0) {

                                glistCat = new Glist<>(context);

                                for (int ic = 0; ic < arrayCat.length(); ic++) {

                                    JSONObject jCat = arrayCat.getJSONObject(ic);

                                    long activitySheetId = jCat.optLong("activity_sheet_id", -1);
                                    String ccolor = jCat.optString("color", "");
                                    String ctitle = jCat.optString("title", "");
                                    String cdescription = jCat.optString("description", "");
                                    String cimage = jCat.optString("image", "");
                                    int cnb = jCat.optInt("nb", 0);

                                    glistCat.getList().add(new CoursCategory(activitySheetId, ccolor, ctitle, cdescription, cimage, cnb));
                                }
                            }
                        }

                        glist.getList().add(new CoursTheme(color, title, glistCat));
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field of an activity sheet has a default, so only a "datas" value that is not an array
     * can fail.
     */
    private DataObject readActivitySheets(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<ActivitySheet> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("datas");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jCategory = array.getJSONObject(i);

                        long subjectId = jCategory.optLong("subjectid", -1);
                        String title = jCategory.optString("title", "");
                        String objective = jCategory.optString("objective", "");
                        String image = jCategory.optString("image", "");
                        String time = jCategory.optString("time", "");

                        glist.getList().add(new ActivitySheet(subjectId, title, objective, image, time));
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The teacher's detail model receives the whole "data" object to read itself.
     */
    private DataObject readTeacherProfile(ICacheContext mContext, JSONObject o) throws DataFormatException {
        try {
            return new TeacherDetail(o.getJSONObject("data"));
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field is optional. typeMedia defaults to 3, link to null, and the "parent_id" value is
     * passed on as the material's type.
     */
    private DataObject readLessonMaterial(ICacheContext context, JSONObject o) throws DataFormatException {
        String description = o.optString("description", "");
        String title = o.optString("title", "");
        String icon = o.optString("icon", "");
        String link = o.optString("link", null);
        long id = o.optInt("id", 0);
        int typeId = o.optInt("type_id", 0);
        int typeMedia = o.optInt("typeMedia", 3);
        String type = o.optString("parent_id", null);

        return new LessonMaterials(id, description, title, icon, link, typeId, typeMedia, type);
    }

    /**
     * label, description, id and icon are required, while the country code and extension default
     * to empty.
     */
    private DataObject readLessonContact(ICacheContext mContext, JSONObject o) throws DataFormatException {
        try {
            String label = o.getString("label");
            String description = o.getString("description");
            long id = o.getInt("id");
            String icon = o.getString("icon");
            String countryCode = o.optString("country_code", "");
            String countryExt = o.optString("country_ext", "");
            return new LessonContact(label, description, id, icon, countryCode, countryExt);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The teacher, idCours and the lesson slot are required. The today, evaluation, homework and
     * program lists are null, not empty, when the server omits them, so users of a Report must
     * check for null.
     */
    private DataObject readReport(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");
            long idCours = data.getLong("idCours");
            JSONObject lesson = data.getJSONObject("lesson");

            Teacher teacher = (Teacher) readReportTeacher(lesson.getJSONObject("teacher"));

            String background = lesson.optString("background", null);

            JSONArray list = lesson.optJSONArray("today");
            String homeworkText = lesson.optString("homework_text", null);

            String date = lesson.optString("date");
            Slot theSlot = readSlot(lesson.getJSONObject("slot"));
            Glist<ReportTodayItem> today;
            if (list != null) {
                today = new Glist<>();
                for (int i = 0; i < list.length(); i++) {
                    today.getList().add((ReportTodayItem) readReportToday(context, list.getJSONObject(i)));
                }
            }
            else
                today = null;

            JSONArray evaluations = lesson.optJSONArray("evaluation");
            Glist<ReportEvaluationItem> evaluationList;
            if (evaluations != null) {
                evaluationList = new Glist<>();
                for (int i = 0; i < evaluations.length(); i++) {
                    evaluationList.getList().add((ReportEvaluationItem) readReportEvaluation(evaluations.getJSONObject(i)));
                }
            }
            else
                evaluationList = null;

            JSONArray homeworks = lesson.optJSONArray("homework");
            Glist<LessonMaterials> homeworkList;
            if (homeworks != null) {
                homeworkList = new Glist<>();
                for (int i = 0; i < homeworks.length(); i++) {
                    homeworkList.getList().add((LessonMaterials) readLessonMaterial(context, homeworks.getJSONObject(i)));
                }
            }
            else
                homeworkList = null;

            JSONArray programs = lesson.optJSONArray("program");
            Glist<ReportProgramItem> programList;
            if (programs != null) {
                programList = new Glist<>();
                for (int i = 0; i < programs.length(); i++) {
                    programList.getList().add((ReportProgramItem) readReportProgram(programs.getJSONObject(i)));
                }
            }
            else
                programList = null;

            Report report = new Report(idCours, teacher, today, evaluationList, homeworkList, programList, background,date,theSlot,homeworkText);

            return report;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * state, step and title are required. The linked course is optional, but once it is present
     * its date and slot are required.
     */
    private DataObject readReportProgram(JSONObject o) throws DataFormatException {
        try {
            int state = o.getInt("state");
            int step = o.getInt("step");
            String title = o.getString("title");
            boolean report = o.optBoolean("report", false);
            JSONObject coursJSON = o.optJSONObject("cours");
            LessonItem item = null;
            if (coursJSON != null) {
                long idcours = coursJSON.optLong("idcours", -1);
                String date = coursJSON.getString("date");
                Slot slot = readSlot(coursJSON.getJSONObject("slot"));
                item = new LessonItem(idcours, date, slot);
            }
            ReportProgramItem program = new ReportProgramItem(state, step, report, title, item);
            return program;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * title and the score's note and on are required. "paragraphs" gives null when absent, and
     * "text" becomes the details.
     */
    private DataObject readReportEvaluation(JSONObject o) throws DataFormatException {
        try {
            String title = o.getString("title");
            String details = o.optString("text", null);
            JSONObject scoreJSON = o.getJSONObject("score");
            double note = scoreJSON.getDouble("note");
            double on = scoreJSON.getDouble("on");
            JSONArray paragraphes = o.optJSONArray("paragraphs");
            Glist<EvaluationParagraph> list;

            if (paragraphes != null) {
                list = new Glist<>();
                for (int i = 0; i < paragraphes.length(); i++) {
                    list.getList().add((EvaluationParagraph) readEvaluationParagraph(paragraphes.getJSONObject(i)));
                }
            }
            else
                list = null;

            ReportEvaluationItem evaluation = new ReportEvaluationItem(title, new EvaluationScore(note, on), list, details);
            return evaluation;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    private DataObject readEvaluationParagraph(JSONObject o) throws DataFormatException {
        try {
            String title = o.getString("title");
            String value = o.getString("value");
            EvaluationParagraph paragraph = new EvaluationParagraph(title, value);
            return paragraph;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Unlike the report's own lists, links here is an empty list, not null, when absent.
     */
    private DataObject readReportToday(ICacheContext context, JSONObject o) throws DataFormatException
    {
        try {

            String title = o.getString("title");
            String value = o.getString("value");

            JSONArray linksJSON = o.optJSONArray("links");
            Glist<LessonMaterials> links = new Glist<>();
            if (linksJSON != null) {
                for (int i = 0; i < linksJSON.length(); i++) {
                    links.getList().add((LessonMaterials) readLessonMaterial(context, linksJSON.getJSONObject(i)));
                }
            }
            ReportTodayItem reportTodayItem = new ReportTodayItem(title, value, links);
            return reportTodayItem;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    private DataObject readReportLink(JSONObject o) throws DataFormatException {
        try {
            int id = o.getInt("type");
            String title = o.getString("title");
            String link = o.getString("value");
            return new ReportLink(id, title, link);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * All four teacher fields are required for a report.
     */
    private DataObject readReportTeacher(JSONObject o) throws DataFormatException {
        try {
            String firstname = o.getString("firstname");
            String flag = o.getString("teacher_flag");
            String picture = o.getString("picture");
            long teacherId = o.getLong("id");
            return new Teacher(teacherId, firstname, flag, picture);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Builds the booked-lesson list with the lesson and masterclass counters. For each lesson the
     * teacher and class objects, their ids, status, type_id, names, picture, timezone, date and
     * slot are required.
     */
    private DataObject readBookedLessons(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<LessonItem> list = new Glist<>(context);
            JSONObject payload = o.getJSONObject("payload");
            JSONArray array = payload.optJSONArray("data");

            int  lessonCount = 0, mstClassesCount = 0;
            // "credits" wins when present: {onetooneCredits:3, masterclassCredits:1} gives counts
            // 3 and 1. Otherwise lessons {done:5, waiting:2} gives 5 and 2; with neither object
            // both stay 0.
            JSONObject credits = payload.optJSONObject("credits");
            if (credits != null) {
                lessonCount = credits.optInt("onetooneCredits", 0);
                mstClassesCount = credits.optInt("masterclassCredits", 0);
            }
            else {
                JSONObject lessons = payload.optJSONObject("lessons");
                if (lessons != null) {
                    lessonCount = lessons.optInt("done", 0);
                    mstClassesCount = lessons.optInt("waiting", 0);
                }
            }
            if (array != null) {
                if (array.length() > 0) {
                    String firstname, lastname, picture;
                    long teacherId, idCours;
                    double teacherStars;
                    int teacherNbNotes;
                    Slot slot;
                    boolean isvisio;
                    String timezone, date;
                    Glist<LessonContact> contacts;
                    Glist<LessonMaterials> materials;
                    int status;
                    int type_id;
                    String teacherFlag;
                    for (int i = 0; i < array.length(); i++) {
                        // Fresh lists per lesson keep one teacher's contacts and materials from
                        // carrying into the next lesson.
                        contacts = new Glist<>();
                        materials = new Glist<>();

                        JSONObject jTeacher = array.getJSONObject(i);

                        JSONObject teacher = jTeacher.getJSONObject("teacher");
                        JSONObject course = jTeacher.getJSONObject("class");

                        teacherId = teacher.getLong("id");
                        idCours = course.getLong("id");
                        status = course.getInt("status");
                        type_id = course.getInt("type_id");

                        firstname = teacher.getString("firstname");
                        lastname = teacher.getString("lastname");
                        picture = teacher.getString("picture");

                        teacherFlag = teacher.optString("teacher_flag", "");
                        teacherStars = teacher.optDouble("teacher_nb_stars", 0.);
                        teacherNbNotes = teacher.optInt("teacher_nb_notes", 0);

                        JSONArray jTeacherContacts = teacher.optJSONArray("contact");
                        if (jTeacherContacts != null) {
                            if (jTeacherContacts.length() > 0) {
                                for (int ic = 0; ic < jTeacherContacts.length(); ic++) {
                                    contacts.getList().add((LessonContact) readLessonContact(context, jTeacherContacts.getJSONObject(ic)));
                                }
                            }
                        }
                        timezone = course.getString("timezone");
                        date = course.getString("date");
                        slot = readSlot(course.getJSONObject("slot"));

                        JSONArray materialsJSON = course.optJSONArray("materials");
                        if (materialsJSON != null) {
                            if (materialsJSON.length() > 0) {
                                for (int im = 0; im < materialsJSON.length(); im++) {
                                    materials.getList().add((LessonMaterials) readLessonMaterial(context, materialsJSON.getJSONObject(im)));
                                }
                            }
                        }

                        // Only visio equal to 1 marks a video lesson; a missing value counts as 0.
                        int visio = course.optInt("visio", 0);
                        isvisio = visio == 1;

                        LessonItem item = new LessonItem(teacherId, firstname, lastname, picture, contacts, date, slot, idCours, materials, status, type_id, isvisio, timezone, teacherStars, teacherFlag, teacherNbNotes);
                        list.getList().add(item);

                    }
                }

            }
            return new Lessons(list, lessonCount, mstClassesCount);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Teacher entries use defaults for every field except the slot. optJSONObject yields null for
     * a missing slot and readSlot then throws, so one slotless teacher fails the whole list.
     */
    private DataObject readTeachers(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<Teacher> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("datas");
            if (array != null) {
                if (array.length() > 0) {
                    JSONObject jTeacher;
                    long idProf;
                    String firstName, flag, date, picture, remaining_time, description;
                    String startdate;
                    Slot theSlot = null;
                    double etoiles;
                    int follow;
                    boolean story;

                    for (int i = 0; i < array.length(); i++) {
                        jTeacher = array.getJSONObject(i);
                        idProf = jTeacher.optInt("idprof", 0);
                        firstName = jTeacher.optString("teacher_firstname", "");
                        flag = jTeacher.optString("teacher_flag", "");
                        date = jTeacher.optString("date", "");
                        // The native-language flag becomes the story value, and the number of
                        // notes becomes the follow value.
                        story = jTeacher.optBoolean("teacher_native_lang", false);
                        startdate = jTeacher.optString("startdate", "");
                        follow = jTeacher.optInt("teacher_nb_notes", 0);
                        theSlot = readSlot(jTeacher.optJSONObject("slot"));
                        picture = jTeacher.optString("teacher_pic", "");
                        remaining_time = jTeacher.optString("remaining_time", "");
                        description = jTeacher.optString("teacher_description", "");
                        etoiles = jTeacher.optDouble("teacher_nb_stars", 0.);

                        glist.getList().add(new Teacher(idProf, firstName, flag, date, story, startdate, follow, theSlot, picture, remaining_time, description, etoiles));
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Each block field defaults to empty, and a missing "blocs" array gives an empty list.
     */
    private DataObject readGoldenRules(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<GoldenRule> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("blocs");
            if (array != null) {
                if (array.length() > 0) {
                    JSONObject jRule;
                    String icone, colorStart, colorEnd, title, description, more, image, bloc;

                    for (int i = 0; i < array.length(); i++) {
                        jRule = array.getJSONObject(i);
                        icone = jRule.optString("icone", "");
                        bloc = jRule.optString("bloc", "");
                        colorStart = jRule.optString("colorStart", "");
                        colorEnd = jRule.optString("colorEnd", "");
                        title = jRule.optString("title", "");
                        description = jRule.optString("description", "");
                        more = jRule.optString("more", "");
                        image = jRule.optString("image", "");

                        glist.getList().add(new GoldenRule(icone, bloc, colorStart, colorEnd, title, description, more, image));
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Reads the options for booking several lessons. "data", its max and its dateend are required,
     * and each slot entry needs a date, a slot object and a teachers array.
     */
    private DataObject readMoreBook(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject data = o.getJSONObject("data");

            JSONArray slots = data.optJSONArray("slots");
            Glist<MoreSlots> glist = new Glist<>();
            JSONObject jMoreSlots;
            Date datebegin;
            Slot theSlot;
            Glist<SelectableItem> glistTeachers;
            int max;
            Date dateend;

            max = data.getInt("max");
            dateend = Utils.critDateFor(data.getString("dateend"));

            if (slots != null) {
                if (slots.length() > 0) {

                    for (int i = 0; i < slots.length(); i++) {
                        jMoreSlots = slots.getJSONObject(i);
                        datebegin = Utils.critDateFor(jMoreSlots.getString("date"));
                        theSlot = readSlot(jMoreSlots.getJSONObject("slot"));
                        glistTeachers = new Glist<>();
                        JSONArray teachers = jMoreSlots.getJSONArray("teachers");
                        long idProf;
                        String firstName;
                        boolean selected;
                        if (teachers != null) {
                            for (int ic = 0; ic < teachers.length(); ic++) {
                                JSONObject jTeacher = teachers.getJSONObject(ic);
                                idProf = jTeacher.optInt("id", 0);
                                firstName = jTeacher.optString("firstname", "");
                                // The first teacher of each slot starts selected, so a slot always
                                // offers a default choice when it has at least one teacher.
                                selected = ic == 0;
                                glistTeachers.getList().add(new SelectableItem(idProf + "", firstName, firstName, selected));
                            }
                        }
                        glist.getList().add(new MoreSlots(datebegin, theSlot, glistTeachers));
                    }
                }
            }
            return new BookMoreSlots(max, dateend, glist);
        }
        catch (JSONException e) {
            throw new DataFormatException(e.getMessage());
        }
    }

    /**
     * id is required and read as a string; value and label may be null. Only selected equal to 1
     * preselects an item.
     */
    private DataObject readSelectable(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<SelectableItem> glist = new Glist<>(context);
            JSONArray array = o.optJSONArray("datas");
            if (array != null) {
                if (array.length() > 0) {

                    JSONObject jSelectable;
                    String id, value, label;
                    SelectableItem item;

                    for (int i = 0; i < array.length(); i++) {
                        jSelectable = array.getJSONObject(i);

                        id = jSelectable.getString("id");
                        value = jSelectable.optString("value", null);
                        label = jSelectable.optString("label", null);

                        boolean selected = jSelectable.optInt("selected", 0) == 1;
                        item = new SelectableItem(id, label, value, selected);
                        glist.getList().add(item);
                    }
                }
            }
            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Keeps the raw JSON and sets success from the hasMessages flag, so {"hasMessages":1} is a
     * success and a missing flag is not.
     */
    private DataObject readhasMessage(ICacheContext context,JSONObject o) throws DataFormatException
    {
        ResultData res = new ResultData();
        res.setResult(o);
        res.setSuccess((o.optInt("hasMessages", 0) == 1));
        return res;
    }

    /**
     * Keeps the raw JSON for the caller and marks success only when "status" is "success" in any
     * case.
     */
    private DataObject readResult(ICacheContext context, JSONObject o) throws DataFormatException {
        ResultData res = new ResultData();
        res.setResult(o);
        res.setSuccess(o.optString("status", "").equalsIgnoreCase("success"));
        return res;
    }

    /**
     * The quizz block is optional; without it the id is 0 and the texts are null. Groups and other
     * messages become lists tied to the cache context.
     */
    private DataObject readCoaching(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            JSONObject jQuizz = o.optJSONObject("quizz");
            long quizzID = 0;
            String message = null, quizzName = null;

            if(jQuizz != null){
                quizzID = jQuizz.optLong("quizzid", 0);
                message = jQuizz.optString("quizzmessage", null);
                quizzName = jQuizz.optString("quizzname", null);
            }


            Glist<CoachingGroup> glistGroups = new Glist<>(context);
            JSONArray array = o.optJSONArray("groups");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jGroups = array.getJSONObject(i);
                        glistGroups.getList().add((CoachingGroup) readCoachingGroupElement(context, jGroups));
                    }
                }
            }

            Glist<OtherMessage> glistOtherMessage = new Glist<>(context);
            array = o.optJSONArray("otherMessages");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jOtherMessage = array.getJSONObject(i);
                        glistOtherMessage.getList().add((OtherMessage) readOtherMessageElement(context, jOtherMessage));
                    }
                }
            }

            Coaching coaching = new Coaching(quizzID, message, quizzName, glistGroups, glistOtherMessage);
            coaching.setCacheContext(context);
            return coaching;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Both fields may be null; the context is attached so the message shares the feed's cache
     * path.
     */
    private DataObject readOtherMessageElement(ICacheContext context, JSONObject o) {
        OtherMessage otherMessage = new OtherMessage(o.optString("txt", null), o.optString("link", null));
        otherMessage.setCacheContext(context);
        return otherMessage;
    }

    /**
     * Every text field is optional and null by default. The link is read from the key "lien", and
     * activities become an empty list when absent.
     */
    private DataObject readCoachingGroupElement(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            String instructionfrom = o.optString("instructionfrom", null);
            String instruction = o.optString("instruction", null);
            String file7s = o.optString("file7s", null);
            String clientfile = o.optString("clientfile", null);
            String link = o.optString("lien", null);
            Glist<CoachingActivity> glistActivities = new Glist<>(context);
            JSONArray array = o.optJSONArray("activities");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jActivity = array.getJSONObject(i);
                        glistActivities.getList().add((CoachingActivity) readCoachingActivityElement(context, jActivity));
                    }
                }
            }

            CoachingGroup coachingGroup = new CoachingGroup(instructionfrom, instruction, file7s, clientfile, link, glistActivities);
            coachingGroup.setCacheContext(context);
            return coachingGroup;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The task is optional and stays null when absent; its numeric fields default to 0 and its
     * texts to null.
     */
    private DataObject readCoachingActivityElement(ICacheContext context, JSONObject o) throws DataFormatException {
        JSONObject jTask;
        long activityID = o.optLong("activityId", 0);
        CoachingActivityTask task = null;
        String act = o.optString("ACT", null);
        jTask = o.optJSONObject("task");
        if (jTask != null) {
            long id = jTask.optLong("id", 0);
            long typeMedia = jTask.optLong("typeMedia", 0);
            long cat = jTask.optLong("cat", 0);
            String page = jTask.optString("page", null);
            String subpage = jTask.optString("subpage", null);
            String path = jTask.optString("path", null);

            task = new CoachingActivityTask(id, typeMedia, cat, page, subpage, path);
        }

        CoachingActivity coachingActivity = new CoachingActivity(activityID, act, task);
        coachingActivity.setCacheContext(context);
        return coachingActivity;
    }

    /**
     * A questionnaire without chapters still parses, with an empty chapter list and an empty
     * intro.
     */
    private DataObject readCoachingQuestionnaire(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            Glist<Chapter> glistChapter = new Glist<>(context);
            JSONArray array = o.optJSONArray("chapters");
            String intro = o.optString("intro", "");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jChapter = array.getJSONObject(i);
                        glistChapter.getList().add((Chapter) readQuestionnaireChapterElement(context, jChapter));
                    }
                }
            }

            CoachingQuestionnaire coachingQuestionnaire = new CoachingQuestionnaire(glistChapter, intro);
            coachingQuestionnaire.setCacheContext(context);
            return coachingQuestionnaire;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * chapitreID defaults to 0 and title to null, and questions become an empty list when absent.
     */
    private DataObject readQuestionnaireChapterElement(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            long chapitreID = o.optLong("chapitreID", 0);
            String title = o.optString("title", null);
            Glist<QuestionnaireQuestion> glistQuestion = new Glist<>(context);
            JSONArray array = o.optJSONArray("questions");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jQuestion = array.getJSONObject(i);
                        glistQuestion.getList().add((QuestionnaireQuestion) readQuestionnaireQuestion(context, jQuestion));
                    }
                }
            }

            Chapter chapter = new Chapter(chapitreID, title, glistQuestion);
            chapter.setCacheContext(context);
            return chapter;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Answers are always read, but matrices only when typeID is 4; for other types the matrix list
     * stays null instead of empty.
     */
    private DataObject readQuestionnaireQuestion(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            long questionID = o.optLong("questionID", 0);
            String question = o.optString("question", null);
            int typeID = o.optInt("typeID", 0);

            Glist<QuestionnaireAnswer> glistAnswer = new Glist<>(context);
            Glist<QuestionnaireMatrice> glistMatrice = null;
            JSONArray array = o.optJSONArray("answers");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jAnswer = array.getJSONObject(i);
                        glistAnswer.getList().add((QuestionnaireAnswer) readQuestionnaireAnswer(context, jAnswer));
                    }
                }
            }

            if (typeID == 4) {
                glistMatrice = new Glist<>(context);
                array = o.optJSONArray("matrices");
                if (array != null) {
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jMatrice = array.getJSONObject(i);
                            glistMatrice.getList().add((QuestionnaireMatrice) readQuestionnaireMatrice(context, jMatrice));
                        }
                    }
                }
            }

            QuestionnaireQuestion questionnaireQuestion = new QuestionnaireQuestion(questionID, question, typeID, glistAnswer, glistMatrice);
            questionnaireQuestion.setCacheContext(context);
            return questionnaireQuestion;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * The three answer fields default to 0, null and 0, so an answer entry never fails the parse.
     */
    private DataObject readQuestionnaireAnswer(ICacheContext context, JSONObject o) {
        long reponseID = o.optLong("reponseID", 0);
        String reponse = o.optString("reponse", null);
        int reponse_texte = o.optInt("reponse_texte", 0);
        QuestionnaireAnswer questionnaireAnswer = new QuestionnaireAnswer(reponseID, reponse, reponse_texte);
        questionnaireAnswer.setCacheContext(context);
        return questionnaireAnswer;
    }

    /**
     * The matrix row keeps only its id and question text, with 0 and null as defaults.
     */
    private DataObject readQuestionnaireMatrice(ICacheContext context, JSONObject o) {
        long questionMatriceID = o.optLong("questionMatriceID", 0);
        String question = o.optString("question", null);
        QuestionnaireMatrice questionMatrice = new QuestionnaireMatrice(questionMatriceID, question);
        questionMatrice.setCacheContext(context);
        return questionMatrice;
    }

    /**
     * numlesson, titrelesson, totsub and numsub are required. The elements become sub-elements
     * tied to the context, which parse sets to this SevenAPI instance.
     */
    private DataObject readMVD(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int numlesson = o.getInt("numlesson");
            String titrelesson = o.getString("titrelesson");
            String introlesson = o.optString("introlesson");
            int totsub = o.getInt("totsub");
            int numsub = o.getInt("numsub");
            JSONArray array = o.optJSONArray("elements");
            Glist<MVDSubElement> glistElements = new Glist<>(context);
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jSubElements = array.getJSONObject(i);
                        glistElements.getList().add((MVDSubElement) readMVDElement(context, jSubElements));
                    }
                }
            }
            MVDLesson mvdLesson = new MVDLesson(numlesson, titrelesson, introlesson, totsub, numsub, glistElements);
            mvdLesson.setCacheContext(context);
            return mvdLesson;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Reads one lesson element. typeelement is required and decides which of value, table or
     * questions gets filled; the picture, text, arrow flag and modulo are read for every type.
     */
    private DataObject readMVDElement(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int typeelement = o.getInt("typeelement");
            String value = null;
            Glist<MVDElementTable> glistTable = null;
            Glist<MVDQuestion> glistQuestions = null;
            JSONArray array;
            int nbelement = -1, nbfeature = -1;
            boolean isArrow = false;

            // Types 6 and 12 are tables, type 7 is a questionnaire; other positive types carry a plain value
            if (typeelement <= 0 || typeelement == 6 || typeelement == 7 || typeelement == 12) {
                // A typeelement of zero or less enters this branch but matches neither inner test,
                // so its value, table and questions all stay null.
                if (typeelement == 6 || typeelement == 12) {
                    // Table sizes are required for table types; they stay -1 for every other type.
                    nbelement = o.getInt("nbline");
                    nbfeature = o.getInt("nbcolumn");
                    array = o.optJSONArray("value");
                    glistTable = new Glist<>(context);

                    if (array != null) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject table = array.getJSONObject(i);
                                glistTable.getList().add((MVDElementTable) readMVDTable(context, table));
                            }
                        }
                    }
                }
                if (typeelement == 7) {
                    array = o.optJSONArray("value");
                    glistQuestions = new Glist<>(context);

                    if (array != null) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject question = array.getJSONObject(i);
                                glistQuestions.getList().add((MVDQuestion) readMVDQuestion(context, question));
                            }
                        }
                    }
                }
            }
            else {
                // The other positive types keep "value" as plain text, which may be null.
                value = o.optString("value", null);
            }

            String image = o.optString("picture", null);

            String textebrut = o.optString("texte", null);
            // The text is trimmed only when Utils.isEmpty reports it non-empty, so a null text
            // stays null instead of throwing.
            String texte = Utils.isEmpty(textebrut) ? textebrut : textebrut.trim();
            isArrow = o.optInt("arrow", 0) == 1;
            // modulo defaults to 1 when absent.
            int modulo = o.optInt("modulo", 1);

            MVDSubElement mvdSubElement = new MVDSubElement(typeelement, value, image, texte, isArrow, nbelement, nbfeature, glistTable, glistQuestions, modulo);
            mvdSubElement.setCacheContext(context);
            return mvdSubElement;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * line, column and content are all required for each cell; the content is trimmed unless
     * empty.
     */
    private DataObject readMVDTable(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int line = o.getInt("line");
            int column = o.getInt("column");
            String value = o.getString("content");
            value = Utils.isEmpty(value) ? value : value.trim();

            return new MVDElementTable(line, column, value);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * numquestion and nbCol are required, while the question text and the answer list are
     * optional.
     */
    private DataObject readMVDQuestion(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int numquestion = o.getInt("numquestion");
            String textquestion = o.optString("textquestion", null);
            int nbCol = o.getInt("nbCol");
            textquestion = Utils.isEmpty(textquestion) ? textquestion : textquestion.trim();

            JSONArray array = o.optJSONArray("listreponses");
            Glist<MVDReponse> glistReponses = new Glist<>(context);

            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject reponse = array.getJSONObject(i);
                        glistReponses.getList().add((MVDReponse) readMVDReponse(context, reponse));
                    }
                }
            }
            return new MVDQuestion(numquestion, textquestion, nbCol, glistReponses);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Both answer fields are required; the text is trimmed unless empty.
     */
    private DataObject readMVDReponse(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            int numreponse = o.getInt("numreponse");
            String textreponse = o.getString("textreponse");
            textreponse = Utils.isEmpty(textreponse) ? textreponse : textreponse.trim();
            return new MVDReponse(numreponse, textreponse);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Each answer is correct only when isCorrect equals 1; the "answers" array itself is required.
     */
    private DataObject readMVDAnswers(ICacheContext context, JSONObject o) throws DataFormatException {
        Glist<MVDResult> glistResult = new Glist<>(context);

        try {
            JSONArray jAnswers = o.getJSONArray("answers");
            JSONObject result;
            boolean isCorrect;
            String answer;

            for (int i = 0; i < jAnswers.length(); i++) {
                result = jAnswers.getJSONObject(i);
                isCorrect = result.optInt("isCorrect", 0) ==  1 ? true : false;
                answer = result.optString("answer", "");
                answer = Utils.isEmpty(answer) ? answer : answer.trim();
                glistResult.getList().add(new MVDResult(isCorrect, answer));
            }

            return glistResult;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every role-play field defaults to an empty string, so this reader never throws.
     */
    private DataObject readJDR(ICacheContext context, JSONObject o) throws DataFormatException {
        Jeuderole jdr = new Jeuderole();
        jdr.setCoachAvatar(o.optString("coach_avatar", ""));
        jdr.setCoachCountry(o.optString("coach_country", ""));
        jdr.setCoachFlag(o.optString("coach_flag", ""));
        jdr.setCoachName(o.optString("coach_name", ""));
        jdr.setCoachTime(o.optString("coach_time", ""));
        jdr.setJDR(o.optString("text", ""));

        return jdr;
    }

    /**
     * communauteID and communauteName are required. userChecked defaults to true, so a community
     * the server does not mark counts as checked.
     */
    private DataObject readCommunities(ICacheContext context, JSONObject o) throws DataFormatException {
        Glist<Community> glist = new Glist<>(context);

        try {
            JSONArray jCommunities = o.getJSONArray("communautiesList");
            JSONObject jCommunity;
            int id;
            String name;
            boolean checked;

            for (int i = 0; i < jCommunities.length(); i++) {
                jCommunity = jCommunities.getJSONObject(i);
                id = jCommunity.getInt("communauteID");
                checked = jCommunity.optBoolean("userChecked", true);
                name = jCommunity.getString("communauteName");

                glist.getList().add(new Community(id, name, checked));
            }

            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }


    /**
     * Used for both the message list and the search results. Most fields are optional, but
     * "message" must be present because its text is trimmed.
     */
    private DataObject readMessages(ICacheContext context, JSONObject o) throws DataFormatException {
        Glist<Message> glist = new Glist<>(context);

        try {
            JSONArray jMessages = o.getJSONArray("messageslist");

            for (int i = 0; i < jMessages.length(); i++) {
                JSONObject jMessage = jMessages.getJSONObject(i);
                long messageId = jMessage.optLong("messageid", 0);
                long senderId = jMessage.optLong("senderid", 0);
                long newsfeedId = jMessage.optLong("newsfeedid", 0);
                String newstitle = jMessage.optString("newstitle", null);
                String sendertype = jMessage.optString("sendertype", null);
                String avatar = jMessage.optString("avatar", null);
                String sender = jMessage.optString("sender", null);
                Boolean favoritecontact = jMessage.optBoolean("favoritecontact", false);
                String datepost = jMessage.optString("datepost", null);
                String dest = jMessage.optString("dest", null);
                String msg = jMessage.optString("message", null).trim();
                String txtoriginal = jMessage.optString("txtoriginal", null);
                String attachment = jMessage.optString("attachment", null);
                int commentscount = jMessage.optInt("commentscount", 0);
                int likescount = jMessage.optInt("likescount", 0);

                PaginatedList comments = null;
                // Inline comments are parsed with readComments on the message object itself. If
                // they fail, the message is kept with null comments.
                JSONArray jComments = jMessage.optJSONArray("commentslist");
                if (jComments != null && jComments.length() > 0) {
                    try {
                        comments = (PaginatedList) readComments(context, jMessage);
                    }
                    catch (Exception e) {
                        comments = null;
                    }
                }

                glist.getList().add(new Message(messageId, senderId, newsfeedId, newstitle, sendertype, avatar, sender, favoritecontact, datepost, dest, msg, txtoriginal, attachment, commentscount, likescount, comments));
            }

            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Each chat message field has a default, so only a missing "messageslist" fails.
     */
    private DataObject readTchatMessages(ICacheContext context, JSONObject o) throws DataFormatException {
        Glist<TchatMessage> glist = new Glist<>(context);

        try {
            JSONArray jMessages = o.getJSONArray("messageslist");
            JSONObject jMessage;
            long messageid, sender, sentto;
            String message, date_msg;

            for (int i = 0; i < jMessages.length(); i++) {
                jMessage = jMessages.getJSONObject(i);
                messageid = jMessage.optLong("messageid", 0);
                sender = jMessage.optLong("sender", 0);
                sentto = jMessage.optLong("sentto", 0);
                message = jMessage.optString("message", null);
                date_msg = jMessage.optString("date_msg", null);

                glist.getList().add(new TchatMessage(messageid, sender, sentto, message, date_msg));
            }

            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Paging defaults to page 1 of 1 with a total of 0. "commentslist" is required, and each
     * comment must carry a "comment" text because it is trimmed.
     */
    private DataObject readComments(ICacheContext context, JSONObject o) throws DataFormatException {
        PaginatedList postComments = new PaginatedList(context);

        try {
            postComments.setPagesCount(o.optInt("pagescount", 1));
            postComments.setCurrentPage(o.optInt("currentpage", 1));
            postComments.setTotal(o.optInt("commentscount", 0));

            JSONArray jComments = o.getJSONArray("commentslist");
            for (int i = 0; i < jComments.length(); i++) {
                JSONObject jComment = jComments.getJSONObject(i);
                long commentid = jComment.optLong("commentid", 0);
                long senderid = jComment.optLong("senderid", 0);
                String sendertype = jComment.optString("sendertype", null);
                String avatar = jComment.optString("avatar", null);
                String sender = jComment.optString("sender", null);
                Boolean favoritecontact = jComment.optBoolean("favoritecontact", false);
                String datepost = jComment.optString("datepost", null);
                String dest = jComment.optString("dest", null);
                String comment = jComment.optString("comment", null).trim();
                String txtoriginal = jComment.optString("txtoriginal", null);
                String attachment = jComment.optString("attachment", null);
                int commentscount = jComment.optInt("commentscount", 0);
                int likescount = jComment.optInt("likescount", 0);

                postComments.getGlist().getList().add(new Comment(commentid, senderid, sendertype, avatar, sender, favoritecontact, datepost, dest, comment, txtoriginal, attachment, commentscount, likescount));
            }

            return postComments;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Missing fields default to 0 and empty, so each entry yields a contact.
     */
    private DataObject readContacts(ICacheContext context, JSONObject o) throws DataFormatException {
        Glist<Contact> glist = new Glist<>(context);

        try {
            JSONArray jContacts = o.getJSONArray("contactList");

            for (int i = 0; i < jContacts.length(); i++) {
                JSONObject jContact = jContacts.getJSONObject(i);

                long abonneId = jContact.optLong("abonneID", 0);
                String pseudo = jContact.optString("pseudo", "");
                glist.getList().add(new Contact(abonneId, pseudo));
            }

            return glist;
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * hasbadges is true only when it equals 1. mybadges is null, not empty, when absent or empty,
     * and each badge entry goes through readBadge.
     */
    private DataObject readBadges(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            boolean hasbadges = o.optInt("hasbadges", 0) == 1;

            String[] mybadges = null;
            JSONArray jMybadges = o.optJSONArray("mybadges");
            if (jMybadges != null && jMybadges.length() > 0) {
                mybadges = new String[jMybadges.length()];
                for (int i = 0; i < jMybadges.length(); i++)
                    mybadges[i] = jMybadges.get(i).toString();
            }

            Glist<Badge> badges = new Glist<>(context);
            JSONArray jBadges = o.optJSONArray("badges");
            if (jBadges != null && jBadges.length() > 0) {
                for (int i = 0; i < jBadges.length(); i++) {
                    Badge badge = (Badge) readBadge(context, jBadges.getJSONObject(i));
                    badges.getList().add(badge);
                }
            }

            return new Badges(hasbadges, mybadges, badges);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Every field is optional; pictos_lvl is null when absent or empty, otherwise each entry is
     * kept as its string form.
     */
    private DataObject readBadge(ICacheContext context, JSONObject o) throws DataFormatException {
        try {
            String title = o.optString("title", "");
            double progress = o.optDouble("progress", 0);
            String current_lvl = o.optString("current_lvl", "");
            String next_lvl = o.optString("next_lvl", "");

            String[] pictos_lvl = null;
            JSONArray jPictoLlv = o.optJSONArray("pictos_lvl");
            if (jPictoLlv != null && jPictoLlv.length() > 0) {
                pictos_lvl = new String[jPictoLlv.length()];
                for (int i = 0; i < jPictoLlv.length(); i++)
                    pictos_lvl[i] = jPictoLlv.get(i).toString();
            }

            return new Badge(title, progress, current_lvl, next_lvl, pictos_lvl);
        }
        catch (JSONException e) {throw new DataFormatException(e.getMessage());}
    }

    /**
     * Any exception, including a missing payload, becomes DataFormatException. When code is not
     * 200 or the data array is empty, the result wraps a null list.
     */
    private DataObject readBadgesMock(ICacheContext context, JSONObject jsonObject) throws DataFormatException {
        try {
            List<BadgeMock> badgeMocks = null;
            if (jsonObject.optInt("code") ==200) {
                JSONArray jdata = jsonObject.optJSONObject("payload").optJSONArray("data");
                if (jdata != null && jdata.length() > 0) {
                    badgeMocks = new ArrayList<>();
                    // Gson maps the data array straight onto BadgeMock objects, so field names in
                    // BadgeMock must match the JSON keys.
                    badgeMocks.addAll(Arrays.asList(new Gson().fromJson(jdata.toString(), BadgeMock[].class)));
                }
            }
            return new BadgeMock(badgeMocks);
        }
        catch (Exception e) {throw new DataFormatException(e.getMessage());}
    }

    private void downloadMediaLesson(MVDLesson lesson, ICacheContext context) {
        for (MVDSubElement item2 : lesson.getElements().getList()) {
            if (item2.getTypeElement() == 2 || item2.getTypeElement() == 3) {
                checkLink(context, item2.getValue());
            }
        }
    }

    private boolean checkLink(ICacheContext context, String link) {
        URLCacheContext urlCacheContext = new URLCacheContext(context, link);
        com.braririx.data.cache.Cache cache = app.getCache();
        NetworkMonitor networkMonitor = app.getNetworkMonitor();
        boolean result = cache.isCached(urlCacheContext);

        if (result) {
            try {
                if  (cache.isBlankPage(cache.getContent(urlCacheContext)) && networkMonitor.isConnected()) {
                    cache.removeContent(urlCacheContext);
                    result = false;
                }
            } catch (IOException e) {
                result = false;
            }
        }
        if (!result)
            app.getWebDownloader().download(context, link, null);

        return result;
    }
}
