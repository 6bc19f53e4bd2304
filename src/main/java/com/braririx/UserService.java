/*
 * Keeps the signed-in user's profile on the device through Android's AccountManager and rebuilds
 * it on demand. UserAccount holds the profile in memory. updateUserAccount writes every field as
 * string user data on the first account of the app's type, creating that account if none exists.
 * getGoogleUserAccount parses those strings back and fills in defaults for numbers that fail to
 * parse. The password goes through encode before it is stored and through decode after it is read,
 * using AES with a fixed key. When no stored account exists, or its id is 0 after
 * removeUserAccount, getUserAccount falls back to an in-memory account set by
 * updateTempUserAccount.
 */
package com.braririx;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.braririx.data.API.User;
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is bound to a Context, which it uses to reach AccountManager and string resources.
 * The temporary account lives in the instance, so two UserService objects do not share it.
 */
public class UserService {
	/**
	 * Base64 text of the AES key used by encode and decode. Its decoded length sets the AES key
	 * size. Changing it leaves passwords already stored unreadable by decode.
	 */
	private static final String KEY = "SY/bcx/q0BX17dLo29TXPA==";

	/**
	 * Keys of the per-account user data entries in AccountManager. Each key is written by
	 * updateUserAccount and read by getGoogleUserAccount, so renaming one strands the value
	 * already stored under the old key.
	 */
	private static final String PARAM_LONG_ID = "uid";
	private static final String PARAM_STRING_LAST_NAME = "lastname";
	private static final String PARAM_STRING_FIRST_NAME = "firstname";
	private static final String PARAM_STRING_IDENTIFIANT = "identifiant";
	private static final String PARAM_STRING_LANG = "lang";
	private static final String PARAM_BOOLEAN_TEST_COMPLETED = "test_completed";
	private static final String PARAM_BOOLEAN_IS_LESSONS_ALLOWED = "is_lessons_allowed";
	private static final String PARAM_BOOLEAN_IS_CHAT_ALLOWED = "is_chat_allowed";
	private static final String PARAM_TAUGHT_LANGUAGE = "taught_language";
	private static final String PARAM_ABONN_ID = "v_VoiceChatAbonnID";
	private static final String PARAM_VOICE_CREDITS_DISPO = "creditsVoiceDISPO";
	private static final String PARAM_IS_COMMENT_ALLOWED = "is_comment_allowed";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_VERSION = "android_version";
	private static final String PARAM_BSAVAILABLE = "bskenabled";
	private static final String PARAM_PSAVAILABLE = "pskenabled";
	private static final String PARAM_FDAAVAILABLE = "fdaEnabled";
	private static final String PARAM_MVDAVAILABLE = "mvdEnabled";
	private static final String PARAM_TAMMYAVAILABLE = "tammyEnabled";
	private static final String PARAM_NEWSTHEMEAVAILABLE = "newsthemeEnabled";
	private static final String PARAM_ATTENDANCESAVAILABLE = "attendancesEnabled";	
	private static final String PARAM_WSDOMAIN = "ws_domaine";
	private static final String PARAM_NB_MAX = "COMMENT_MAX_CAR";

	/**
	 * Unlike most flags, removeUserAccount resets this one to "true" rather than "false".
	 */
	private static final String PARAM_SWITCH_COURSTEL = "switchCoursTel";


	private static final String PARAM_TIME_MIN = "time_min";
	private static final String PARAM_TIME_MAX = "time_max";
	private static final String PARAM_TIME_LENGTH = "time_length";

	/**
	 * The value under this key is the JSON text produced by encodeTypeMedia and parsed by
	 * decodeTypeMedia.
	 */
	private static final String PARAM_TYPE_MEDIA = "type_media";

	/**
	 * Plain mutable holder for one user's profile. Nothing here writes to AccountManager, so
	 * changes persist only once the object is passed to updateUserAccount.
	 */
	public static class UserAccount {
		private long id;
		private String lastname;
		private String firstname;
		private String identifiant;
		private String password;
		private String language;
		private boolean testCompleted;
		private boolean isAllowed = false;
		private boolean isAllowedToChat = false;
		private String taughtLanguage;
		private String abonnId;
		private int creditsVoiceDispo;
		private boolean isCommentAllowed;
		private String avatar;
		private String android_version;
		private boolean bskenabled;
		private boolean pskenabled;
		private boolean fdaenabled;
		private boolean mvdenabled;
		private boolean tammyenabled;
		private boolean newsthemeEnabled;
		private boolean attendancesenabled;
		private String ws_domaine;
		private int nbMax;
		private boolean switchCoursTel;

		/**
		 * When these are not stored, getGoogleUserAccount fills them with negative defaults.
		 */
		private int time_min;
		private int time_max;
		private int time_length;

		/**
		 * Null when the short constructor is used or when decoding the stored list failed.
		 */
		private Glist<SelectableItem> datasTypeMedia;

		/**
		 * Short constructor. Comment permission defaults to true and avatar to an empty string.
		 * The version, feature flags, web service domain, limit, time values and media list keep
		 * Java defaults (false, 0, null).
		 */
		public UserAccount(long id, String identifiant, String firstname,
				String lastname, String password, String language,
				boolean testCompleted, boolean isAllowed,
				boolean isAllowedToChat, String taughtLanguage,
				String abonnId, int creditsVoiceDispo, boolean switchCoursTel) {
			super();
			this.id = id;
			this.identifiant = identifiant;
			this.firstname = firstname;
			this.lastname = lastname;
			this.password = password;
			this.language = language;
			this.testCompleted = testCompleted;
			this.isAllowed = isAllowed;
			this.isAllowedToChat = isAllowedToChat;
			this.taughtLanguage = taughtLanguage;
			this.abonnId = abonnId;
			this.setCreditsVoiceDispo(creditsVoiceDispo);
			this.isCommentAllowed = true;
			this.avatar = "";

			this.switchCoursTel = switchCoursTel;

			// Stores the interface language under key "li" through Utils.getSP(). setLanguage does
			// the same, so the preference follows every change.
			Utils.getSP().edit().putString("li", language).apply();
		}

		/**
		 * Full constructor, used when rebuilding the profile from AccountManager. Argument order
		 * matters because many neighbouring parameters share a type: swapping bsEnabled and
		 * psEnabled would compile and silently mix the flags.
		 */
		public UserAccount(long id, String identifiant, String firstname,
				String lastname, String password, String language,
				boolean testCompleted, boolean isAllowed,
				boolean isAllowedToChat, String taughtLanguage,
				String abonnId, int creditsVoiceDispo,
				boolean isCommentAllowed, String avatar, String version,
				boolean bsEnabled, boolean psEnabled, boolean faEnabled,
				boolean mvEnabled, boolean tammyEnabled,
				boolean newsThemeEnabled, String wsDomain, int nbMax, Glist<SelectableItem> datasTypeMedia,
				boolean attendancesenabled,
				int time_min, int time_max, int time_length,
				boolean switchCoursTel

				) {
			super();
			this.id = id;
			this.identifiant = identifiant;
			this.firstname = firstname;
			this.lastname = lastname;
			this.password = password;
			this.language = language;
			this.testCompleted = testCompleted;
			this.isAllowed = isAllowed;
			this.isAllowedToChat = isAllowedToChat;
			this.taughtLanguage = taughtLanguage;
			this.abonnId = abonnId;
			this.setCreditsVoiceDispo(creditsVoiceDispo);
			this.isCommentAllowed = isCommentAllowed;
			this.avatar = avatar;
			this.android_version = version;
			this.bskenabled = bsEnabled;
			this.pskenabled = psEnabled;
			this.fdaenabled = faEnabled;
			this.mvdenabled = mvEnabled;
			this.tammyenabled = tammyEnabled;
			this.newsthemeEnabled = newsThemeEnabled;
			this.attendancesenabled = attendancesenabled;
			this.ws_domaine = wsDomain;
			this.nbMax = nbMax;
			this.time_min = time_min;
			this.time_max = time_max;
			this.time_length = time_length;
			this.datasTypeMedia = datasTypeMedia;

			this.switchCoursTel = switchCoursTel;
			
			// Every rebuild from storage passes through here, so each read of the stored account
			// also rewrites the "li" preference.
			Utils.getSP().edit().putString("li", language).apply();
		}

		/**
		 * An id of 0 marks an account cleared by removeUserAccount; getUserAccount() checks it to
		 * decide whether to fall back to the temporary account.
		 */
		public long getId() {
			return id;
		}

		public void setLanguage(String language) {
			this.language = language;
			Utils.getSP().edit().putString("li", language).apply();
		}

		public String getLanguage() {
			return language;
		}
		
		/**
		 * Returns the identifiant, not a first or last name. updateUserAccount stores it under the
		 * identifiant key.
		 */
		public String getName() {
			return identifiant;
		}

		public String getFirstName() {
			return firstname;
		}

		public String getLastName() {
			return lastname;
		}

		public String getPassword() {
			return password;
		}

		public boolean isTestCompleted() {
			return testCompleted;
		}

		public boolean isAllowed() {
			return isAllowed;
		}

		public boolean isAllowedToChat() {
			return false;
		}
		
		@Override
		public String toString() {
			// Space-separated, positional: language, id, identifiant, first name, last name,
			// password, then the test flag.
			return String.format("%1$s %2$s %3$s %4$s %5$s %6$s %7$s",
					language, id, identifiant, firstname, lastname, password,
					testCompleted);
		}

		public boolean isSwitchCoursTel() {
			return switchCoursTel;
		}

		public void setSwitchCoursTel(boolean switchCoursTel) {
			this.switchCoursTel = switchCoursTel;
		}

		public void setFirstName(String firstName) {
			this.firstname = firstName;
		}

		public void setLastName(String lastName) {
			this.lastname = lastName;
		}

		public void setAllowed(boolean isAllowed) {
			this.isAllowed = isAllowed;
		}

		public void setAllowedToChat(boolean isAllowedToChat) {
			this.isAllowedToChat = isAllowedToChat;
		}

		/**
		 * Compares case-insensitively, so "eng" matches a stored "ENG". A null or empty argument,
		 * or no stored value, gives false. It does not apply the "ENG" default of
		 * getTaughtLanguage, so with nothing stored, isLE("ENG") is false.
		 */
		public boolean isLE(String taughtLanguage) {
			if (taughtLanguage == null || taughtLanguage.length() == 0 || this.taughtLanguage == null)
				return false;

			return taughtLanguage.equalsIgnoreCase(this.taughtLanguage);
		}

		/**
		 * A null value falls back to "ENG". As a result, updateUserAccount writes "ENG" for an
		 * account that never had a taught language, and later reads see it as set.
		 */
		public String getTaughtLanguage() {
			if (this.taughtLanguage == null)
				return "ENG";
			return this.taughtLanguage;
		}
		
		public void setTaughtLanguage(String taughtLanguage) {
			this.taughtLanguage = taughtLanguage;
		}

		public void setAbonnId(String abonnId) {
			this.abonnId = abonnId;
		}

		public String getAbonnId() {
			return abonnId;
		}

		public int getCreditsVoiceDispo() {
			return creditsVoiceDispo;
		}

		public void setCreditsVoiceDispo(int creditsVoiceDispo) {
			this.creditsVoiceDispo = creditsVoiceDispo;
		}

		public boolean isCommentAllowed() {
			return isCommentAllowed;
		}

		public void setCommentAllowed(boolean isCommentAllowed) {
			this.isCommentAllowed = isCommentAllowed;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setVersion(String version) {
			this.android_version = version;
		}

		public String getVersion() {
			return android_version;
		}

		public void setIsBSAvailable(boolean bskenabled) {
			this.bskenabled = bskenabled;
		}

		public boolean isBSAvailable() {
			return bskenabled;
		}

		public void setIsPSAvailable(boolean pskenabled) {
			this.pskenabled = pskenabled;
		}

		public boolean isPSAvailable() {
			return pskenabled;
		}

		public void setIsFDAAvailable(boolean fdaenabled) {
			this.fdaenabled = fdaenabled;
		}

		public boolean isFDAAvailable() {
			return fdaenabled;
		}

		public void setIsMVDAvailable(boolean mvdenabled) {
			this.mvdenabled = mvdenabled;
		}

		public boolean isMVDAvailable() {
			return mvdenabled;
		}

		public void setIsTammyAvailable(boolean tammyenabled) {
			this.tammyenabled = tammyenabled;
		}

		public boolean isTammyAvailable() {
			return tammyenabled;
		}

		public void setIsNewsThemeAvailable(boolean newsthemeEnabled) {
			this.newsthemeEnabled = newsthemeEnabled;
		}

		public boolean isNewsThemeAvailable() {
			return newsthemeEnabled;
		}

		public void setWSDomain(String wsDomain) {
			this.ws_domaine = wsDomain;
		}

		public String getWSDomain() {
			return ws_domaine;
		}

		public void setNbMax(int nbMax) {
			this.nbMax = nbMax;
		}

		public int getNbMax() {
			return nbMax;
		}

		public void setIsAttendancesAvailable(boolean attendancesenabled) {
			this.attendancesenabled = attendancesenabled;
		}

		public boolean isAttendancesAvailable() {
			return attendancesenabled;
		}

		/*
		 * Heures
		 */

		public void setTime_min(int time_min) {
			this.time_min = time_min;
		}

		public int getTime_min() {
			return time_min;
		}

		public void setTime_max(int time_max) {
			this.time_max = time_max;
		}

		public int getTime_max() {
			return time_max;
		}

		public void setTime_length(int time_length) {
			this.time_length = time_length;
		}

		public int getTime_length() {
			return time_length;
		}

		/**
		 * May be null; encodeTypeMedia turns null into an empty list.
		 */
		public Glist<SelectableItem> getTypeMedia() {
			return datasTypeMedia;
		}

		/**
		 * Copies only the two languages, the names and the seven feature flags from the
		 * server-side User. Id, password, credits, permissions, limit and times stay as they were.
		 * Going through setLanguage also refreshes the "li" preference.
		 */
		public void updateUser(final User user) {
			this.setTaughtLanguage(user.getLE());
			this.setLanguage(user.getLI());
			this.setFirstName(user.getFirstname());
			this.setLastName(user.getLastname());
			this.setIsPSAvailable(user.isPsk());
			this.setIsBSAvailable(user.isBsk());
			this.setIsFDAAvailable(user.isFda());
			this.setIsMVDAvailable(user.isMvd());
			this.setIsTammyAvailable(user.isTammy());
			this.setIsNewsThemeAvailable(user.isNewsTheme());
			this.setIsAttendancesAvailable(user.isAttendances());
		}

	}

	/**
	 * Used for AccountManager.get and for resource strings.
	 */
	private Context context;

	public UserService(Context context) {
		this.context = context;
	}


	/* 
	 * Gestion des type media
	 */

	private Glist<SelectableItem> decodeTypeMedia(String what) {
		// Expects an object with a "list" array and builds one SelectableItem per element, in
		// order. Any failure, including null input or a missing "list" key, returns null instead
		// of a partial list. For "{'list':[]}" the result is an empty Glist.
		try {
			JSONObject o = new JSONObject(what);
			JSONArray l = o.getJSONArray("list");
			Glist<SelectableItem> l2 = new Glist<>();
			if (l != null) {
				for (int i = 0; i < l.length(); i++) {
					JSONObject ll = l.getJSONObject(i);
					l2.getList().add(new SelectableItem(ll));
				}
			}
			return l2;
		} catch (Exception e) {
			return null;
		}		
	}

	/**
	 * Builds the JSON by hand with a single-quoted key, which org.json accepts when
	 * decodeTypeMedia reads it back. sep is empty before the first item and a comma afterwards, so
	 * items A and B give {'list':[A,B]} with no trailing comma. Null input gives {'list':[]}.
	 */
	private String encodeTypeMedia(Glist<SelectableItem> datas) {
		StringBuilder sb = new StringBuilder();
		sb.append("{'list':[");

		String sep = "";
		
		if (datas != null) {
			for (SelectableItem s : datas.getList()) {
				sb.append(sep);
				sb.append(s.toJsonString());
				sep = ",";
			}
		}
		sb.append("]}");
		return sb.toString();
	}
	

	/**
	 * With fromGoogle true, it reads only AccountManager and returns null when no account exists,
	 * without consulting the temporary account. With false, it delegates to getUserAccount(),
	 * which does consult it.
	 */
	public UserAccount getUserAccount(boolean fromGoogle) {
		if (fromGoogle) {
			final AccountManager am = AccountManager.get(context);
			final Account account = findAccount(am);

			if (account == null) {
				return null;
			} else {
				return getGoogleUserAccount(account, am);
			}
		} else {
			return getUserAccount();
		}
	}

	/**
	 * Booleans use Boolean.parseBoolean, so a missing or unexpected entry reads as false and only
	 * "true", in any case, gives true. The id is parsed without a guard, so a numeric
	 * PARAM_LONG_ID entry must be present or a NumberFormatException escapes.
	 */
	private UserAccount getGoogleUserAccount(Account account, AccountManager am) {
		// TYPE MEDIA
		Glist<SelectableItem> l = null;
		String sM = am.getUserData(account, PARAM_TYPE_MEDIA);
		if (sM != null && sM.length() > 0) {
			l = decodeTypeMedia(sM);
		}

		// END TYPE MEDIA
		String version = am.getUserData(account, PARAM_VERSION);
		boolean bsEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_BSAVAILABLE));
		boolean psEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_PSAVAILABLE));
		boolean faEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_FDAAVAILABLE));
		boolean mvEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_MVDAVAILABLE));
		boolean tammyEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_TAMMYAVAILABLE));
		boolean newsthemeEnabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_NEWSTHEMEAVAILABLE));
		boolean attendancesenabledGG = Boolean.parseBoolean(am.getUserData(account, PARAM_ATTENDANCESAVAILABLE));
		String wsDomaineGG = am.getUserData(account, PARAM_WSDOMAIN);
		String lang = am.getUserData(account, PARAM_STRING_LANG);
		final long id = Long.parseLong(am.getUserData(account, PARAM_LONG_ID));
		final String identifiant = am.getUserData(account, PARAM_STRING_IDENTIFIANT);
		final String firstname = am.getUserData(account, PARAM_STRING_FIRST_NAME);
		final String lastname = am.getUserData(account, PARAM_STRING_LAST_NAME);
		boolean testCompleted = Boolean.parseBoolean(am.getUserData(account, PARAM_BOOLEAN_TEST_COMPLETED));
		// The stored password is the Base64 text from encode. decode returns an empty string
		// unchanged, which is what removeUserAccount leaves behind.
		String password = am.getPassword(account);
		password = decode(password);
		boolean isAllowed = Boolean.parseBoolean(am.getUserData(account, PARAM_BOOLEAN_IS_LESSONS_ALLOWED));
		boolean isAllowedToChat = Boolean.parseBoolean(am.getUserData(account, PARAM_BOOLEAN_IS_CHAT_ALLOWED));
		String taught_language = am.getUserData(account, PARAM_TAUGHT_LANGUAGE);
		String abonnId = (am.getUserData(account, PARAM_ABONN_ID));
		boolean isCommentAllowed = Boolean.parseBoolean(am.getUserData(account, PARAM_IS_COMMENT_ALLOWED));
		String avatar = am.getUserData(account, PARAM_AVATAR);


		int nbmax;

		// Any failure, including a missing entry, gives 10. removeUserAccount writes "100", so a
		// cleared account reads back 100, not 10.
		try {
			nbmax = Integer.parseInt(am.getUserData(account, PARAM_NB_MAX));
		} catch (Exception e) {
			nbmax = 10;
		}



		int creditsVoiceDISPOGG;
		// Missing or non-numeric credits, such as the empty string removeUserAccount writes, read
		// as 0.
		try {
			creditsVoiceDISPOGG = Integer.parseInt(am.getUserData(account, PARAM_VOICE_CREDITS_DISPO));
		} catch (NumberFormatException e) {
			creditsVoiceDISPOGG = 0;
		}

		int time_min, time_max, time_length;
		Glist<SelectableItem> ll;

		// Decodes the media list passed to the constructor; a missing or malformed entry yields
		// null.
		ll = decodeTypeMedia(am.getUserData(account, PARAM_TYPE_MEDIA));	

		// Missing or empty time entries fall back to -6*60 = -360 for the minimum, -(23*60+30) =
		// -1410 for the maximum and -30 for the length. removeUserAccount writes empty strings
		// here, so a cleared account reads these values.
		try {
			time_min = Integer.parseInt(am.getUserData(account, PARAM_TIME_MIN));
		} catch (NumberFormatException e) {
			time_min = -6*60;
		}
		try {
			time_max = Integer.parseInt(am.getUserData(account, PARAM_TIME_MAX));
		} catch (NumberFormatException e) {
			time_max = -(23*60 + 30);
		}
		try {
			time_length = Integer.parseInt(am.getUserData(account, PARAM_TIME_LENGTH));
		} catch (NumberFormatException e) {
			time_length = -30;
		}
		boolean switchCoursTel;
		try {
			// A missing entry reads as false here, since parseBoolean treats null as false.
			switchCoursTel = Boolean.parseBoolean(am.getUserData(account, PARAM_SWITCH_COURSTEL));
		} catch (Exception e) {
			switchCoursTel = true;
		}

		final UserAccount cachedUser = new UserAccount(id, identifiant, firstname, lastname, password, lang, testCompleted, isAllowed, isAllowedToChat,
				taught_language, abonnId, creditsVoiceDISPOGG, isCommentAllowed, avatar, version, bsEnabledGG, psEnabledGG, faEnabledGG, mvEnabledGG, tammyEnabledGG, newsthemeEnabledGG, wsDomaineGG, nbmax, ll,	attendancesenabledGG, time_min, time_max, time_length, switchCoursTel);

		return cachedUser;
	}

	/**
	 * Reads the stored account first. If none exists, or its id is 0 as after removeUserAccount,
	 * the temporary account is returned when one is set. Otherwise the stored account is returned,
	 * or null when neither exists.
	 */
	public UserAccount getUserAccount() {
		final AccountManager am = AccountManager.get(context);
		UserAccount account;
		final Account ac = findAccount(am);
		if (ac != null) {
			account = getGoogleUserAccount(ac, am);
			if (account.id == 0) {
				if (tempUserAccount != null) {
					return tempUserAccount;
				}
			}
			
		} else {
			account = null;
			if (tempUserAccount != null) {
				return tempUserAccount;
			}
		}

		return account;
	}
	/**
	 * Blanks the stored fields instead of removing the Android account, so findAccount still finds
	 * it and getUserAccount() then sees id 0. Id becomes "0", the limit "100", numbers and texts
	 * empty strings, and flags "false" except switchCoursTel, which becomes "true". With no
	 * account, it does nothing.
	 */
	public void removeUserAccount(){
		final AccountManager am = AccountManager.get(context);
		final Account ac = findAccount(am);
		if (ac != null) {
			am.setUserData(ac, PARAM_TYPE_MEDIA, "");
			am.setUserData(ac, PARAM_LONG_ID, "0");
			am.setUserData(ac, PARAM_STRING_IDENTIFIANT, "");
			am.setUserData(ac, PARAM_STRING_FIRST_NAME, "");
			am.setUserData(ac, PARAM_STRING_LAST_NAME, "");
			am.setPassword(ac, ""); 
			am.setUserData(ac, PARAM_BOOLEAN_TEST_COMPLETED, "false");
			am.setUserData(ac, PARAM_BOOLEAN_IS_LESSONS_ALLOWED, "false");
			am.setUserData(ac, PARAM_BOOLEAN_IS_CHAT_ALLOWED, "false");
			am.setUserData(ac, PARAM_TAUGHT_LANGUAGE, "");
			am.setUserData(ac, PARAM_ABONN_ID, "");
			am.setUserData(ac, PARAM_VOICE_CREDITS_DISPO, "");
			am.setUserData(ac, PARAM_IS_COMMENT_ALLOWED, "false");
			am.setUserData(ac, PARAM_AVATAR, "");
			am.setUserData(ac, PARAM_VERSION, "");
			am.setUserData(ac, PARAM_BSAVAILABLE, "false");
			am.setUserData(ac, PARAM_PSAVAILABLE, "false");
			am.setUserData(ac, PARAM_FDAAVAILABLE, "false");
			am.setUserData(ac, PARAM_MVDAVAILABLE, "false");
			am.setUserData(ac, PARAM_TAMMYAVAILABLE, "false");
			am.setUserData(ac, PARAM_NEWSTHEMEAVAILABLE, "false");
			am.setUserData(ac, PARAM_WSDOMAIN, "");
			am.setUserData(ac, PARAM_NB_MAX, "100");
			am.setUserData(ac, PARAM_ATTENDANCESAVAILABLE, "false");
			am.setUserData(ac, PARAM_TIME_MIN, "");
			am.setUserData(ac, PARAM_TIME_MAX, "");
			am.setUserData(ac, PARAM_TIME_LENGTH, "");
			am.setUserData(ac, PARAM_SWITCH_COURSTEL, "true");

		}
	}
	/**
	 * Creates the Android account on first save and otherwise overwrites every field of the
	 * existing one. Both branches write the same keys, so a new field must be added to both, to
	 * getGoogleUserAccount and to removeUserAccount.
	 */
	public void updateUserAccount(UserAccount account) {
		final AccountManager am = AccountManager.get(context);
		final Account ac = findAccount(am);

		if (ac == null) { // No Google Account found, create it
			final Bundle userData = new Bundle();
			// Named with the app_name string and typed with the package_name string. findAccount
			// searches by that same type, so later calls take the refresh branch.
			final Account a = new Account(Utils.s(context, R.string.app_name), Utils.s(context, R.string.package_name)); 
			userData.putString(PARAM_TYPE_MEDIA, encodeTypeMedia(account.getTypeMedia()));
			userData.putString(PARAM_STRING_IDENTIFIANT, account.getName());
			userData.putString(PARAM_STRING_FIRST_NAME, account.getFirstName());
			userData.putString(PARAM_STRING_LAST_NAME, account.getLastName());
			userData.putString(PARAM_STRING_LANG, account.getLanguage());
			userData.putString(PARAM_LONG_ID, Long.toString(account.getId()));
			userData.putString(PARAM_BOOLEAN_TEST_COMPLETED, Boolean.toString(account.isTestCompleted()));
			userData.putString(PARAM_BOOLEAN_IS_LESSONS_ALLOWED, Boolean.toString(account.isAllowed()));
			userData.putString(PARAM_BOOLEAN_IS_CHAT_ALLOWED, Boolean.toString(account.isAllowedToChat()));
			userData.putString(PARAM_TAUGHT_LANGUAGE, account.getTaughtLanguage());
			userData.putString(PARAM_ABONN_ID, account.getAbonnId());
			userData.putString(PARAM_VOICE_CREDITS_DISPO, Integer.toString(account.getCreditsVoiceDispo()));
			userData.putString(PARAM_IS_COMMENT_ALLOWED, Boolean.toString(account.isCommentAllowed()));
			userData.putString(PARAM_AVATAR, account.getAvatar());
			userData.putString(PARAM_VERSION, account.getVersion());
			userData.putString(PARAM_BSAVAILABLE, Boolean.toString(account.isBSAvailable()));
			userData.putString(PARAM_PSAVAILABLE, Boolean.toString(account.isPSAvailable()));
			userData.putString(PARAM_FDAAVAILABLE, Boolean.toString(account.isFDAAvailable()));
			userData.putString(PARAM_MVDAVAILABLE, Boolean.toString(account.isMVDAvailable()));
			userData.putString(PARAM_TAMMYAVAILABLE, Boolean.toString(account.isTammyAvailable()));
			userData.putString(PARAM_NEWSTHEMEAVAILABLE, Boolean.toString(account.isNewsThemeAvailable()));
			userData.putString(PARAM_WSDOMAIN, account.getWSDomain());
			userData.putString(PARAM_NB_MAX, Integer.toString(account.getNbMax()));
			userData.putString(PARAM_ATTENDANCESAVAILABLE, Boolean.toString(account.isAttendancesAvailable()));

			userData.putString(PARAM_TIME_MIN, Integer.toString(account.getTime_min()));
			userData.putString(PARAM_TIME_MAX, Integer.toString(account.getTime_max()));
			userData.putString(PARAM_TIME_LENGTH, Integer.toString(account.getTime_length()));
			userData.putString(PARAM_SWITCH_COURSTEL, Boolean.toString(account.isSwitchCoursTel()));

			// Stores the encoded password and the whole bundle in a single call.
			am.addAccountExplicitly(a, encode(account.getPassword()), userData);
		} else { // Refresh the informations
			am.setUserData(ac, PARAM_TYPE_MEDIA, encodeTypeMedia(account.getTypeMedia()));
			am.setUserData(ac, PARAM_LONG_ID, Long.toString(account.getId()));
			am.setUserData(ac, PARAM_STRING_IDENTIFIANT, account.getName());
			am.setUserData(ac, PARAM_STRING_FIRST_NAME, account.getFirstName());
			am.setUserData(ac, PARAM_STRING_LAST_NAME, account.getLastName());
			am.setUserData(ac, PARAM_STRING_LANG, account.getLanguage());
			// Re-encoded on every refresh. An empty password stays empty because encode returns it
			// unchanged.
			am.setPassword(ac, encode(account.getPassword()));
			am.setUserData(ac, PARAM_BOOLEAN_TEST_COMPLETED, Boolean.toString(account.isTestCompleted()));
			am.setUserData(ac, PARAM_BOOLEAN_IS_LESSONS_ALLOWED, Boolean.toString(account.isAllowed()));
			am.setUserData(ac, PARAM_BOOLEAN_IS_CHAT_ALLOWED, Boolean.toString(account.isAllowedToChat()));
			am.setUserData(ac, PARAM_TAUGHT_LANGUAGE, account.getTaughtLanguage());
			am.setUserData(ac, PARAM_ABONN_ID, account.getAbonnId());
			am.setUserData(ac, PARAM_VOICE_CREDITS_DISPO, Integer.toString(account.getCreditsVoiceDispo()));
			am.setUserData(ac, PARAM_IS_COMMENT_ALLOWED, Boolean.toString(account.isCommentAllowed()));
			am.setUserData(ac, PARAM_AVATAR, account.getAvatar());
			am.setUserData(ac, PARAM_VERSION, account.getVersion());
			am.setUserData(ac, PARAM_BSAVAILABLE, Boolean.toString(account.isBSAvailable()));
			am.setUserData(ac, PARAM_PSAVAILABLE, Boolean.toString(account.isPSAvailable()));
			am.setUserData(ac, PARAM_FDAAVAILABLE, Boolean.toString(account.isFDAAvailable()));
			am.setUserData(ac, PARAM_MVDAVAILABLE, Boolean.toString(account.isMVDAvailable()));
			am.setUserData(ac, PARAM_TAMMYAVAILABLE, Boolean.toString(account.isTammyAvailable()));
			am.setUserData(ac, PARAM_NEWSTHEMEAVAILABLE, Boolean.toString(account.isNewsThemeAvailable()));
			am.setUserData(ac, PARAM_ATTENDANCESAVAILABLE, Boolean.toString(account.isAttendancesAvailable()));
			am.setUserData(ac, PARAM_WSDOMAIN, account.getWSDomain());
			am.setUserData(ac, PARAM_NB_MAX, Integer.toString(account.getNbMax()));
			am.setUserData(ac, PARAM_TIME_MIN, Integer.toString(account.getTime_min()));
			am.setUserData(ac, PARAM_TIME_MAX, Integer.toString(account.getTime_max()));
			am.setUserData(ac, PARAM_TIME_LENGTH, Integer.toString(account.getTime_length()));
			am.setUserData(ac, PARAM_SWITCH_COURSTEL, Boolean.toString(account.isSwitchCoursTel()));

		}
		// After storing, hands the same object to the User singleton.
		User.getInstance().updateUserAccount(account);
	}

	// Account when not connected through Google AccountManager
	private UserAccount tempUserAccount = null;
	/**
	 * Replaces the in-memory fallback profile, which is used when no AccountManager account exists
	 * or the stored one has id 0. Only getUserAccount() reads it.
	 */
	public void updateTempUserAccount(UserAccount account) {
		tempUserAccount = account;
	}

	private Account findAccount(AccountManager am) {
		// Returns the first account whose type equals the package_name string, or null. If several
		// exist, the array order decides which one is used.
		final Account[] accounts = AccountManager.get(context).getAccountsByType(Utils.s(context, R.string.package_name));

		if (accounts.length > 0)
			return accounts[0];
		else
			return null;	
	}

	/**
	 * Loads the current profile, overlays the server data through updateUser and saves it, so
	 * getUserAccount() must return non-null here. If the temporary account is what comes back,
	 * saving creates or refreshes a stored account from it.
	 */
	public void updateWith(User user) {
		UserAccount ua = getUserAccount();
		ua.updateUser(user);
		updateUserAccount(ua);
	}


	/**
	 * Encode password
	 */
	public String encode(String input) {
		// Empty input is returned as is, so an empty password round-trips without touching the
		// cipher. Otherwise the input's bytes in the platform default charset are encrypted with
		// the provider's default "AES" transformation. The result is Base64-encoded with DEFAULT
		// flags, which add line breaks.
		if (input.isEmpty()) {
			return input;
		}
		// The key is rebuilt from KEY on every call; nothing is cached between encode and decode.
		final byte[] rawKey = Base64.decode(KEY,  Base64.DEFAULT);
		final SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");

		final Cipher cipher;
		final byte[] cipherText;
		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			cipherText = cipher.doFinal(input.getBytes());
		} catch (NoSuchAlgorithmException e) {
			// Each checked crypto exception is rethrown unchecked, so callers such as
			// updateUserAccount see a RuntimeException.
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
		final String outputHex = Base64.encodeToString(cipherText, Base64.DEFAULT);

		return outputHex;
	}

	/**
	 * Decode password
	 */
	public String decode(String input) {
		// Mirror of encode: empty input returns unchanged. Otherwise the Base64 text is decoded,
		// decrypted with the same key and read back as a String in the default charset.
		if (input.isEmpty()) {
			return input;
		}
		final byte[] rawKey = Base64.decode(KEY,  Base64.DEFAULT);
		final SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");

		final Cipher cipher;
		final byte[] decryptedBytes;
		try {
			// Base64.decode here accepts the line breaks that Base64.DEFAULT added in encode.
			final byte[] inputBytes = Base64.decode(input.getBytes(), Base64.DEFAULT);
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			// Text not produced by encode with this KEY typically fails at doFinal, which surfaces
			// as a RuntimeException through the handlers below.
			decryptedBytes = cipher.doFinal(inputBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
		final String decryptedPassword = new String(decryptedBytes);

		return decryptedPassword;
	}
}
