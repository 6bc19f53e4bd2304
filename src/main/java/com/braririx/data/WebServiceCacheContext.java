package com.braririx.data;

import com.braririx.data.cache.ICacheContext;

import java.io.File;
import java.io.Serializable;

/**
 * Class which represents a web service cache context
 */
public class WebServiceCacheContext implements ICacheContext, Serializable {

    private static final String WEB_SERVICE_CACHE_DIR = "WebService";
    private static final Object CACHE_GLOBAL = "Global";
    private static final Object CACHE_USER = "User";
    private static final Object CACHE_NEWS_ITEM = "NewsItem";
    private static final Object CACHE_REGISTRATION = "Registration";
    private static final Object CACHE_GRAMMAR_ITEM = "GrammarItem";

    private WebServiceRequest request;
    /**
     * A two-level tree. A context created publicly gets a root parent built from the same request,
     * and the root itself has no parent.
     */
    private WebServiceCacheContext parent;

    /**
     * Initialize a new instance of {@link WebServiceCacheContext}
     *
     * @param request the web service request
     */
    public WebServiceCacheContext(WebServiceRequest request) {
        this(request, false);
    }

    /**
     * Initialize a new instance of {@link WebServiceCacheContext}
     *
     * @param request the web service request
     * @param noParent true if this cache context should be the tree root element
     */
    private WebServiceCacheContext(WebServiceRequest request, boolean noParent) {
        this.request = request;
        if (noParent == false) {
            // Passing true stops the recursion, so the root gets no parent of its own.
            this.parent = new WebServiceCacheContext(request, true);
        }
    }

    /**
     * Get the parent context or null if this cache context is the root context
     *
     * @return the parent context or null if this cache context is the root context
     */
    public WebServiceCacheContext getParent() {
        return parent;
    }

    @Override
    public String getPath() {
        StringBuilder builder = new StringBuilder();
        if (parent != null) {
            builder.append(parent.getPath());
            builder.append(request.getMethod());
            for (String key : request.getParameterNames()) {
                // Excluded so that the cache path does not differ between sessions for an
                // otherwise identical request.
                if (key.equals("sessionid")
                        || key.equals("wsdl")) {
                    continue;
                }
                builder.append("_").append(key).append("-").append(request.getParameter(key));
            }
        } else {
            // append base directory
            builder.append(determineDir(request.getType()));
            // seperate parent from child directories
            builder.append(File.separator);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // Produces "childPath:rootPath" for a child and "rootPath:" for the root.
        return String.format("%1$s:%2$s", getPath(), (getParent() == null ? "" : getParent().getPath()));
    }

    /**
     * Determine the directory to use for a given web service type
     *
     * @param type the web service type
     * @return the directory name
     */
    private String determineDir(WebServiceRequestType type) {
        // Any type not listed below is stored directly under "WebService".
        String dir = WEB_SERVICE_CACHE_DIR;
        switch (type) {
            case Translations:
            case CountryList:
            case LanguageList:
                dir = String.format("%1$s%2$s%3$s", WEB_SERVICE_CACHE_DIR, File.separator, CACHE_GLOBAL);
                break;
            case UserProfile:
            case UserProgress:
            case NewsFeed: {
                String userId = request.getParameter("userid");
                // A missing userid is formatted as "null", so all such requests share the
                // directory "WebService/User/null".
                dir = String.format("%1$s%2$s%3$s%4$s%5$s", WEB_SERVICE_CACHE_DIR, File.separator, CACHE_USER, File.separator, userId);
            }
            break;

            case NewsFeedDetail:
                String newsFeedId = request.getParameter("newsfeedid");
                String userId = request.getParameter("userid");
                // For example, userid 5 and newsfeedid 9 give "WebService/User/5/NewsItem/9".
                dir = String.format("%1$s%2$s%3$s%4$s%5$s%6$s%7$s%8$s%9$s", WEB_SERVICE_CACHE_DIR, File.separator,
                        CACHE_USER, File.separator, userId, File.separator, CACHE_NEWS_ITEM, File.separator, newsFeedId);
                break;
            case EvaluationTest:
                userId = request.getParameter("userid");
                dir = String.format("%1$s%2$s%3$s%4$s%5$s", WEB_SERVICE_CACHE_DIR, File.separator, CACHE_USER,
                        File.separator, userId, File.separator, CACHE_REGISTRATION);
                break;

            case GetGrammarMainLessonList:
                dir = String.format("%1$s%2$s%3$s", WEB_SERVICE_CACHE_DIR, File.separator, CACHE_GRAMMAR_ITEM);
                break;

            case GetGrammarDetailedLessonList:
                String mainLessonId = request.getParameter("mainlessonid");
                dir = String.format("%1$s%2$s%3$s%4$s%5$s", WEB_SERVICE_CACHE_DIR, File.separator,
                        CACHE_GRAMMAR_ITEM, File.separator, mainLessonId);
                break;

            default:
                // intentionally empty
                break;
        }
        return dir;
    }
}
