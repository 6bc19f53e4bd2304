/*
 * Builds the app-wide services once at process start and hands them out through getters, wiring
 * the cache into the proxy and downloader and the network monitor into the data provider. It
 * listens to AppInBackgroundSupport for foreground and background changes, except while an OpenTok
 * session object holds that role. Back in the foreground for a known subscriber it sends
 * setuserlastdate, fetches notification data and, at most once a day, a messages flag, passing
 * results on as local broadcasts. Going to background flags needCheckRate and disconnects
 * TchatService.
 */
package com.braririx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.Cache;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ResultData;
import com.braririx.data.proxy.HTTPProxyServer;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.opentoksupport.SessionData;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Application extends android.app.Application implements AppInBackgroundSupport.AppInBackgroundInterface
{
    /**
     * Local broadcast action sent when the stored menu notification data changes; the ResultData
     * travels in the extra named obj.
     */
    public static final String BROADCAST_MENU_NOTIFICATION = "HAS_NOTIFICATIONS";

    public static final int SWITCH_QUIZZ = 1;

	/**
	 * Set to true on each move to background; nothing in this class sets it back to false.
	 */
	public boolean needCheckRate = false;

   	private OpenTokSupport openTokSupport;
   	private Cache cache;
    private HTTPProxyServer proxyServer;
   	private ScreenManager screenManager;
	private WebDownloader webDownloader;
    /**
     * The second downloader gets a null cache, unlike webDownloader. menuNotifications holds the
     * last notification data that was broadcast and is the base for later comparisons.
     */
    private WebDownloader noChacheWebDowloader;    private ResultData menuNotifications;
	private MessageService messageService;
	private NetworkMonitor networkMonitor;
	private DataProvider dataProvider;
	private DataProviderCallback dataProviderCallback;
	private UserService userService;
	private TextService textService;
    private IncomingCallMessageService incomingCallMessageService;
	private FragmentActivity fragmentActivity;
	private AppInBackgroundSupport activitiesLifecyclesCallbacks;

	/**
	 * getContext returns null until onCreate has stored the application here.
	 */
	private static Context mContext;

	/**
	 * The fixed value is handed to DataProvider as its image size argument.
	 */
	private String determineImageSize()
	{
        return "xxh";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		mContext = this;
		messageService = new MessageService();
		networkMonitor = new NetworkMonitor(this);
		// Construction order follows the dependencies: the cache feeds the proxy and the caching
		// downloader, and DataProvider needs the user and text services, monitor, cache and
		// downloader, so it comes after them and before the objects that wrap it.
		cache = new Cache(getCacheDir());
        proxyServer = new HTTPProxyServer(cache);
		webDownloader = new WebDownloader(cache);
		noChacheWebDowloader = new WebDownloader(null);		userService = new UserService(this);
		textService = new TextService();
		dataProvider = new DataProvider(this,
				getResources().getConfiguration().locale, userService, textService, networkMonitor, cache, webDownloader, determineImageSize());
		// From here on DataProvider is told of network availability changes.
		networkMonitor.setNetworkAvailabilityChangedListener(dataProvider);
		dataProviderCallback = new DataProviderCallback(dataProvider);
    	screenManager = new ScreenManager(dataProvider);
		Fresco.initialize(this);
		Iconify
				// tells Iconify to load font awesome icons
				.with(new FontAwesomeModule());

		activitiesLifecyclesCallbacks = new AppInBackgroundSupport();
		// The listener starts as this class. startOpenTok swaps in the OpenTok object and
		// stopOpenTok restores this class, so onAppInBackground here runs again after a call ends.
		registerActivityLifecycleCallbacks(activitiesLifecyclesCallbacks);
		if (activitiesLifecyclesCallbacks != null)
		{
			activitiesLifecyclesCallbacks.setAppInBackgroundListener(this);
		}

		initImageLoader(getApplicationContext());
	}

	public static Context getContext() {
		return mContext;
	}

	public boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	public boolean isExternalStorageReadable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		return false;
	}

	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Worker threads run at NORM_PRIORITY - 2, that is 3; one cached size per image is kept in
		// memory, disk files get MD5 names, and LIFO order serves the newest requests first.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mo
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Needs an earlier startOpenTok; while openTokSupport is null this throws
	 * NullPointerException.
	 */
	public void reconnectToOpenTok() {
		openTokSupport.connectToSession();
	}

	/**
	 * Builds the session object only when none exists, so on later calls activity, videoFrom and
	 * remoteUserId are ignored and the existing object just connects again. In either case it
	 * becomes the background listener.
	 */
	public OpenTokSupport startOpenTok(FragmentActivity activity, int videoFrom, int remoteUserId)
   	{
   		if (openTokSupport == null)
   		{
   			UserService.UserAccount userAccount = userService.getUserAccount();
   			String avatar = userAccount.getAvatar();
            // Every occurrence of the web service domain is removed, so with domain D an avatar
            // D/a/x.png becomes /a/x.png.
            if (avatar.contains(Utils.getWsDomain()))
            {
                avatar = avatar.replace(Utils.getWsDomain(), "");
            }
            // The long account id is cast to int, which keeps its low 32 bits.
            SessionData userData = new SessionData((int) userAccount.getId(), userAccount.getName(), avatar);
            incomingCallMessageService = new IncomingCallMessageService(activity.getSupportFragmentManager());
   			incomingCallMessageService.changeOpenTokActivity(activity, true);
            openTokSupport = new OpenTokSupport(this, userData, incomingCallMessageService, videoFrom, remoteUserId);
        }
		if (activitiesLifecyclesCallbacks != null)
		{
			activitiesLifecyclesCallbacks.setAppInBackgroundListener(openTokSupport);
		}
		openTokSupport.connectToSession();

 		return openTokSupport;
   	}

   	public void stopOpenTok()
   	{
   		if (openTokSupport != null)
        {
            openTokSupport.disconnectFromSession();
            // Cleared so the next startOpenTok builds a new object from the current account and
            // arguments.
            openTokSupport = null;
        }
		if (activitiesLifecyclesCallbacks != null)
		{
			activitiesLifecyclesCallbacks.setAppInBackgroundListener(this);
		}
	}

	public OpenTokSupport getOpentok()
   	{
   		return openTokSupport;
   	}

   	public HTTPProxyServer getProxyServer()
   	{
   		return proxyServer;
   	}

   	public ScreenManager getScreenManager() {
   		return screenManager;
   	}

   	public Cache getCache() {
   		return cache;
   	}

	public WebDownloader getWebDownloader()
	{
		return webDownloader;
	}

	public WebDownloader getNoCacheWebDownloader()
	{
		return noChacheWebDowloader;
	}

	public NetworkMonitor getNetworkMonitor()
   	{
   		return networkMonitor;
   	}

   	public DataProvider getDataProvider() {
   		return dataProvider;
   	}

   	public DataProviderCallback getDataProviderCallback() {
		return dataProviderCallback;
	}

	public MessageService getMessageService()
	{
		return messageService;
	}

    /**
     * Null until the first startOpenTok; stopOpenTok does not clear it.
     */
    public IncomingCallMessageService getIncomingCallMessageService() {
        return incomingCallMessageService;
    }

    public UserService getUserService() {
		return userService;
	}

	public TextService getTextService() {
		return textService;
	}

	public TchatService getTchatService()
	{
		return TchatService.getInstance();
	}

	public void setFragmentActivity(FragmentActivity activity)
	{
		this.fragmentActivity = activity;
	}

	/**
	 * Connects only after setFragmentActivity has stored a non-null activity and when the account
	 * exists with isTammyAvailable true; otherwise it returns quietly.
	 */
	public void startTchatService()
	{
		if (fragmentActivity == null)
		{
			return;
		}
		UserService us = getUserService();
		UserService.UserAccount acc = us.getUserAccount();
		if (acc == null || !acc.isTammyAvailable())
		{
			return;
		}
		TchatService.getInstance().connect();
	}

	@Override
	public void onAppInBackground(boolean inBackground)
	{
		if (inBackground)
		{
			needCheckRate = true;
			TchatService.getInstance().disconnect();
		}
		else
		{
			// The foreground calls run only for a positive subscriber id, while startTchatService
			// below runs in either case.
			long abonneId = User.getInstance().getAbonneId();
			if (abonneId > 0)
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userid", abonneId);

				// The callbacks are empty, so the outcome of setuserlastdate is not used.
				SevenAPI api = new SevenAPI(this, "setuserlastdate", params, null, new CallbackInterface()
				{
					@Override
					public void onSuccess(DataObject obj)
					{
					}

					@Override
					public void onFailure(DataError err)
					{
					}
				});
				api.getReq();

				checkNotification();
				checkHasMessages(abonneId);
			}
			startTchatService();
		}
	}

	/**
	 * Only a successful ResultData reaches setMenuNotifications; failures and other result types
	 * are dropped.
	 */
	private void checkNotification()
	{
		HashMap<String, Object> params = new HashMap<>();

		SevenAPI api = new SevenAPI(this, "signaturesNotif", params, null, new CallbackInterface()
		{
			@Override
			public void onSuccess(DataObject obj)
			{
				if (obj instanceof ResultData)
				{
					ResultData resultData = (ResultData) obj;
					if (resultData.isSuccess())
					{
						setMenuNotifications((ResultData) obj);
					}
				}
			}

			@Override
			public void onFailure(DataError err)
			{
			}
		});
		api.getReq();
	}

	/**
	 * Broadcasts only when the data differs from what is stored: nothing stored, a different key
	 * count, or a key other than status whose trimmed value differs ignoring case. With old
	 * {status:success, a:1} and new {status:ok, a:" 1 "} the counts match, status is skipped and 1
	 * equals 1, so nothing is stored or sent.
	 */
	private void setMenuNotifications(ResultData dataObject)
	{
		try
		{
			boolean newNotifications = true;
			JSONObject json = dataObject.getResult();
			if (menuNotifications != null && menuNotifications.getResult() != null)
			{
				JSONObject oldJson = menuNotifications.getResult();
				newNotifications = json.length() != oldJson.length();
				// The loop stops at the first difference found.
				for (Iterator<String> iter = json.keys(); iter.hasNext() && !newNotifications; )
				{
					String key = iter.next();
					if (key.equalsIgnoreCase("status"))
					{
						continue;
					}
					// A key absent from the old data reads as an empty string, so a new empty
					// value counts as unchanged.
					String oldValue = oldJson.optString(key, "");
					String value = json.optString(key, "");
					if (!oldValue.trim().equalsIgnoreCase(value.trim()))
					{
						newNotifications = true;
					}
				}
			}
			if (newNotifications)
			{
				// Stored only together with the broadcast, so later comparisons run against the
				// last data sent.
				menuNotifications = dataObject;
				Intent intent = new Intent(Application.BROADCAST_MENU_NOTIFICATION);
				intent.putExtra("obj", dataObject);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Merges the given pairs into the stored data and broadcasts when anything changed; values are
	 * compared ignoring case but without trimming.
	 */
	public void updateSingleMenuNotification(HashMap<String, String> params)
	{
		try
		{
			boolean newData = false;
			ResultData newMenuNotifications = menuNotifications;
			JSONObject json;
			if (menuNotifications != null && menuNotifications.getResult() != null)
			{
				// json is the stored object itself, so put below edits menuNotifications in place,
				// and newMenuNotifications is that same object here.
				json = menuNotifications.getResult();
				for(String key : params.keySet())
				{
					String oldValue = json.optString(key, "");
					String newValue = params.get(key);
					if (!oldValue.equalsIgnoreCase(newValue))
					{
						json.put(key, newValue);
						newData = true;
					}
				}
			}
			else
			{
				newMenuNotifications = new ResultData();
				// With nothing stored, a fresh object is built from status success plus every pair
				// as a string; keys and values go in unescaped, so one holding a double quote
				// makes the JSONObject constructor throw, the catch swallows it and nothing is
				// stored or sent.
				StringBuilder sb = new StringBuilder("{\"status\":\"success\"");
				for(String key : params.keySet())
				{
					sb.append(",\"").append(key).append("\":\"").append(params.get(key)).append("\"");
				}
				json = new JSONObject(sb.toString());
				newData = true;
			}
			if (newData)
			{
				newMenuNotifications.setResult(json);
				newMenuNotifications.setSuccess(true);
				menuNotifications = newMenuNotifications;
				Intent intent = new Intent(Application.BROADCAST_MENU_NOTIFICATION);
				intent.putExtra("obj", menuNotifications);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
		}
		catch(Exception e)
		{
		}
	}

	private ResultData getMenuNotifications()
	{
		return menuNotifications;
	}

	/**
	 * Renvoie vrai au plus une fois par 24 h pour cet abonné, et mémorise la date du contrôle
	 */
	public boolean hasToCheckForMessages(long abonneeId)
	{
		SharedPreferences sp = Utils.getSP();
		// The key includes the subscriber id, so each id keeps its own check date.
		String key = "HASMESSAGEDONTSHOW" + abonneeId;
		Long lastcheck = sp.getLong(key, 0);
		// Times are in seconds since the epoch, and the default of 0 makes the first call true.
		// With 1000 stored the limit is 87400; at 90000 delta is -2600, so 90000 is stored and
		// true returned; at exactly 87400 delta is 0 and the answer is false.
		lastcheck += 24 * 60 * 60;
		long delta = lastcheck - System.currentTimeMillis()/1000;
		if (delta < 0)
		{
			sp.edit().putLong(key, System.currentTimeMillis()/1000).apply();
			return true;
		}
		return false;
	}

	/**
	 * The check date is stored before the request is sent, so a failed request also uses up that
	 * 24-hour window.
	 */
	public void checkHasMessages(long abonneeId)
	{
		if (!hasToCheckForMessages(abonneeId))
		{
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", abonneeId);

		SevenAPI api = new SevenAPI(this, "hasMessages", params, null, new CallbackInterface()
		{
			@Override
			public void onSuccess(DataObject obj)
			{
				if (obj instanceof ResultData)
				{
					ResultData resultData = (ResultData) obj;
					if (resultData.isSuccess())
					{
						// This broadcast carries no extras; receivers learn only that the call
						// succeeded.
						Intent intent = new Intent("HAS_MESSAGES");
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
					}
				}
			}

			@Override
			public void onFailure(DataError err)
			{
			}
		});
		api.getReq();
	}
}
