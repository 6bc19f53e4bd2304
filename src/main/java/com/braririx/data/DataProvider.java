/*
 * Builds the app's web-service requests, runs each through a cache-first path or a serial network
 * queue, and routes results to caller callbacks through a family of inner callback classes. get
 * first delivers a cached copy on the thread-pool executor and then refreshes from the network,
 * while send goes straight to the serial executor; both record the task in tasks until
 * finishRequest removes it. Before the client callback fires, processData applies shared side
 * effects: it stores user data, installs translations, updates cached-media flags and starts audio
 * downloads. Most request builders read userData and guard with checkSession, which reports
 * InvalidSession while it is null. Quiz results, time records and page views are saved through
 * OfflineDataManager while offline, and OfflineDataCallback replays them one at a time whenever
 * onNetworkConnected runs.
 */
package com.braririx.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.NetworkMonitor;
import com.braririx.NotImplementedException;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.API.User;
import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.GrammarFeed;
import com.braririx.data.model.GrammarItem;
import com.braririx.data.model.News;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsItemDetails;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.Question;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.data.model.QuizVocPersoQuestion;
import com.braririx.data.model.QuizVocPersoResult;
import com.braririx.data.model.RegistrationData;
import com.braririx.data.model.TranslationData;
import com.braririx.data.model.UserData;
import com.braririx.data.model.UserProfile;
import com.braririx.data.model.VocabularyContent;
import com.braririx.data.model.VocabularyContentFeed;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.data.offline.OfflineDataManager;
import com.braririx.data.offline.OfflineRecord;
import com.braririx.debug.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the network-availability listener; its onNetworkConnected replays saved offline
 * requests.
 */
public class DataProvider implements NetworkMonitor.INetworkAvailabilityChangedListener {

	/**
	 * Null session id used for an offline login; synchronizeOfflineData sees the null and logs in
	 * online before replaying any record.
	 */
	private static final String EMPTY_SESSION = null;
	/**
	 * Marker file holding "OK", written in a news item's cache directory once its media and
	 * subtitles are found cached, so later checks can skip re-parsing the stored details JSON.
	 */
	private static final String LINKS_FILE = "newsitem.links";
	/**
	 * Marker file for grammar items, written with "OK" once the lesson page is found cached.
	 */
	private static final String GRAMMAR_LINKS_FILE = "grammar.links";
	private static final String VOCABULARY_LINKS_FILE = "vocabulary.links";
	
	private Cache cache;
	private OfflineDataManager offlineDataManager;
	private NetworkMonitor networkMonitor;
	private WebDownloader webDownloader;
	/**
	 * Tasks started by get or send that have not finished yet; finishRequest removes each one, and
	 * cancelCallback scans this list to mute results for a departing client.
	 */
	private List<DataTask> tasks;
	private JsonDataHandler jsonDataHandler;
	private TextService textService;
	private UserService userService;
	/**
	 * Logged-in user state; null until a login completes, and checkSession refuses most requests
	 * while it is null.
	 */
	private UserData userData;
	private IOnOfflineDataSynchronized offlineDataSynchronized;
	/**
	 * Told when the first translation set arrives (prepareReady) or when a translations request
	 * fails while no translation is loaded (prepareError).
	 */
	private IOnPrepareListener onPrepareListener;
	/**
	 * Sent as the dpi parameter of feed and news requests.
	 */
	private String imageSize;
	
	/**
	 * Built on first use by convertISO3ToISO2B.
	 */
	private HashMap<String, String> iso3ToIso2bMap;
	
	/**
	 * Starts a translations request before returning, so a listener set afterwards through
	 * setOnPrepareListener only hears prepareReady if it is in place before that asynchronous
	 * response is processed.
	 */
	public DataProvider(Context context, Locale currentLanguage, UserService userService, TextService textService, NetworkMonitor networkMonitor, Cache cache, WebDownloader webDownloader, String imageSize) {
		this.offlineDataManager = new OfflineDataManager(context);
		
		this.networkMonitor = networkMonitor;
		this.cache = cache;
		this.webDownloader = webDownloader;
		tasks = new ArrayList<DataTask>();
		
		this.textService = textService;
		this.userService = userService;
		this.jsonDataHandler = new JsonDataHandler();
		this.imageSize = imageSize;
		
		prepareTranslations(userService, currentLanguage);
	}
	
	public void setOfflineDataSynchronized(IOnOfflineDataSynchronized offlineDataSynchronized) {
		this.offlineDataSynchronized = offlineDataSynchronized;
	}
	
	public void setOnPrepareListener(IOnPrepareListener onPrepareListener) {
		this.onPrepareListener = onPrepareListener;
	}
	
	public UserData getUserData() {
		return userData;
	}
	
	/**
	 * Prefers the language saved on the user account; without an account it takes the locale's
	 * three-letter code, upper-cases it and maps it through convertISO3ToISO2B, so a German locale
	 * gives "deu", then "DEU", then "GER".
	 */
	public void prepareTranslations(UserService userService, Locale currentLanguage) {
		String language = null;
		UserService.UserAccount userAccount = userService.getUserAccount();
		if (userAccount != null)
			language = userAccount.getLanguage();
		else
			language = convertISO3ToISO2B(currentLanguage.getISO3Language().toUpperCase(currentLanguage));
		
		requestTranslations(language);
	}
	
	/**
	 * Fetches translations for a chosen language cache first and delivers them to callback; a
	 * failure while no translations are loaded falls back to "ENG" through TranslationsCallback.
	 */
	public void updateTranslations(IDataProviderCallback callback, String language) {
		get(createTranslationsRequest(language), callback, new TranslationsCallback(callback));
	}
	
	/**
	 * Variant with no client callback, used at start-up and for the English fallback.
	 */
	private void requestTranslations(String language) {
		get(createTranslationsRequest(language), null, new TranslationsCallback());
	}
	
	/**
	 * Marks each running task whose wrapper callback holds this client callback as ignored; the
	 * task still finishes, but invokeCallbackback then skips the client and CacheTaskCallback does
	 * not start the network refresh.
	 */
	public void cancelCallback(DataProviderCallback callback) {
		for (DataTask task : tasks) {
			BaseCallback btc = (BaseCallback)task.getCallback();
			if (btc != null && btc.getCallback() == callback) {
				task.ignore();
			}
		}
	}
	
	/**
	 * When the cache holds this request, CacheTaskCallback delivers the stored copy and then sends
	 * the same request to the network with webServiceTaskCallback, so the client usually gets two
	 * results, cached then fresh. With no cached copy only the network request runs. A null
	 * webServiceTaskCallback, as the silent details request passes, skips the refresh after a
	 * cached copy.
	 */
	public void get(WebServiceRequest request, IDataProviderCallback callback, WebServiceTaskCallback webServiceTaskCallback) {
		if (cache.isCached(request.getCacheContext())) {
			CacheTaskCallback btc = new CacheTaskCallback(callback, webServiceTaskCallback);
			CacheTask task = new CacheTask(cache, btc);
			tasks.add(task);
			// The thread-pool executor lets cache reads run alongside the serial network queue
			// instead of waiting behind it.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
		else
			send(request, webServiceTaskCallback);
		
	}
	
	/**
	 * Runs on AsyncTask's serial executor, so network requests run one after another in submission
	 * order; the chained callbacks call send from inside a callback to queue their next step.
	 */
	public void send(WebServiceRequest request, DataTask.IDataTaskCallback callback) {
		WebServiceTask task = new WebServiceTask(callback, networkMonitor, cache);
		tasks.add(task);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
	}
	
	/**
	 * Tells the server only when online, then clears every cached response and logs out the User
	 * singleton whether or not the server call ran. The logout request reads userData, so it must
	 * be set when online.
	 */
	public void logout() {
		if (networkMonitor.isConnected()) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "logout");
			request.setParameter("sessionid", userData.getSessionId());
			get(request, null, new WebServiceTaskCallback(null));
		}
		
		cache.removeAllCacheContent();
		
		User.getInstance().logout();
	}
	
	/**
	 * Common base for the callbacks created here: processData applies shared side effects to a
	 * parsed response, and finishRequest drops the task, reports selected failures to the server,
	 * then hands the outcome to invokeCallbackback, which subclasses override to chain further
	 * requests.
	 */
	private class BaseCallback implements DataTask.IDataTaskCallback {
		
		protected IDataProviderCallback callback;
		
		public BaseCallback(IDataProviderCallback callback) {
			this.callback = callback;
		}
		
		public IDataProviderCallback getCallback() {
			return callback;
		}
		
		@Override
		public void processData(WebServiceRequest request, DataObject dataObject) {
			// the cases are WebServiceRequestType ordinals
			switch (request.getType().ordinal()) {
				// Stores the response as the shared user data that checkSession and the request
				// builders read.
				case 16:
					userData = (UserData) dataObject;
					break;
				case 12: 
					// Records whether translations were missing before this response, so
					// prepareReady fires only for the first set and not for later refreshes.
					boolean wasNotTranslated = !textService.hasTranslations();
					textService.setTranslationData((TranslationData)dataObject);
				
					if (wasNotTranslated && onPrepareListener != null)
						onPrepareListener.prepareReady();
					break;
				// News feed responses: refresh each item's cached flag from the cache markers,
				// building the details request with page -1.
				case 22:
					for (NewsItem item : ((NewsFeed)dataObject).getItems()) {
						updateNewsItemCacheInformation(item, -1);
					}
					break;
				// Cases 11 and 9 share this branch and read the response as a professional item
				// whose embedded news feed gets the same cached-flag refresh.
				case 11:
				case 9:
					for (NewsItem i : ((ProfessionalItem)dataObject).getNewsfeed().getItems()) {
						updateNewsItemCacheInformation(i, -1);
					}
					break;					
				case 20:
					for (NewsItem item : ((NewsFeed)dataObject).getItems()) {
						updateNewsItemCacheInformation(item, -1);
					}
					break;					
				// Checks the media and subtitle links of the details without fetching; the
				// returned flag is not used here.
				case 23:
					isNewsItemDetailsCached((NewsItemDetails)dataObject, false);
					break;
				// Starts downloads for quiz sound files that are not cached yet.
				case 41:
					downloadQuizAudio((Quiz)dataObject);
					break;
				// Starts downloads for vocabulary sounds that are not cached yet.
				case 62:
					downloadVocabularyContentAudio((VocabularyContentFeed)dataObject);
					break;
				// Both grammar feed cases refresh each item's cached flag, which can start
				// downloading a missing lesson page.
				case 57:
					for (GrammarItem item : ((GrammarFeed)dataObject).getItems()) {
						updateGrammarItemCacheInformation(item);
					}
					break;
				case 58:
					for (GrammarItem item : ((GrammarFeed)dataObject).getItems()) {
						updateGrammarItemCacheInformation(item);
					}
					break;
			}
		}

		@Override
		public void finishRequest(DataTask task, ResponseData data) {
			// Removing the task first keeps tasks limited to work still in flight, so
			// cancelCallback no longer sees it.
			tasks.remove(task);
			DataError error = data.getError();
		
			// Network errors are always reported to the server through sendError; service errors
			// only for settimespent requests.
			if (error != null && shouldSendError(data.getRequest(), error)) {
				try {
					WebServiceRequest failedRequest = data.getRequest();
					// Requests carrying a password or userinfo are reported by method name only,
					// so credentials do not end up in the error text; other requests send their
					// full URL string.
					boolean hasCredentials = failedRequest.getParameter("password") != null || failedRequest.getParameter("userinfo") != null;
					sendError(String.format("Error sending data (%1$s)", error.getMessage()), hasCredentials ? String.valueOf(failedRequest.getMethod()) : failedRequest.toURLString(true));
				} catch (UnsupportedEncodingException e) { 
					
					Log.e(DataProvider.this, e); 
				}
			}
			
			invokeCallbackback(task, data);
		}		
		
		/**
		 * A translations failure while none are loaded reaches the prepare listener even when no
		 * client callback is attached. The client then gets either onDataProviderError or
		 * onDataReceived, unless the task was ignored or no callback was given.
		 */
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			if (!textService.hasTranslations() && data.getRequest().getType() == WebServiceRequestType.Translations && data.getError() != null && onPrepareListener != null)
				onPrepareListener.prepareError();
			
			if (!task.isIgnored() && callback != null) {
				if (data.getError() != null) {
					callback.onDataProviderError(data.getRequest().getType(), data.getError());
				}
				else
					callback.onDataReceived(data.getRequest().getType(), data.getDataObject());
			}		
			
		}
		
		private boolean shouldSendError(WebServiceRequest request, DataError e) {
			// Any other error type is never reported.
			return (e.getType() == DataError.ErrorType.NetworkError) || (e.getType() == DataError.ErrorType.ServiceError && request.getMethod().equals("settimespent"));
		}
	}
	
	/**
	 * Callback for network responses: after the shared side effects it prunes cached news details
	 * for items no longer present in a freshly fetched NewsFeed or professional item feed. Cached
	 * copies delivered through CacheTaskCallback skip this pruning, because that class extends
	 * BaseCallback directly.
	 */
	private class WebServiceTaskCallback extends BaseCallback {
		 
		public WebServiceTaskCallback(IDataProviderCallback callback) {
			super(callback);
		}
		
		@Override
		public void processData(WebServiceRequest request, DataObject dataObject) {
			super.processData(request, dataObject);
			switch (request.getType()) {
			case NewsFeed:
				cleanOldNewsFeedItems((NewsFeed)dataObject);
				break;
			case ProfessionalFeedItem:
				ProfessionalItem pi = (ProfessionalItem)dataObject;
				cleanOldNewsFeedItems(pi.getNewsfeed());
				break;
			}
		}
	}
	
	private class TranslationsCallback extends WebServiceTaskCallback {
		
		public TranslationsCallback() {
			super(null);
		}
		
		public TranslationsCallback(IDataProviderCallback callback) {
			super(callback);
		}

		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			super.invokeCallbackback(task, data);
			
			// After a failed translations request with nothing loaded, retries once in English;
			// the retry carries mothertongue "ENG", so if it fails too this test is false and the
			// chain stops. Example: "FRE" fails, "ENG" is requested, "ENG" fails, nothing more is
			// sent.
			if (data.getError() != null && !textService.hasTranslations() && !"ENG".equals(data.getRequest().getParameter("mothertongue")))
				requestTranslations("ENG");
		}
	}
	
	/**
	 * Wraps a cache read: the client gets the cached copy first, then the same request is sent to
	 * the network with the saved network callback.
	 */
	private class CacheTaskCallback extends BaseCallback {

		private DataTask.IDataTaskCallback webServiceTaskCallback;
		
		public CacheTaskCallback(IDataProviderCallback callback, DataTask.IDataTaskCallback wstc) {
			super(callback);
			this.webServiceTaskCallback = wstc;
		}

		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			
			super.invokeCallbackback(task, data);
			
			// An ignored task or a null network callback ends the chain here, so cancelling a
			// client also stops the refresh.
			if (!task.isIgnored() && webServiceTaskCallback != null)
				send(data.getRequest(), webServiceTaskCallback);
		}	
	}
	
	/**
	 * Two-step chain for video-call data: the contact list response is kept, a role-play text
	 * request for the user's taught language follows, and the client gets the contact data with
	 * the role-play text merged in under the GetRolePlayText type. The first step is not passed to
	 * the client, and an error at either step goes straight to the client without the base
	 * handling.
	 */
	private class VideoCallDataCallback extends WebServiceTaskCallback {
		
		private VideoCallData videoCallData;
		
		public VideoCallDataCallback(IDataProviderCallback callback) {
			super(callback);
		}
		
		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			
			if (data.getError() != null) {
				if (callback != null)
					callback.onDataProviderError(data.getRequest().getType(), data.getError());
			} else {
				switch (data.getRequest().getType()) {
					case GetChatContactsList: {
						videoCallData = (VideoCallData)data.getDataObject();
						WebServiceRequest request = createRolePlayRequest(); 
						// Reuses this callback so the second response lands in the GetRolePlayText
						// branch with videoCallData already set.
						send(request, this);
						break;
					}
					case GetRolePlayText: {
						VideoCallData newData = (VideoCallData)data.getDataObject();
						videoCallData.setRolePlayText(newData.getRolePlayText());
						if (callback != null && !task.isIgnored())
							callback.onDataReceived(WebServiceRequestType.GetRolePlayText, videoCallData);
						// Once the chain completes, starts replaying any saved offline requests.
						onNetworkConnected();
						break;
					}
				}
			}
		}	
		
		/**
		 * Same request as requestRolePlayText builds; it reads userData, so that must be set.
		 */
		private WebServiceRequest createRolePlayRequest() {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetRolePlayText");
			request.setParameter("v_LE_7S", userData.getTaughtLanguage()); 

			return request;
		}
	}
	
	/**
	 * Runs registration as Subscribe, then Login with the new credentials, then Translations for
	 * the chosen language, and gives the client the RegistrationData under the Subscribe type only
	 * after the last step. An error at any step is reported as a Subscribe error; any other
	 * response type throws NotImplementedException.
	 */
	private class RegisterCallback extends WebServiceTaskCallback {

		private RegistrationData registrationData;
		public RegisterCallback(IDataProviderCallback callback) {
			super(callback);
		}

		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			if (data.getError() != null) {
				if (callback != null)
					callback.onDataProviderError(WebServiceRequestType.Subscribe, data.getError());
			} else {
				
				WebServiceRequest request = null;
				switch (data.getRequest().getType()) {
				case Subscribe:
					// Kept across the chain, because the Login and Translations steps read its
					// credentials and language.
					this.registrationData = (RegistrationData)data.getDataObject();
					request = createLoginRequest(registrationData.getUserName(), registrationData.getPassword(), registrationData.getLanguage(), registrationData.getUserInfo());
					send(request, this);
					break;
				case Login:
					request = createTranslationsRequest(registrationData.getLanguage());
					send(request, this);
					break;
				case Translations:
					if (callback != null)
						callback.onDataReceived(WebServiceRequestType.Subscribe, registrationData);
					break;
				default:
					throw new NotImplementedException();
				}
			}
		}
	}
	
	/**
	 * Runs login as Login, then GetAccess for the user's rights, then Translations, and gives the
	 * client the merged UserData under the Login type only at the end. Its own userData field
	 * holds the login result during the chain; the outer DataProvider field is not assigned in
	 * this class.
	 */
	private class LoginCallback extends WebServiceTaskCallback {

		private UserData userData;
		public LoginCallback(IDataProviderCallback callback) {
			super(callback);
		}

		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			if (data.getError() != null) {
				if (callback != null)
					callback.onDataProviderError(data.getRequest().getType(), data.getError());
			} else {
				
				WebServiceRequest request = null;
				if (data.getRequest().getType() == WebServiceRequestType.Login){
					this.userData = (UserData)data.getDataObject();
					//render the user rights
					request = createtUserAccess(userData);
					send(request, this);	
	
				} else if (data.getRequest().getType() == WebServiceRequestType.GetAccess){
					
					UserData tempUser = (UserData)data.getDataObject();
					// Copies the five rights fields from the GetAccess response onto the login
					// result instead of replacing it, keeping the session id and profile from the
					// login step.
					this.userData.setAllowed(tempUser.isAllowed());
					this.userData.setAllowedToChat(tempUser.isAllowedToChat());
					this.userData.setDatasTypeMedia(tempUser.getDatasTypeMedia());
					this.userData.setAbonnId(tempUser.getAbonnId());
					this.userData.setCreditsVoiceDispo(tempUser.getCreditsVoiceDispo());

					request = createTranslationsRequest(userData.getLanguage());
					send(request, this);
					
				} else {
					if (callback != null && !task.isIgnored())
						callback.onDataReceived(WebServiceRequestType.Login, userData);
					
					// A completed login is the point where saved offline records can be replayed
					// with a valid session.
					onNetworkConnected();
				}
			}
		}
	}

	
	/**
	 * No session needed: these lookup lists are fetched before login, cache first, and the ones
	 * below take the mothertongue for their text.
	 */
	public void requestLanguages(IDataProviderCallback callback){
		
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getmothertonguelist");
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	public void requestSpecialities(IDataProviderCallback callback, String language){
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getspecialitylist");
		request.setParameter("mothertongue", language);
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	public void requestInterests(IDataProviderCallback callback, String language){
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getinterestlist");
		request.setParameter("mothertongue", language);
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	public void requestMediaTypes(IDataProviderCallback callback, String language){
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getmediatypelist");
		request.setParameter("mothertongue", language);
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	public void requestCountries(IDataProviderCallback callback){
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getcountrylist");
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	/**
	 * Session requests below share one pattern: checkSession reports InvalidSession and returns
	 * false while userData is null; otherwise the session id is added and the request goes through
	 * get, cache first.
	 */
	public void requestThemes(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetThemeList, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "sv_getthemelist");
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestCategories(long themeId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetCategoriesList, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "sv_getcategorylist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("themeid", Long.toString(themeId));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestNotes(long categoryId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetNotes, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "sv_getnotelist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("categoryid", Long.toString(categoryId));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestVocPerso(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_getvocabularylist");
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void deleteVocPerso(Long vocPersoId, IDataProviderCallback callback) {
		// A missing session is reported under the GetVocPerso type.
		if (checkSession(WebServiceRequestType.GetVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_delete");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("vocpersoid", Long.toString(vocPersoId));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void updateVocPerso(Long vocPersoId, String translation, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.UpdateVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_update");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("vocpersoid", Long.toString(vocPersoId));
			request.setParameter("translation", translation);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}

	
	/**
	 * Word, translation and example each go through Utils.maxCar before they are sent; vocId and
	 * sourceId are sent as given.
	 */
	public void addVocPerso(String word, String translation, String example, String vocId, String sourceId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.AddVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_addword");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("word", Utils.maxCar(word).replace('\"', '\"'));
			request.setParameter("translation", Utils.maxCar(translation).replace('\"', '\"'));
			request.setParameter("example", Utils.maxCar(example).replace('\"', '\"'));
			request.setParameter("vocid", vocId);
			request.setParameter("sourceid", sourceId);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Short form with no example and no vocabulary id; sourceid is sent as "0".
	 */
	public void addVocPerso(String word, String translation, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.AddVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_addword");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("word", Utils.maxCar(word).replace('\"', '\"'));
			request.setParameter("translation", Utils.maxCar(translation).replace('\"', '\"'));
			request.setParameter("sourceid", "0");
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void generateQuizzVocPerso(int typeSelection, String nbQuestion, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GenerateQuizzVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "pv_gentest");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("typeselection", Integer.toString(typeSelection));
			request.setParameter("nbquestion", nbQuestion);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Returns true only when the answers were sent online. Offline, the request is saved for
	 * replay, a local result is built from the questions and delivered at once under
	 * UserQuizzVocPerso, and false is returned. A serialisation failure reports ServiceError.
	 * callback is called without a null check on the offline and failure paths, so it must be
	 * non-null.
	 */
	public boolean sendQuizzVocPerso(Glist<QuizVocPersoQuestion> questions, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.PostQuizzVocPerso, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "pv_senduserresponse");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());

			try {
				request.setParameter("JsonDATA", jsonDataHandler.writeQuizVocPersoResult(questions).toString());
				
				if (networkMonitor.isConnected()) {
					send(request, new WebServiceTaskCallback(callback));
					return true;
				} else {
					offlineDataManager.save(request);
					QuizVocPersoResult result = questions.createOfflineResults();
					callback.onDataReceived(WebServiceRequestType.UserQuizzVocPerso, result);
					return false;
				}
			} catch (DataFormatException e) {
				callback.onDataProviderError(request.getType(), new DataError(DataError.ErrorType.ServiceError));
				return false;
			}
		}
		return false;
	}
	
	public void requestProfessionalFeed(IDataProviderCallback callback) {	
		if (checkSession(WebServiceRequestType.ProfessionalFeed, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "ps_gettopiclist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("dpi", imageSize);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestProfessionalFeedItem(long topicId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.ProfessionalFeedItem, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "ps_getnewsfeedlist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("wsdl", null);
			request.setParameter("userid", Long.toString(userData.getId()));
			request.setParameter("dpi", imageSize);
			request.setParameter("topicid", Long.toString(topicId));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestBusinessFeed(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.BusinessFeed, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "bs_gettopiclist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("dpi", imageSize);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestBusinessFeedItem(long topicId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.BusinessFeedItem, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "bs_getnewsfeedlist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("wsdl", null);
			request.setParameter("userid", Long.toString(userData.getId()));
			request.setParameter("dpi", imageSize);
			request.setParameter("topicid", Long.toString(topicId));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestNewsThemes(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.NewsTheme, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "tm_getthemelist");
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestNewsForTheme(IDataProviderCallback callback, long themeId) {
		if (checkSession(WebServiceRequestType.NewsThemeDetail, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "tm_getnewsfeedlist");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("themeid", Long.toString(themeId));
			request.setParameter("dpi", imageSize);
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Sends the same newsfeedGet method as requestSearchNews, but with isSearch "0", mvd "0" and
	 * no filters.
	 */
	public void requestNewsFeed(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.NewsFeed, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "newsfeedGet");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId())); 
			request.setParameter("dpi", imageSize);
			
			request.setParameter("isSearch", "0");
			request.setParameter("mvd", "0");
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Uses send, so comments always come from the network and are never served from cache, unlike
	 * the test comments below, which go through get.
	 */
	public void requestNewsComment(long newsFeedId, int page, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.NewsComment, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getnewsfeedcomments");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("newsfeedid", Long.toString(newsFeedId));
			request.setParameter("currentpage", Long.toString(page));
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestTestComment(long newsFeedId, int page, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.TestComment, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getnewsfeedcomments1");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("newsfeedid", Long.toString(newsFeedId));
			request.setParameter("currentpage", Long.toString(page));
			request.setParameter("test", "1");
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * With silent true the network callback is null: a cached copy is delivered with no network
	 * refresh after it.
	 */
	public void requestNewsItemDetails(long newsFeedId, int page, IDataProviderCallback callback, boolean silent) {
		if (checkSession(WebServiceRequestType.NewsFeedDetail, callback)) {
			get(createNewsItemDetailsRequest(newsFeedId, page), callback, silent ? null : new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestUserProfile(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.UserProfile, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "userprofile");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Packs the profile into a JSON string sent as userinfo; if building the JSON fails the
	 * parameter is an empty string. Because the request carries userinfo, a network failure is
	 * reported by method name only.
	 */
	public void requestUserProfileUpdate(IDataProviderCallback callback, UserProfile profile) {
		if (checkSession(WebServiceRequestType.UserProfileUpdate, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "setuserprofile");
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			
			String userInfoData = "";
			JSONObject userInfo = new JSONObject();
			try {
				userInfo.put("firstname", profile.getFirstName());
				userInfo.put("lastname", profile.getLastName());
				userInfo.put("login", profile.getLogin());
				userInfo.put("password", profile.getPassword());
				userInfo.put("pseudo", profile.getPseudo());
				userInfo.put("email", profile.getEmail());
				userInfo.put("specialtyid", profile.getSpecialtyId());
				userInfo.put("languagetaught", profile.getCurrentLanguageTaught());
				userInfo.put("mothertongue", profile.getLanguage());
				JSONArray interestIds = new JSONArray();
				for (Long id : profile.getInterestIds()) {
					interestIds.put(id);
				}
				userInfo.put("interests", interestIds);
				
				userInfoData = userInfo.toString();
			} catch (JSONException e) { e.printStackTrace(); }
			request.setParameter("userinfo", userInfoData);
					
			
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Does not call checkSession, so userData must already be set; the session id is read
	 * directly.
	 */
	public void requestSearchNewsThematique(IDataProviderCallback callback, long themeId, String mediaType, String difficultyLevel, String titre, String newsOrQuizz, String titreVideo) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "tm_search");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("themeid",Long.toString(themeId));
		request.setParameter("difficultylevel",difficultyLevel);
		request.setParameter("mediatype",mediaType);
		request.setParameter("title",titre);
		request.setParameter("limit",newsOrQuizz);
		request.setParameter("studied",titreVideo);
		request.setParameter("dpi", imageSize);
		
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	/**
	 * Empty interest, level, media-type and limit filters are left out; title and studied are
	 * always sent. Each of those four filters must be non-null, since equalsIgnoreCase is called
	 * on it.
	 */
	public void requestSearchNews(IDataProviderCallback callback, String myInterests, String mediaType, String levelMyles, String titleArticle, String newsOrQuiz, String studyArticle, String evaluationArticle) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "newsfeedGet");
		request.setParameter("sessionid",userData.getSessionId());
		if (!myInterests.equalsIgnoreCase("")) request.setParameter("interestid", myInterests);				
		if (!levelMyles.equalsIgnoreCase("")) request.setParameter("difficultylevel",levelMyles);
		if (!mediaType.equalsIgnoreCase("")) request.setParameter("mediatype",mediaType);
		request.setParameter("title",titleArticle);
		if (!newsOrQuiz.equalsIgnoreCase("")) request.setParameter("limit",newsOrQuiz);
		request.setParameter("studied", studyArticle);
		
		// Ici le request est toujours 1  pour recherche
		request.setParameter("isSearch", "1");
		request.setParameter("mvd", evaluationArticle);
		
		get(request, callback, new WebServiceTaskCallback(callback));
	}
	
	/**
	 * The favorite, like and comment actions below skip checkSession, so userData must already be
	 * set; the favorite and like requests use send and bypass the cache.
	 */
	public void requestAddFavorite(IDataProviderCallback callback, Long userIdToAdd) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "addfavoris");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("useridtoadd", Long.toString(userIdToAdd));
		send(request, new WebServiceTaskCallback(callback));
	}
	
	public void requestRemoveFavorite(IDataProviderCallback callback, Long userIdToAdd) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "removefavoris");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("useridToRemove", Long.toString(userIdToAdd));
		send(request, new WebServiceTaskCallback(callback));
	}
	
	public void requestCommentLike(IDataProviderCallback callback, Long commentId) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "addlike");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("commentid", Long.toString(commentId));
		send(request, new WebServiceTaskCallback(callback));
	}
	
	public void requestNewsLike(IDataProviderCallback callback, Long newsfeedid) { 
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "addlike");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("newsfeedid", Long.toString(newsfeedid));
		send(request, new WebServiceTaskCallback(callback));
	} 
	
	public void requestPostComment(IDataProviderCallback callback, Long newsfeedid, String comment) { 
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "postComment");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("newsfeedid", Long.toString(newsfeedid));
		request.setParameter("comment", comment);
		get(request, callback, new WebServiceTaskCallback(callback));
	}  
	
	public void requestQuizPostComment(IDataProviderCallback callback, Long newsfeedid, String comment) { 
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "postComment");
		request.setParameter("sessionid",userData.getSessionId());
		request.setParameter("newsfeedid", Long.toString(newsfeedid));
		request.setParameter("comment", comment);
		request.setParameter("test", "1");
		get(request, callback, new WebServiceTaskCallback(callback));
	} 
	
	public void requestPostCommentAttachment(IDataProviderCallback callback, Long newsfeedid, Bitmap attachment) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "uploadAttachment");
		request.setParameter("sessionid",userData.getSessionId());
		get(request, callback, new WebServiceTaskCallback(callback));
	} 
	
	/**
	 * Builds the GetUserRights request from a user's id and taught language; LoginCallback sends
	 * it as the step after Login.
	 */
	public WebServiceRequest createtUserAccess(UserData currentUserData){
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetUserRights");
		request.setParameter("v_UserID", Long.toString(currentUserData.getId()));  
		request.setParameter("v_LE_7S",currentUserData.getTaughtLanguage());
		return request;
	}
			

	public void requestUserProgress(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.TimeSpent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "myProgress");
			request.setParameter("sessionid",userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * The request itself carries no session; the session check only decides whether it runs, and a
	 * missing session is reported under TimeSpent, as in the chat requests below.
	 */
	public void requestOpenTokTokenTime(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.TimeSpent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetCurrentTime");
			send(request, new WebServiceTaskCallback(callback));
		}
	} 
	
	/**
	 * Downloads WebServiceRequest.LINK_BIG_FILE with no cache context and reports progress through
	 * the given listener.
	 */
	public void requestStabiltyTest( WebDownloader.IDownloadListener dListener) {
			webDownloader.download(null, WebServiceRequest.LINK_BIG_FILE, dListener);
	}
	
	/**
	 * Uses VideoCallDataCallback, so the client gets the contact page only after the role-play
	 * text has been fetched and merged; requestNextContacts sends the same contact-list request
	 * with a plain callback and no role-play step.
	 */
	public void requestVideoCallData(IDataProviderCallback callback, int nbPages, int pageId) {
		if (checkSession(WebServiceRequestType.TimeSpent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetChatContactsList");
			request.setParameter("v_UserID", Long.toString(userData.getId()));
			request.setParameter("v_LE_7S", userData.getTaughtLanguage());
			request.setParameter("v_MaxRows", Integer.toString(nbPages));
			request.setParameter("v_VoiceChatAbonnID", userData.getAbonnId());
			request.setParameter("v_PageNumber", Integer.toString(pageId));
			
			send(request, new VideoCallDataCallback(callback));
		}
	}
	
	public void requestChatContactData(IDataProviderCallback callback, String targetChatIDs) {
		if (checkSession(WebServiceRequestType.TimeSpent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetOnLineChatContacts");
			request.setParameter("v_UserID", Long.toString(userData.getId()));
			request.setParameter("v_UserIDList", targetChatIDs);
			request.setParameter("v_LE_7S", userData.getTaughtLanguage());
			
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestNextContacts(IDataProviderCallback callback, int nbPages, int pageId) {
		if (checkSession(WebServiceRequestType.TimeSpent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetChatContactsList");
			request.setParameter("v_UserID", Long.toString(userData.getId())); 
			request.setParameter("v_LE_7S", userData.getTaughtLanguage());
			request.setParameter("v_VoiceChatAbonnID", userData.getAbonnId());
			request.setParameter("v_MaxRows", Integer.toString(nbPages));
			request.setParameter("v_PageNumber", Integer.toString(pageId));

			send(request, new WebServiceTaskCallback(callback));
		}
	}
	/**
	 * No session check and no userData access; targetId is sent as the user id.
	 */
	public void requestChatUserProfileInfo(IDataProviderCallback callback, int targetId) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetProfileInfo");
		request.setParameter("v_UserID", Integer.toString(targetId));
		send(request, new WebServiceTaskCallback(callback));
	}
	public void requestIsChatUserFavorite(IDataProviderCallback callback, String targetId) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "IsContactFavoris");
		request.setParameter("v_UserID", Long.toString(userData.getId())); 
		request.setParameter("v_UserFavorisID", targetId);
		send(request, new WebServiceTaskCallback(callback));
	}
	/**
	 * Reads the id from userService's saved account rather than userData, so such an account must
	 * exist.
	 */
	public void requestDeleteUserFromFavorites(IDataProviderCallback callback, int targetId) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "RemoveUserFromFavoris");
		request.setParameter("v_UserID", Long.toString(userService.getUserAccount().getId())); 
		request.setParameter("v_UserFavorisID", Integer.toString(targetId));
		send(request, new WebServiceTaskCallback(callback));
	}
	public void requestAddUserFromFavorites(IDataProviderCallback callback, int targetId) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "AddUserToFavoris");
		request.setParameter("v_UserID", Long.toString(userService.getUserAccount().getId())); 
		request.setParameter("v_UserFavorisID", Integer.toString(targetId));
		send(request, new WebServiceTaskCallback(callback));
	}

	public void sendMinuteCreditCount(IDataProviderCallback callback, String targetId, String minuteCredit) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "RegisterVoiceChatTime");
		request.setParameter("v_FromUserID", targetId);
		request.setParameter("v_ToUserID", minuteCredit);
		request.setParameter("v_VoiceChatAbonnID", userData.getAbonnId());
		
		send(request, new WebServiceTaskCallback(callback));
	}
	
	public void requestEvaluationTest(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.EvaluationTest, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getevaluationtest");
			request.setParameter("userid", Long.toString(userData.getId()));
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Unlike the other quiz senders there is no offline path: the result is sent whenever
	 * serialisation succeeds, and a serialisation failure reports ServiceError to callback.
	 */
	public void sendEvaluationTestResults(Quiz quiz, String[] answers, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.EvaluationTestResults, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "sendevaluationtest");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			
			try {
				request.setParameter("JSONdata", jsonDataHandler.writeQuizResult(quiz, answers).toString());
				send(request, new WebServiceTaskCallback(callback));
			} catch (DataFormatException e) {
				callback.onDataProviderError(request.getType(), new DataError(DataError.ErrorType.ServiceError));
			}
		}
	}
	
	/**
	 * Same online/offline split as sendQuizzVocPerso: true when sent, false when saved for replay
	 * (the local result from the quiz and answers goes to callback under QuizResults) or when the
	 * session check or serialisation fails.
	 */
	public boolean sendQuizRezults(NewsItemDetails details, String[] answers, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.QuizResults, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "senduserquizresponses");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			request.setParameter("newsfeedid", Long.toString(details.getId()));
			
			try {
				request.setParameter("JSONdata", jsonDataHandler.writeQuizResult(details.getQuiz(), answers).toString());
				
				if (networkMonitor.isConnected()) {
					send(request, new WebServiceTaskCallback(callback));
					return true;
				} else {
					offlineDataManager.save(request);
					QuizResults result = details.getQuiz().createOfflineResults(answers);
					callback.onDataReceived(WebServiceRequestType.QuizResults, result);
					return false;
				}
			} catch (DataFormatException e) {
				callback.onDataProviderError(request.getType(), new DataError(DataError.ErrorType.ServiceError));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Offline results are delivered under GrammarQuizzResults; the saved request keeps
	 * mainlessonid for replay.
	 */
	public boolean sendGrammarQuizResults(long mainLessonId, Quiz quiz, String[] answers, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GrammarQuizzResults, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "sendGrammarQuizzResponses");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("mainlessonid", Long.toString(mainLessonId));
			
			try {
				request.setParameter("JSONdata", jsonDataHandler.writeGrammarQuizResult(quiz, answers).toString());
				
				if (networkMonitor.isConnected()) {
					send(request, new WebServiceTaskCallback(callback));
					return true;
				} else {
					offlineDataManager.save(request);
					QuizResults result = quiz.createOfflineResults(answers);
					callback.onDataReceived(WebServiceRequestType.GrammarQuizzResults, result);
					return false;
				}
			} catch (DataFormatException e) {
				callback.onDataProviderError(request.getType(), new DataError(DataError.ErrorType.ServiceError));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * A missing session is reported as QuizResults, while an offline local result is delivered
	 * under VocabularyUserResults.
	 */
	public boolean sendVocabularyQuizRezults(Quiz quiz, long categoryId, long categoryPage, String[] answers, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.QuizResults, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "sendVocabularyUserResponses");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("categoryid", Long.toString(categoryId));
			request.setParameter("categorypage", Long.toString(categoryPage));
			
			try {
				request.setParameter("JSONdata", jsonDataHandler.writeVocabularyQuizResult(quiz, answers).toString());
				
				if (networkMonitor.isConnected()) {
					send(request, new WebServiceTaskCallback(callback));
					return true;
				} else {
					offlineDataManager.save(request);
					QuizResults result = quiz.createOfflineResults(answers);
					callback.onDataReceived(WebServiceRequestType.VocabularyUserResults, result);
					return false;
				}
			} catch (DataFormatException e) {
				callback.onDataProviderError(request.getType(), new DataError(DataError.ErrorType.ServiceError));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Records time spent with no client callback, so a missing session drops the record silently.
	 * Offline the request is saved for replay; a serialisation error is only logged.
	 */
	public void sendTimes(long newsFeedId, String description, Date start, Date end) {
		if (checkSession(WebServiceRequestType.QuizResults, null)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "settimespent");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			// A newsFeedId of 0 leaves the newsfeedid parameter out.
			if (newsFeedId != 0)
				request.setParameter("newsfeedid", Long.toString(newsFeedId));
			
			try {
				request.setParameter("JSONdata", jsonDataHandler.writeTimes(description, start, end).toString());
				if (networkMonitor.isConnected())
					send(request, new WebServiceTaskCallback(null));
				else
					offlineDataManager.save(request);
			} catch (DataFormatException e) {
				Log.e(this, e);
			}
		}
	}
	
	/**
	 * Sends an error report as a settimespent record whose start and end are both now, with API
	 * level, device name and details in the description. It is sent only when online and never
	 * saved offline. ErrorCallback overrides finishRequest, so a failure of this report is not
	 * itself reported, which would otherwise repeat through shouldSendError for settimespent
	 * service errors.
	 */
	public void sendError(String description, String details) {
		if (userData != null) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "settimespent");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			
			try {
				Date now = new Date();
				// Example: "Error sending data (timeout)" with details "logout" becomes
				// Error:<Error sending data (timeout)> System:<Android API 30> DeviceInfo:
				// <device> Description:<logout>.
				description = String.format("Error:<%1$s> System:<Android API %2$s> DeviceInfo: <%3$s> Description:<%4$s>", description, Build.VERSION.SDK_INT, Build.DEVICE, details);
				request.setParameter("JSONdata", jsonDataHandler.writeTimes(description, now, now).toString());
				Log.i(this, "Send error: %1$s", description);
				if (networkMonitor.isConnected())
					send(request, new ErrorCallback());
			} catch (DataFormatException e) {
				Log.e(this, e);
			}
		}
	}
	
	/**
	 * Logs a page visit as a settimespent record running from startDate to now, with page name,
	 * id, API level, device and app version in the description; saved for replay while offline.
	 */
	public void sendPageView(String pageName, long pageId, Date startDate) {
		if (userData != null) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "settimespent");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			
			try {
				Date now = new Date();
				String versionName = "";
				Context context = Application.getContext();
				// A missing package entry leaves versionName empty instead of failing the record.
				try {
					versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				String description = String.format("PageName:<%1$s> PageId:<%2$s> System:<Android API %3$s> DeviceInfo: <%4$s %5$s>", pageName, pageId, Build.VERSION.SDK_INT, Build.DEVICE, versionName);
				request.setParameter("JSONdata", jsonDataHandler.writeTimes(description, startDate, now).toString());
				if (networkMonitor.isConnected())
					send(request, new ErrorCallback());
				else
					offlineDataManager.save(request);
			} catch (DataFormatException e) {
				Log.e(this, e);
			}
		}
	}
	
	/**
	 * Same as the other overload, with the category id added to the description.
	 */
	public void sendPageView(String pageName, long categoryId, long pageId, Date startDate) {
		if (userData != null) {
			Context context = Application.getContext();
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "settimespent");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			request.setParameter("userid", Long.toString(userData.getId()));
			
			try {
				String versionName = "";
				Date now = new Date();
				try {
					versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				String description = String.format("PageName:<%1$s> CategoryId:<%2$s> PageId:<%3$s> System:<Android API %4$s> DeviceInfo: <%5$s %6$s>", pageName,categoryId, pageId, Build.VERSION.SDK_INT, Build.DEVICE, versionName);
				request.setParameter("JSONdata", jsonDataHandler.writeTimes(description, startDate, now).toString());
				if (networkMonitor.isConnected())
					send(request, new ErrorCallback());
				else
					offlineDataManager.save(request);
			} catch (DataFormatException e) {
				Log.e(this, e);
			}
		}
	}
	
	/**
	 * Only checks that user data exists; a null session id, as after an offline login, still
	 * passes.
	 */
	private boolean checkSession(WebServiceRequestType requestType, IDataProviderCallback callback) {
		if (userData == null) {
			if (callback != null)
				callback.onDataProviderError(requestType, new DataError(DataError.ErrorType.InvalidSession));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Both password and userinfo are set here, so a failed login is reported to the server by
	 * method name only.
	 */
	private WebServiceRequest createLoginRequest(String username, String password, String language, String userInfo) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "login");
		request.setParameter("username", username);
		request.setParameter("password", password);
		request.setParameter("mothertongue", language);
		request.setParameter("userinfo", userInfo);
		
		return request;
	}
	
	/**
	 * firstname is sent only when non-empty, the other fields as given; RegisterCallback turns a
	 * successful subscription into login and translation loading.
	 */
	public void subscribe(RegistrationData data, IDataProviderCallback callback) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "subscribe");
		request.setParameter("wsdl", null);
		request.setParameter("username", data.getUserName());
		
		if (data.getFirstName() != null && !data.getFirstName().isEmpty())
			request.setParameter("firstname", data.getFirstName());
		
		request.setParameter("familyname", data.getLastName());
		request.setParameter("password", data.getPassword());
		request.setParameter("email", data.getEmail());
		request.setParameter("mothertongue", data.getLanguage());
		request.setParameter("country", data.getCountry());
		request.setParameter("code", data.getActivationCode());
		send(request, new RegisterCallback(callback));
	}
	
	public void sendPasswordReminder(String email, String language, IDataProviderCallback callback) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Post, "forgotpassword");
		request.setParameter("wsdl", null);
		request.setParameter("email", email);
		request.setParameter("mothertongue", language);
		send(request, new WebServiceTaskCallback(callback));
	}
	
	/**
	 * Online, sends the login and returns true, with the result arriving later through
	 * LoginCallback. Offline, it accepts only a saved account with a completed test whose name and
	 * password match exactly, builds UserData from it and reports it synchronously, otherwise
	 * NO_NETWORK; both offline outcomes return false and need a non-null callback.
	 */
	public boolean login(String username, String password, String language, String userInfo, IDataProviderCallback callback) {
		if (networkMonitor.isConnected()) {
			WebServiceRequest request = createLoginRequest(username, password, language, userInfo);
			send(request, new LoginCallback(callback));
		} else {
			UserService.UserAccount account = userService.getUserAccount();
			if (account != null && account.isTestCompleted() && account.getName().equals(username) && account.getPassword().equals(password)) {
				userData = new UserData(null);
				userData.setName(account.getName());
				userData.setPassword(account.getPassword());
				userData.setLanguage(account.getLanguage());
				userData.setId(account.getId());
				// The null session makes the next offline sync log in online before replaying
				// records.
				userData.setSessionId(EMPTY_SESSION);
				userData.setUserInfo(userInfo);
				userData.setEvaluationTest(account.isTestCompleted() ? 3 : 0);
				
				callback.onDataReceived(WebServiceRequestType.Login, userData);
			} else
				callback.onDataProviderError(WebServiceRequestType.Login, DataError.NO_NETWORK);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Translation request with varname "all" for the given mothertongue; TranslationsCallback
	 * compares this mothertongue with "ENG" to decide on its fallback.
	 */
	private WebServiceRequest createTranslationsRequest(String language) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "gettranslation");
		request.setParameter("varname", "all");
		request.setParameter("mothertongue", language);
		
		return request;
	}
	
	/**
	 * Reads userData, so it must be set; other methods build it with page -1 to derive a news
	 * item's cache context.
	 */
	private WebServiceRequest createNewsItemDetailsRequest(long newsFeedId, int page) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "newsdetail");
		request.setParameter("wsdl", null);
		request.setParameter("userid", Long.toString(userData.getId()));
		request.setParameter("pge", "" + page);
		request.setParameter("newsfeedid", Long.toString(newsFeedId));
		request.setParameter("sessionid", userData.getSessionId());
		
		return request;
	}
	
	/**
	 * Prunes cached news details for items missing from the given feed; the parent directory comes
	 * from the cache context of a details request built for id 0 and page -1.
	 */
	private void cleanOldNewsFeedItems(NewsFeed feed) {
		WebServiceCacheContext parent = createNewsItemDetailsRequest(0, -1).getCacheContext().getParent();
		for (String item : cache.listParentDirectories(parent)) {
			Long id;
			try {
				// Entry names under that parent are read as news item ids; an id missing from the
				// new feed has its cached details removed, and a non-numeric name is logged and
				// skipped.
				id = Long.parseLong(item);
				if (feed.findById(id) == null) {
					cache.removeContent(createNewsItemDetailsRequest(id, -1).getCacheContext());
				}
			} catch (NumberFormatException e) {
				Log.e(this, "NewsItemm Invalid directory %1$s. Ignore", item);
			}
		}
	}
	
	/**
	 * Sets the news entry's cached flag. A marker file answers at once; without it, and only if
	 * the item's directory is cached, the stored details JSON is parsed and its media and subtitle
	 * links checked without downloading, and on success the marker is written so the next check is
	 * cheap. Any read or parse failure gives false.
	 */
	private void updateNewsCacheInformation(News news) {
		boolean result = false;
		WebServiceRequest request = createNewsItemDetailsRequest(news.getNewsfeedid(), -1);
		URLCacheContext context = new URLCacheContext(request.getCacheContext().getParent(), LINKS_FILE);
		
		result = cache.isCached(context);
		
		if (!result && cache.isCached(request.getCacheContext().getParent())) {
			try {
				byte[] content = cache.getContent(request.getCacheContext());
				String json = new String(content, "utf-8");
				NewsItemDetails details = (NewsItemDetails)jsonDataHandler.parse(request, json);
				result = isNewsItemDetailsCached(details, false);
				if (result)
					cache.putContent(context, "OK");
			} catch (Exception e) {
				Log.e(this, e);
				result = false;
			}
		}
		
		news.setCached(result);
	}
	
	/**
	 * Same check as updateNewsCacheInformation, keyed by the item id and the given page.
	 */
	private void updateNewsItemCacheInformation(NewsItem news, int page) {
		boolean result = false;
		WebServiceRequest request = createNewsItemDetailsRequest(news.getId(), page);
		URLCacheContext context = new URLCacheContext(request.getCacheContext().getParent(), LINKS_FILE);
		
		result = cache.isCached(context);
		
		if (!result && cache.isCached(request.getCacheContext().getParent())) {
			try {
				byte[] content = cache.getContent(request.getCacheContext());
				String json = new String(content, "utf-8");
				NewsItemDetails details = (NewsItemDetails)jsonDataHandler.parse(request, json);
				result = isNewsItemDetailsCached(details, false);
				if (result)
					cache.putContent(context, "OK");
			} catch (Exception e) {
				Log.e(this, e);
				result = false;
			}
		}
		
		news.setCached(result);
	}
	
	/**
	 * Checks the media link without fetching and the subtitles link with fetch as given; whatever
	 * fetch is, the result is true only when both are cached. Example: media cached, subtitles
	 * missing, fetch true gives false and starts a subtitles download.
	 */
	private boolean isNewsItemDetailsCached(NewsItemDetails details, boolean fetch) {
		ICacheContext context = details.getCacheContext();
		
		boolean audio = checkLink(context, details.getMediaURL(), false);
		boolean subtitles = checkLink(details.getCacheContext(), details.getSubtitlesURL(), fetch);
		
		return (audio || fetch) && subtitles && audio;
	}
	
	/**
	 * Marker-based check like the news version, but the lesson link is checked with fetch true, so
	 * a missing or blank lesson page is queued for download while the flag stays false.
	 */
	private void updateGrammarItemCacheInformation(GrammarItem gi) {
		boolean result = false;
		ICacheContext parentContext = gi.getCacheContext();
		URLCacheContext context = new URLCacheContext(parentContext, GRAMMAR_LINKS_FILE);
		
		result = cache.isCached(context);
		
		if (!result && cache.isCached(parentContext)) {
			try {
				result = isGrammarLessonCached(gi, true);
				if (result)
					cache.putContent(context, "OK");
			} catch (Exception e) {
				Log.e(this, e);
				result = false;
			}
		}
		
		gi.setCached(result);
	}
	
	private boolean isGrammarLessonCached(GrammarItem gi, boolean fetch) {
		ICacheContext context = gi.getCacheContext();
		boolean lessonUrl = checkLink(context, gi.getLessonurl(), fetch); 
		return lessonUrl;
	}
	
	public void requestGrammarMainLesson(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetGrammarMainLessonList, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getGrammarMainLessonList");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestGrammarDetailedLesson(long mainlessonid, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetGrammarDetailedLessonList, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getGrammarDetailedLessonList");
			request.setParameter("wsdl", null);
			request.setParameter("mainlessonid", Long.toString(mainlessonid));
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestGrammarQuizz(long mainlessonid, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetGrammarQuizz, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getGrammarQuizz");
			request.setParameter("wsdl", null);
			request.setParameter("mainlessonid", Long.toString(mainlessonid));
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestVocabularyCategoryList(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetVocabularyCategoryList, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getVocabularyCategoryList");
			request.setParameter("wsdl", null);
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestVocabularyContent(long categoryId, long categoryPage, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetVocabularyContent, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getVocabularyContent");
			request.setParameter("wsdl", null);
			request.setParameter("categoryid", Long.toString(categoryId));
			request.setParameter("categorypage", Long.toString(categoryPage));
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestVocabularyTest(long categoryId, long categoryPage, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetVocabularyTest, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getVocabularyTest");
			request.setParameter("wsdl", null);
			request.setParameter("categoryid", Long.toString(categoryId));
			request.setParameter("categorypage", Long.toString(categoryPage));
			request.setParameter("sessionid", userData.getSessionId());
			get(request, callback, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Looks for a cached file named by the link inside the given context and, with fetch, starts a
	 * download when it is missing.
	 */
	private boolean checkLink(ICacheContext context, String name, boolean fetch) {
		URLCacheContext c = new URLCacheContext(context, name);
		boolean result = cache.isCached(c);

		// if got the page but it's blank, try to download it
		if (result && fetch) {
			try {
				byte[] content = cache.getContent(c);
				
				if (cache.isBlankPage(content) && networkMonitor.isConnected()) {
					cache.removeContent(c);
					result = false;
				}
			} catch (IOException e) {
				result = false;
			}
		}  
		
		// A missing file with fetch starts a background download with no listener; this call still
		// returns false.
		if (!result && fetch) {
			webDownloader.download(context, name, null); 
		}
		
		return result;
	}
	
	/**
	 * Questions without a sound file are skipped; each missing sound is downloaded into the quiz's
	 * cache context.
	 */
	private void downloadQuizAudio(Quiz quiz) {
		for (Question q : quiz.getQuestions()) {
			if (q.getSoundFile() != null) {
				ICacheContext context = new URLCacheContext(quiz.getCacheContext(), q.getSoundFile());
				if (!cache.isCached(context)) {
					webDownloader.download(quiz.getCacheContext(), q.getSoundFile(), null);
				}
			}
		}
	}
	
	/**
	 * Each item's sound is looked up in the feed's cache context and downloaded when missing.
	 */
	private void downloadVocabularyContentAudio(VocabularyContentFeed feed) {
		for (VocabularyContent content : feed.getItems()) {
			ICacheContext context = new URLCacheContext(feed.getCacheContext(), content.getSound());
			if (!cache.isCached(context)) {
				webDownloader.download(feed.getCacheContext(), content.getSound(), null);
			}
		}
	}
	
	/**
	 * These messaging requests use send, so they always go to the network and are never served
	 * from cache.
	 */
	public void requestCommunities(String language, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDACommunities, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getcommunautieslist");
			request.setParameter("wsdl", null);
			request.setParameter("mothertongue", language);
			request.setParameter("sessionid", userData.getSessionId());
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestMessagesList(String typeList, int currentPage, int nbPerPage, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDAType, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getmessageslist");
			request.setParameter("wsdl", null);
			request.setParameter("typelist", typeList);
			request.setParameter("currentpage", Integer.toString(currentPage));
			request.setParameter("nbperpage", Integer.toString(nbPerPage));
			request.setParameter("sessionid", userData.getSessionId());
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestCommentsList(Long messageId, int currentPage, int nbPerPage, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDAComments, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getcommentslist");
			request.setParameter("messageid", Long.toString(messageId));
			request.setParameter("currentpage", Integer.toString(currentPage));
			request.setParameter("nbperpage", Integer.toString(nbPerPage));
			request.setParameter("sessionid", userData.getSessionId());
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	public void requestPostFDAComment(String message, String typeDestinataireCode, String destinataireId, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDAPostComments, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "postMessage");
			request.setParameter("TYPEDESTINATAIRECODE", typeDestinataireCode);
			request.setParameter("destinataireID", destinataireId);
			request.setParameter("message", message);
			request.setParameter("sessionid", userData.getSessionId());
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * Keys missing from searchParams become null parameters. Any exception while building or
	 * sending is caught and dropped, and the callback then hears nothing.
	 */
	public void requestFDASearch(HashMap<String, String> searchParams, IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDAPostComments, callback)) {
			try {
				String keyword = searchParams.get("keyword");
				String limit = searchParams.get("limit");
				String corrected = searchParams.get("corrected");
				String from = searchParams.get("from");
				String to = searchParams.get("to");
				WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "searchMessage");
				request.setParameter("keyword", keyword);
				request.setParameter("limit", limit);
				request.setParameter("corrected", corrected);
				request.setParameter("from", from);
				request.setParameter("to", to);
				request.setParameter("sessionid", userData.getSessionId());
				send(request, new WebServiceTaskCallback(callback));
			} catch (Exception e) {
			}
		}
	}
	
	public void requestFDAContact(IDataProviderCallback callback) {
		if (checkSession(WebServiceRequestType.GetFDAContact, callback)) {
			WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "getFavoriteContacts");
			request.setParameter("sessionid", userData.getSessionId());
			send(request, new WebServiceTaskCallback(callback));
		}
	}
	
	/**
	 * These checks look for saved offline requests by web-service method name.
	 */
	public boolean hasOfflineQuizesVocPerso() {
		return offlineDataManager.hasFiles("pv_senduserresponse");
	}
	
	public boolean hasOfflineQuizes() {
		return offlineDataManager.hasFiles("senduserquizresponses");
	}
	
	public boolean hasOfflineTimes() {
		return offlineDataManager.hasFiles("settimespent");
	}
	
	/**
	 * Each reconnect builds a fresh OfflineDataCallback, whose constructor calls resetIgnored, and
	 * starts the replay.
	 */
	@Override
	public void onNetworkConnected() {
		new OfflineDataCallback().synchronizeOfflineData();
	}
	
	/**
	 * Overrides finishRequest to only drop the task: no error report to the server and no client
	 * callback, so report requests never trigger further reports.
	 */
	private class ErrorCallback extends WebServiceTaskCallback {

		public ErrorCallback() {
			super(null);
		}
		
		@Override
		public void finishRequest(DataTask task, ResponseData data) {
			tasks.remove(task);
		}
	}
	
	/**
	 * Replays saved offline requests one at a time, each response triggering the next send, with a
	 * login and translations load inserted whenever the session is missing or rejected.
	 */
	private class OfflineDataCallback extends WebServiceTaskCallback {
		
		/**
		 * Record being replayed; removed from storage on success or marked ignored on failure.
		 */
		private OfflineRecord currentRecord;
		
		public OfflineDataCallback() {
			super(null);
			offlineDataManager.resetIgnored();
		}
		
		/**
		 * Does nothing while userData is null, since its credentials are needed for any relogin.
		 * Takes the next stored record, logs in first when the session id is null, otherwise
		 * replaces the session id the request was saved with by the current one and sends it. With
		 * no records left it notifies offlineDataSynchronized.
		 */
		public void synchronizeOfflineData() {
			if (userData != null) {
				currentRecord = offlineDataManager.getNextOfflineRecord();
				if (currentRecord != null) {
					if (userData.getSessionId() == null) {
						Log.i(DataProvider.this, "Empty session id. Login");
						login();
					} else {
						WebServiceRequest request = currentRecord.getRequest();
						request.setParameter("sessionid", userData.getSessionId());
						Log.i(DataProvider.this, "Send offline record: %1$s", currentRecord.getRequest());
						send(request, this);
					}
				} else if (offlineDataSynchronized != null)
					offlineDataSynchronized.onOfflineDataSynchronized();
			}
		}

		@Override
		protected void invokeCallbackback(DataTask task, ResponseData data) {
			// A successful login replaces the shared userData and loads translations before replay
			// resumes; a failed login ends this sync with no further request.
			if (data.getRequest().getType() == WebServiceRequestType.Login) {
				if (data.getError() == null) {
					userData = (UserData)data.getDataObject();
					WebServiceRequest request = createTranslationsRequest(userData.getLanguage());
					send(request, this);
				} 
			} else if (data.getRequest().getType() == WebServiceRequestType.Translations) {
				// Translations loaded after a relogin: resume with the next record.
				if (data.getError() == null) {
					synchronizeOfflineData();
				}
			} else {
				// Success removes the record and moves on. On failure the record is marked ignored
				// but kept; an InvalidSession error triggers a fresh login that later resumes
				// replay, and other errors move straight to the next record.
				if (data.getError() == null) {
					offlineDataManager.removeRecord(currentRecord);
					currentRecord = null;
					synchronizeOfflineData();
				} else {
					offlineDataManager.ignoreRecord(currentRecord);
					if (data.getError().getType() == DataError.ErrorType.InvalidSession) {
						Log.i(DataProvider.this, "Invalid session. Relogin");
						login();
					} else
						synchronizeOfflineData();
				}
			}
		}
		
		/**
		 * Logs in with the name, password, language and user info kept in userData, such as the
		 * values stored by an offline login.
		 */
		private void login() {
			Log.i(DataProvider.this, "Login for offline data");
			
			WebServiceRequest request = createLoginRequest(userData.getName(), userData.getPassword(), userData.getLanguage(), userData.getUserInfo());
			send(request, this);
		}
	}
	
	/**
	 * Maps ISO 639-2 terminology codes to their bibliographic forms, e.g. "DEU" to "GER" and "FRA"
	 * to "FRE"; codes not in the map, such as "ENG", are returned unchanged. The map is built
	 * once, on the first call, and its keys are upper-case, so the input must be upper-case too.
	 */
	private String convertISO3ToISO2B(String iso3) {
		if (iso3ToIso2bMap == null) {
			iso3ToIso2bMap = new HashMap<String, String>();
			iso3ToIso2bMap.put("SQI", "ALB");
			iso3ToIso2bMap.put("HYE", "ARM");
			iso3ToIso2bMap.put("EUS", "BAQ");
			iso3ToIso2bMap.put("MYA", "BUR");
			iso3ToIso2bMap.put("ZHO", "CHI");
			iso3ToIso2bMap.put("CES", "CZE");
			iso3ToIso2bMap.put("NLD", "DUT");
			iso3ToIso2bMap.put("FRA", "FRE");
			iso3ToIso2bMap.put("KAT", "GEO");
			iso3ToIso2bMap.put("DEU", "GER");
			iso3ToIso2bMap.put("ELL", "GRE");
			iso3ToIso2bMap.put("ISL", "ICE");
			iso3ToIso2bMap.put("MKD", "MAC");
			iso3ToIso2bMap.put("MSA", "MAY");
			iso3ToIso2bMap.put("MRI", "MAO");
			iso3ToIso2bMap.put("FAS", "PER");
			iso3ToIso2bMap.put("RON", "RUM");
			iso3ToIso2bMap.put("SLK", "SLO");
			iso3ToIso2bMap.put("BOD", "TIB");
			iso3ToIso2bMap.put("CYM", "WEL");
		}
		
		String result = iso3ToIso2bMap.get(iso3);
		if (result != null)
			return result;
		
		return iso3;
	}
	
	/**
	 * Skips checkSession and reads userData directly, so it must be set.
	 */
	public void requestRolePlayText(IDataProviderCallback callback) {
		WebServiceRequest request = new WebServiceRequest(WebServiceRequest.HTTPMethod.Get, "GetRolePlayText");
		request.setParameter("v_LE_7S", userData.getTaughtLanguage());
		
		send(request, new WebServiceTaskCallback(callback));
	}
	
	/**
	 * Told when replay finds no stored records left.
	 */
	public interface IOnOfflineDataSynchronized {
		void onOfflineDataSynchronized();
	}
	
	/**
	 * prepareReady follows the first successful translations load; prepareError follows a
	 * translations failure while none are loaded.
	 */
	public interface IOnPrepareListener {
		void prepareReady();
		void prepareError();
	}
}
