/*
 * Describes one call to the service's single API endpoint: an HTTP verb, a method name sent as the
 * method query parameter, free-form parameters and headers, and optional cache state. The
 * constructor maps the method name to a WebServiceRequestType through a long equals chain, so a
 * name without a branch there makes construction fail. Only GET requests get a
 * WebServiceCacheContext, and isCacheable also excludes two method names. Callers fill parameters
 * and headers with the setters after construction, then toURLString assembles the endpoint URL,
 * with the query string when asked. The many string constants are the parameter keys, method names
 * and parameter values shared with the rest of the program.
 */
package com.braririx.data;

import com.braririx.NotImplementedException;
import com.braririx.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Contient toutes les informations n√©cessaires pour effectuer une requ√™te au service web.
 *
 */
public class WebServiceRequest implements Serializable {

    /**
     * Fixed service host; toURLString and LINK_BIG_FILE take the host from Utils.getWsDomain()
     * instead of this constant.
     */
    public final static String WSDOMAIN = "https://ws.service.example";

    /**
     * Endpoint path appended directly after the host in toURLString; every service method goes
     * through this one path and is chosen by the method query parameter, e.g. host +
     * /webservice/api.cfc?method=login.
     */
    private static final String SERVICE_API = "/webservice/api.cfc";
    /**
     * Param√®tre method.
     */
    public final static String PARAM_METHOD = "method";
    /**
     * Parameter key; like every PARAM_ constant it is sent exactly as written, because toURLString
     * encodes parameter values but not parameter names.
     */
    public final static String PARAM_JSONDATA = "JSONdata";

    /**
     * Param√®tre newsfeedid.
     */
    public final static String PARAM_NEWSFEEDID = "newsfeedid";
    /**
     * Param√®tre userid.
     */
    public final static String PARAM_USERID = "userid";
    /**
     * Param√®tre topicid.
     */
    public final static String PARAM_TOPICID = "topicid";
    /**
     * Param√®tre commentid.
     */
    public final static String PARAM_COMMENTID = "commentid";
    /**
     * Param√®tre comment.
     */
    public final static String PARAM_COMMENT = "comment";
    /**
     * Param√®tre title.
     */
    public final static String PARAM_TITLE = "title";
    /**
     * Param√®tre test.
     */
    public final static String PARAM_TEST = "test";
    /**
     * Param√®tre userinfo.
     */
    public final static String PARAM_USERINFO = "userinfo";
    /**
     * Param√®tre studied.
     */
    public final static String PARAM_STUDIED = "studied";
    /**
     * Keys from here down have no javadoc but work the same way: plain, case-sensitive map keys
     * for setParameter.
     */
    public final static String PARAM_MEDIATYPE = "mediatype";
    public final static String PARAM_INTERESTID = "interestid";
    public final static String PARAM_USERNAME = "username";
    public final static String PARAM_PASSWORD = "password";
    public final static String PARAM_SESSIONID = "sessionid";
    public final static String PARAM_CODE = "code";
    public final static String PARAM_MOTHERTONGUE = "mothertongue";
    public final static String PARAM_USERIDTOADD = "useridtoadd";
    /**
     * Unlike the all-lowercase keys around it, this key has mixed case, and it is sent with
     * exactly this case.
     */
    public final static String PARAM_USERIDTOREMOVE = "useridToRemove";
    public final static String PARAM_THEMEID = "themeid";
    public final static String PARAM_CATEGORYID = "categoryid";
    public final static String PARAM_VARNAME = "varname";
    public final static String PARAM_FIRST_NAME = "firstname";
    public final static String PARAM_FAMILY_NAME = "familyname";
    public final static String PARAM_COUNTRY = "country";
    public final static String PARAM_EMAIL = "email";
    public final static String PARAM_LIMIT = "limit";
    public final static String PARAM_CURRENTPAGE = "currentpage";
    public final static String PARAM_CATEGORYPAGE = "categorypage";
    public final static String PARAM_DIFFICULTYLEVEL = "difficultylevel";
    public final static String PARAM_MVD = "mvd";
    public final static String PARAM_PGE = "pge";
    public final static String PARAM_DPI = "dpi";
    public final static String PARAM_WSDL = "wsdl";
    public final static String PARAM_MAINLESSONID = "mainlessonid";
    /**
     * Same string as PARAM_VIDEO_CHAT_USER_ID and its other v_UserID aliases below; parameters is
     * a map keyed by name, so setting two of these aliases on one request keeps only the last
     * value.
     */
    public final static String PARAM_USERID_LANGUAGE_ACCESS = "v_UserID";
    /**
     * Same key as PARAM_VIDEO_CHAT_TAUGHT_LANGUAGE, so both constants address one map entry.
     */
    public final static String PARAM_USERLANGUAGE = "v_LE_7S";

    // FDA
    /**
     * Param√®tre isSearch.
     */
    public final static String PARAM_ISSEARCH = "isSearch";


    /**
     * Valeur du param√®tre varname pour tous les th√®mes.
     */
    public final static String VARNAME_ALL = "all";
    /**
     * Valeur du param√®tre dpi.
     */
    public final static String DPI_M = "m";
    /**
     * Valeur du param√®tre dpi.
     */
    public final static String DPI_H = "h";
    /**
     * Valeur du param√®tre dpi.
     */
    public final static String DPI_XH = "xh";
    /**
     * The dpi values are m, h, xh and xxh; nothing in this class checks that a value given for dpi
     * is one of them.
     */
    public final static String DPI_XXH = "xxh";

    /** Param√®tre v_UserIDList. */
    public static final String PARAM_VIDEO_CHAT_USER_ID_LIST = "v_UserIDList";
    /** Param√®tre v_UserID. */
    public static final String PARAM_VIDEO_CHAT_USER_ID = "v_UserID";
    /** Param√®tre v_UserFavorisID. */
    public static final String PARAM_VIDEO_CHAT_USER_FROM_FAV_ID = "v_UserFavorisID";
    /** Param√®tre v_UserID. */
    public static final String PARAM_VIDEO_CHAT_DELETE_ADD_USER_FROM_FAV_ID = "v_UserID";
    /** Param√®tre v_UserFavorisID. */
    public static final String PARAM_VIDEO_CHAT_DELETE_ADD_USER_FROM_FAV_FAV_ID = "v_UserFavorisID";
    /** Param√®tre v_UserID. */
    public static final String PARAM_VIDEO_CHAT_PROF_DETAILS_USER_ID = "v_UserID";
    /** Param√®tre v_ConnectedUserID. */
    public static final String PARAM_VIDEO_CHAT_PROF_CONNECTED_USER_ID = "v_ConnectedUserID";
    /** Param√®tre v_FromUserID. */
    public static final String PARAM_VIDEO_CHAT_FROM_USER = "v_FromUserID";
    /** Param√®tre v_ToUserID. */
    public static final String PARAM_VIDEO_CHAT_TO_USER = "v_ToUserID";
    /** Param√®tre v_VoiceChatAbonnID. */
    public static final String PARAM_VIDEO_CHAT_ABONN_ID = "v_VoiceChatAbonnID";
    /** Param√®tre v_LE_7S. */
    public static final String PARAM_VIDEO_CHAT_TAUGHT_LANGUAGE = "v_LE_7S";
    /** Param√®tre v_PageNumber. */
    public static final String PARAM_VIDEO_CHAT_PAGE_NUMBER = "v_PageNumber";
    /** Param√®tre v_MaxRows. */
    public static final String PARAM_VIDEO_CHAT_MAX_ROWS = "v_MaxRows";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETCHATCONTACTLIST = "GetChatContactsList";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_VIDEO_CHAT_ADD_USER_FROM_FAV = "AddUserToFavoris";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_VIDEO_CHAT_DELETE_USER_FROM_FAV = "RemoveUserFromFavoris";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_VIDEO_CHAT_IS_FAVORITE = "IsContactFavoris";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_VIDEO_CHAT_PROF_DETAILS = "GetProfileInfo";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_VIDEO_CHAT_REGISTER_MINUTE = "RegisterVoiceChatTime";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETACCESS = "GetUserRights";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETROLEPLAYTEXT = "GetRolePlayText";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GET_OPENTOK_TOKEN_TIME = "GetCurrentTime";

    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETGRAMMARMAINLESSONLIST = "getGrammarMainLessonList";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETGRAMMARDETAILEDLESSONLIST = "getGrammarDetailedLessonList";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETGRAMMARQUIZZ = "getGrammarQuizz";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SENDGRAMMARQUIZZRESPONSES = "sendGrammarQuizzResponses";

    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETVOCABULARYCATEGORYLIST = "getVocabularyCategoryList";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETVOCABULARYCONTENT = "getVocabularyContent";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETVOCABULARYTEST = "getVocabularyTest";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SENDVOCABULARYUSERRESPONSES = "sendVocabularyUserResponses";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETTRANSLATION = "gettranslation";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETMOTHERTONGUELIST = "getmothertonguelist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETCOUNTRYLIST = "getcountrylist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_LOGIN = "login";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SUBSCRIBE = "subscribe";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_FORGOT_PASSWORD = "forgotpassword";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_LOGOUT = "logout";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_THEMENEWS = "tm_getthemelist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SEARCHNEWSTHEME = "tm_search";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_NEWSFORTHEME = "tm_getnewsfeedlist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GET_THEMES = "sv_getthemelist";
	/** Param√®tre la m√©thode webService √† appeler. */
	public static final String METHOD_GET_CATEGORIES = "sv_getcategorylist";
	/** Param√®tre la m√©thode webService √† appeler. */
	public static final String METHOD_GET_NOTES = "sv_getnotelist";

    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GET_VOCPERSO = "pv_getvocabularylist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_UPDATE_VOCPERSO = "pv_update";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_ADD_VOCPERSO = "pv_addword";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_DELETE_VOCPERSO = "pv_delete";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_POST_QUIZZ_VOCPERSO = "pv_senduserresponse";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GENERATE_QUIZZ_VOCPERSO = "pv_gentest";

    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_PROFESSIONAL_FEED = "ps_gettopiclist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_PROFESSIONAL_FEED_ITEM = "ps_getnewsfeedlist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_BUSINESS_FEED = "bs_gettopiclist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_BUSINESS_FEED_ITEM = "bs_getnewsfeedlist";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_NEWSDETAIL = "newsdetail";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SETTIMESPENT = "settimespent";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SENDUSERQUIZRESPONSES = "senduserquizresponses";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_USERPROFILE = "userprofile";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_USERPROGRESS = "myProgress";

    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_GETEVALUATIONTEST = "getevaluationtest";
    /** Param√®tre la m√©thode webService √† appeler. */
    public static final String METHOD_SENDEVALUATIONTEST = "sendevaluationtest";

    /**
     * Each method name below must also have a branch in determineRequestType, or the constructor
     * throws NotImplementedException for it.
     */
    public static final String METHOD_GETSPECIALITYLIST = "getspecialitylist";
    public static final String METHOD_GETINTERESTLIST = "getinterestlist";
    public static final String METHOD_GETMEDIATYPELIST = "getmediatypelist";
    public static final String METHOD_SETUSERPROFILE = "setuserprofile";
    /**
     * Same string as METHOD_SETUSERPROFILE, so both names map to UserProfileUpdate.
     */
    public static final String METHOD_USERPROFILEUPDATE = "setuserprofile";

    /**
     * Computed once when the class is initialised, from whatever Utils.getWsDomain() returns at
     * that moment; the resulting string does not follow later changes to that domain.
     */
    public static final String LINK_BIG_FILE = Utils.getWsDomain() + "/newsite/sevenchat/bigfile.htm";

    /**
     * METHOD_NEWSFEED and METHOD_SEARCHNEWS share one string, so the first branch of
     * determineRequestType types both as NewsFeed.
     */
    public final static String METHOD_NEWSFEED = "newsfeedGet";
    public final static String METHOD_SEARCHNEWS = "newsfeedGet";
    public final static String METHOD_NEWSCOMMENT = "getnewsfeedcomments";
    /**
     * Test-comment name: the constructor types it as TestComment, then swaps the sent method for
     * METHOD_NEWSCOMMENT.
     */
    public final static String METHOD_TESTCOMMENT = "getnewsfeedcomments1";
    public final static String METHOD_ADDLIKE = "addlike";
    public final static String METHOD_ADDFAVORITE = "addfavoris";
    public final static String METHOD_REMOVEFAVORITE = "removefavoris";
    public static final String METHOD_POSTCOMMENT = "postComment";
    public static final String METHOD_POSTCOMMENTATTACHMENT = "uploadAttachment";

    /**
     * Named in isCacheable as never cacheable, even for a GET request.
     */
    public static final String METHOD_GETCHATCONTACTS = "GetOnLineChatContacts";

    // FDA
    public static final String METHOD_GETFDACOMMUNITIES = "getcommunautieslist";
    /**
     * FDA method names; each has its own branch near the end of determineRequestType.
     */
    public static final String METHOD_GETFDATYPE = "getmessageslist";
    public static final String METHOD_GETFDACOMMENTS = "getcommentslist";
    public static final String METHOD_GETFDAPOSTCOMMENTS = "postMessage";
    public static final String METHOD_GETFDASEARCH = "searchMessage";
    public static final String METHOD_GETFDACONTACT = "getFavoriteContacts";


    /**
     * Verb fixed at construction; only Get gives the request a cache context.
     */
    private HTTPMethod httpMethod;
    /**
     * Derived from the name passed to the constructor, before any name substitution, and never
     * changed afterwards.
     */
    private WebServiceRequestType type;
    /**
     * Name actually sent as the method query parameter; it can differ from the name that produced
     * type.
     */
    private String method;

    /**
     * Defaults to false; this class only stores the flag, and toURLString takes its own
     * includeParameters argument instead of reading it.
     */
    private boolean sendParamsInURL;

    /**
     * One value per name, iteration order unspecified, null values allowed; the order of the query
     * string follows this map.
     */
    private HashMap<String, String> parameters;
    /**
     * Kept apart from parameters and never written into the URL by toURLString.
     */
    private HashMap<String, String> headers;

    /**
     * Null for Post requests, which is what makes isCacheable false for them.
     */
    private WebServiceCacheContext cacheContext;

    /**
     * Throws NotImplementedException when method has no branch in determineRequestType, and a
     * NullPointerException for a null method, since that mapper calls equals on it.
     */
    public WebServiceRequest(HTTPMethod httpMethod, String method) {
        this.httpMethod = httpMethod;
        // Typed from the caller's name before the swap below, so METHOD_TESTCOMMENT keeps type
        // TestComment while the request sends getnewsfeedcomments.
        this.type = determineRequestType(method);
        this.method = method;
        // la requête de test appelle la même méthode que les commentaires
        if (method == METHOD_TESTCOMMENT) {
            // == compares references: the swap happens when the METHOD_TESTCOMMENT constant or an
            // equal string literal, which Java interns, is passed, but not for an equal string
            // built at runtime.
            this.method = METHOD_NEWSCOMMENT;
        }

        // Both maps exist before the cache context is built, so the context receives a request
        // whose fields are all assigned.
        this.parameters = new HashMap<>();
        this.headers = new HashMap<>();

        // Only Get requests get a cache context; a Post request keeps it null.
        if (this.httpMethod == HTTPMethod.Get) {
            cacheContext = new WebServiceCacheContext(this);
        }
    }

    /**
     * True only for a Get request whose sent method is neither getevaluationtest nor
     * GetOnLineChatContacts; e.g. a Get login request is cacheable, while a Post request of any
     * kind never is.
     */
    public boolean isCacheable() {
        return getCacheContext() != null
                && !getMethod().equals(METHOD_GETEVALUATIONTEST)
                && !getMethod().equals(METHOD_GETCHATCONTACTS);
    }

    /**
     * Null for every Post request.
     */
    public WebServiceCacheContext getCacheContext() {
        return cacheContext;
    }

    public HTTPMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns the name sent to the service, which for a test-comment request is
     * METHOD_NEWSCOMMENT.
     */
    public String getMethod() { return method; }

    /**
     * Type from the constructor's original name, set once.
     */
    public WebServiceRequestType getType() {
        return type;
    }

    /**
     * Only records the choice for the code that sends the request; nothing in this class changes
     * behaviour on it.
     */
    public void setSendParamsInURL(boolean sendParamsInURL) {
        this.sendParamsInURL = sendParamsInURL;
    }

    /**
     * False unless setSendParamsInURL(true) was called.
     */
    public boolean sendParamsInURL() {
        return this.sendParamsInURL;
    }

    /**
     * Returns the map's live key view, not a copy: it reflects later setParameter calls, and
     * removing a name through it removes that parameter.
     */
    public Set<String> getParameterNames() {
        return this.parameters.keySet();
    }

    public Set<String> getHeaderNames() {
        return this.headers.keySet();
    }

    /**
     * Returns null both for an absent name and for a name stored with a null value.
     */
    public String getParameter(String name) {
        return this.parameters.get(name);
    }

    /**
     * Replaces any earlier value under the same name and returns that earlier value, or null when
     * the name was new or held null.
     */
    public String setParameter(String name, String value) {
        return this.parameters.put(name, value);
    }

    /**
     * Same replace-and-return-previous behaviour as setParameter, on the separate header map.
     */
    public String setHeader(String name, String value) {
        return this.headers.put(name, value);
    }

    /**
     * Null means either no such header or one stored with a null value.
     */
    public String getHeader(String name) {
        return this.headers.get(name);
    }

    /**
     * Builds host + SERVICE_API, then, if includeParameters is true, ?method=<method> followed by
     * &name=value for each parameter. Values are URL-encoded as UTF-8, but names and the method
     * are not. Example: method login with username "a b" gives
     * .../webservice/api.cfc?method=login&username=a+b.
     */
    public String toURLString(boolean includeParameters) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        builder.append(Utils.getWsDomain());
        // Joined without a separator, so a domain ending in a slash would give a double slash
        // before webservice.
        builder.append(WebServiceRequest.SERVICE_API);

        if (includeParameters) {
            // method always comes first, which lets every further parameter be prefixed with &.
            builder.append("?");
            builder.append(WebServiceRequest.PARAM_METHOD);
            builder.append("=");
            builder.append(this.getMethod());

            for (String name : this.getParameterNames()) {
                builder.append("&");
                builder.append(name);
                // A null value writes only the bare name, with no equals sign.
                if (this.getParameter(name) != null) {
                    builder.append("=");
                    // UTF-8 is always available in Java, so the declared
                    // UnsupportedEncodingException does not arise here; URLEncoder turns spaces
                    // into + and escapes characters such as & and =.
                    builder.append(URLEncoder.encode(this.getParameter(name), "UTF-8"));
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // Shows the sent method and the parameter map, e.g. login: {username=a b}; headers are
        // left out.
        return String.format("%1$s: %2$s", this.getMethod(), this.parameters);
    }

    /**
     * Tries each known name with equals in order and returns the first match; when two constants
     * share a string only the earlier branch can match them, and an unlisted name throws
     * NotImplementedException, which aborts the constructor.
     */
    private static WebServiceRequestType determineRequestType(String methodName) {
        WebServiceRequestType type;

        if (methodName.equals(METHOD_NEWSFEED)) {
            type = WebServiceRequestType.NewsFeed;
        } else if (methodName.equals(METHOD_SEARCHNEWSTHEME)) {
            // Theme search and the per-theme feed list both become NewsThemeDetail, so the type
            // alone does not tell them apart.
            type = WebServiceRequestType.NewsThemeDetail;
        } else if (methodName.equals(METHOD_NEWSFORTHEME)) {
            type = WebServiceRequestType.NewsThemeDetail;

            // Vocabulaire PersonnalisÈ
        } else if (methodName.equals(METHOD_UPDATE_VOCPERSO)) {
            type = WebServiceRequestType.UpdateVocPerso;
        } else if (methodName.equals(METHOD_POST_QUIZZ_VOCPERSO)) {
            type = WebServiceRequestType.PostQuizzVocPerso;
        } else if (methodName.equals(METHOD_GENERATE_QUIZZ_VOCPERSO)) {
            type = WebServiceRequestType.GenerateQuizzVocPerso;
        } else if (methodName.equals(METHOD_ADD_VOCPERSO)) {
            type = WebServiceRequestType.AddVocPerso;
        } else if (methodName.equals(METHOD_DELETE_VOCPERSO)) {
            type = WebServiceRequestType.DeleteVocPerso;
            // Fin Vocabulaire PersonnalisÈ

        } else if (methodName.equals(METHOD_THEMENEWS)) {
            type = WebServiceRequestType.NewsTheme;
        } else if (methodName.equals(METHOD_GET_VOCPERSO)) {
            type = WebServiceRequestType.GetVocPerso;
        } else if (methodName.equals(METHOD_GET_THEMES)) {
            type = WebServiceRequestType.GetThemeList;
        } else if (methodName.equals(METHOD_GET_CATEGORIES)) {
            type = WebServiceRequestType.GetCategoriesList;
        } else if (methodName.equals(METHOD_GET_NOTES)) {
            type = WebServiceRequestType.GetNotes;
        } else if (methodName.equals(METHOD_PROFESSIONAL_FEED)) {
            type = WebServiceRequestType.ProfessionalFeed;
        } else if (methodName.equals(METHOD_PROFESSIONAL_FEED_ITEM)) {
            type = WebServiceRequestType.ProfessionalFeedItem;
        } else if (methodName.equals(METHOD_BUSINESS_FEED)) {
            type = WebServiceRequestType.BusinessFeed;
        } else if (methodName.equals(METHOD_BUSINESS_FEED_ITEM)) {
            type = WebServiceRequestType.BusinessFeedItem;
        } else if (methodName.equals(METHOD_SETTIMESPENT)) {
            type = WebServiceRequestType.TimeSpent;
        } else if (methodName.equals(METHOD_NEWSDETAIL)) {
            type = WebServiceRequestType.NewsFeedDetail;
        } else if (methodName.equals(METHOD_SENDUSERQUIZRESPONSES)) {
            type = WebServiceRequestType.QuizResults;
        } else if (methodName.equals(METHOD_USERPROFILE)) {
            type = WebServiceRequestType.UserProfile;
        } else if (methodName.equals(METHOD_USERPROGRESS)) {
            type = WebServiceRequestType.UserProgress;
        } else if (methodName.equals(METHOD_GETTRANSLATION)) {
            type = WebServiceRequestType.Translations;
        } else if (methodName.equals(METHOD_GETMOTHERTONGUELIST)) {
            type = WebServiceRequestType.LanguageList;
        } else if (methodName.equals(METHOD_GETCOUNTRYLIST)) {
            type = WebServiceRequestType.CountryList;
        } else if (methodName.equals(METHOD_LOGIN)) {
            type = WebServiceRequestType.Login;
        } else if (methodName.equals(METHOD_SUBSCRIBE)) {
            type = WebServiceRequestType.Subscribe;
        } else if (methodName.equals(METHOD_FORGOT_PASSWORD)) {
            type = WebServiceRequestType.PasswordReminder;
        } else if (methodName.equals(METHOD_GETEVALUATIONTEST)) {
            type = WebServiceRequestType.EvaluationTest;
        } else if (methodName.equals(METHOD_SENDEVALUATIONTEST)) {
            type = WebServiceRequestType.EvaluationTestResults;
        } else if (methodName.equals(METHOD_GETACCESS)) {
            type = WebServiceRequestType.GetAccess;
        } else if (methodName.equals(METHOD_GETCHATCONTACTLIST)) {
            type = WebServiceRequestType.GetChatContactsList;
        } else if (methodName.equals(METHOD_GETROLEPLAYTEXT)) {
            type = WebServiceRequestType.GetRolePlayText;
        } else if (methodName.equals(METHOD_VIDEO_CHAT_PROF_DETAILS)) {
            type = WebServiceRequestType.GetProfileInfo;
        } else if (methodName.equals(METHOD_VIDEO_CHAT_ADD_USER_FROM_FAV)) {
            type = WebServiceRequestType.AddUserToFavoris;
        } else if (methodName.equals(METHOD_VIDEO_CHAT_DELETE_USER_FROM_FAV)) {
            type = WebServiceRequestType.RemoveUserFromFavoris;
        } else if (methodName.equals(METHOD_VIDEO_CHAT_IS_FAVORITE)) {
            type = WebServiceRequestType.IsContactFavoris;
        } else if (methodName.equals(METHOD_VIDEO_CHAT_REGISTER_MINUTE)) {
            type = WebServiceRequestType.RegisterVoiceChatTime;
        } else if (methodName.equals(METHOD_GET_OPENTOK_TOKEN_TIME)) {
            type = WebServiceRequestType.GetOpenTokExpireTime;
        } else if (methodName.equals(METHOD_GETGRAMMARMAINLESSONLIST)) {
            type = WebServiceRequestType.GetGrammarMainLessonList;
        } else if (methodName.equals(METHOD_GETGRAMMARDETAILEDLESSONLIST)) {
            type = WebServiceRequestType.GetGrammarDetailedLessonList;
        } else if (methodName.equals(METHOD_GETGRAMMARQUIZZ)) {
            type = WebServiceRequestType.GetGrammarQuizz;
        } else if (methodName.equals(METHOD_SENDGRAMMARQUIZZRESPONSES)) {
            type = WebServiceRequestType.GrammarQuizzResults;
        } else if (methodName.equals(METHOD_GETVOCABULARYCATEGORYLIST)) {
            type = WebServiceRequestType.GetVocabularyCategoryList;
        } else if (methodName.equals(METHOD_GETVOCABULARYCONTENT)) {
            type = WebServiceRequestType.GetVocabularyContent;
        } else if (methodName.equals(METHOD_GETVOCABULARYTEST)) {
            type = WebServiceRequestType.GetVocabularyTest;
        } else if (methodName.equals(METHOD_SENDVOCABULARYUSERRESPONSES)) {
            type = WebServiceRequestType.VocabularyUserResults;
        } else if (methodName.equals(METHOD_GETSPECIALITYLIST)) {
            type = WebServiceRequestType.SpecialityList;
        } else if (methodName.equals(METHOD_GETINTERESTLIST)) {
            type = WebServiceRequestType.InterestList;
        } else if (methodName.equals(METHOD_GETMEDIATYPELIST)) {
            type = WebServiceRequestType.MediaTypeList;
        } else if (methodName.equals(METHOD_SETUSERPROFILE)) {
            type = WebServiceRequestType.UserProfileUpdate;
        } else if (methodName.equals(METHOD_NEWSFEED)) {
            type = WebServiceRequestType.NewsSearch;
        } else if (methodName.equals(METHOD_NEWSCOMMENT)) {
            type = WebServiceRequestType.NewsComment;
        } else if (methodName.equals(METHOD_TESTCOMMENT)) {
            type = WebServiceRequestType.TestComment;
        } else if (methodName.equals(METHOD_ADDLIKE)) {
            type = WebServiceRequestType.AddLike;
        } else if (methodName.equals(METHOD_ADDFAVORITE)) {
            type = WebServiceRequestType.AddFavorite;
        } else if (methodName.equals(METHOD_REMOVEFAVORITE)) {
            type = WebServiceRequestType.RemoveFavorite;
        } else if (methodName.equals(METHOD_POSTCOMMENT)) {
            type = WebServiceRequestType.PostComment;
        } else if (methodName.equals(METHOD_POSTCOMMENTATTACHMENT)) {
            type = WebServiceRequestType.PostCommentAttachment;
        } else if (methodName.equals(METHOD_GETCHATCONTACTS)) {
            type = WebServiceRequestType.GetChatContacts;
		} else if (methodName.equals(METHOD_LOGOUT)) {
			type = WebServiceRequestType.Logout;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDACOMMUNITIES)) {
            type = WebServiceRequestType.GetFDACommunities;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDATYPE)) {
            type = WebServiceRequestType.GetFDAType;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDACOMMENTS)) {
            type = WebServiceRequestType.GetFDAComments;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDAPOSTCOMMENTS)) {
            type = WebServiceRequestType.GetFDAPostComments;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDASEARCH)) {
            type = WebServiceRequestType.GetFDASearch;
        } else if (methodName.equals(WebServiceRequest.METHOD_GETFDACONTACT)) {
            type = WebServiceRequestType.GetFDAContact;
		} else {
            // A new service method needs both a constant and a branch above before any request can
            // be built for it.
            throw new NotImplementedException();
        }

        return type;
    }

    /**
     * Only Get leads to a cache context; Post requests are never cacheable.
     */
    public enum HTTPMethod {
        Get,
        Post
    }

}
