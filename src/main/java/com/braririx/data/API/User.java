/*
 * Holds the signed-in user's session, identity and profile data in one process-wide instance,
 * filled from server JSON. setUser reads the login payload and setUserProfile reads the profile
 * payload. Both build their SelectableItem lists through parseSelectable and readDifficulties. The
 * le value and the notification flag are also written to the preferences from Utils.getSP, under
 * keys prefixed with abonneid, so abonneid has to be set before those keys are read or written.
 * Changes of le or of the notification choice call Utils.fcmTopicGestionForLe to subscribe or
 * unsubscribe topics.
 */
package com.braririx.data.API;

import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;
import com.braririx.debug.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Created when the class loads, so getInstance never returns null. Every caller shares one set
     * of fields until setUser, setUserProfile or logout overwrite them.
     */
    private static User ourInstance = new User();


    private String subscription = "";
    private String enddate = "";
    private String firstname = "";
    private String lastname = "";
    private String identifiant = "";
    private String email = "";
    /**
     * Unlike most string fields, pseudo starts as null, which is why getPseudo maps null to an
     * empty string.
     */
    private String pseudo;
    private String description = "";
    private String competences = "";
    private String skype = "";

    /**
     * Part of every preferences key this class uses: abonneid 42 gives the keys "42le" and
     * "42enabled_notif". It is 0 until setUser or updateUserAccount assigns it.
     */
    private long abonneid;
    private String avatar;

    private String tel = "";
    private String other_tel = "";

    private String country_code2 = "";
    private Glist<SelectableItem> countries;
    private Glist<SelectableItem> comunities;
    private boolean allowTchat;
    private Glist<SelectableItem> vocSpecs;
    private Glist<SelectableItem> interests;

    private Glist<SelectableItem> businessSkills;
    private Glist<SelectableItem> professionalSkills;
    private Glist<SelectableItem> LES;
    private Glist<SelectableItem> LIS;

    private Glist<SelectableItem> datasDifficulties;

    private Glist<SelectableItem> frequences;
    private Glist<SelectableItem> emailFormats;
    private boolean allowPush;

    private Glist<SelectableItem> fuseaux;

    /**
     * Only attendances gets an initial ""; mysessionid, li and le start as null. A null
     * mysessionid is what isLoggedIn reports as logged out.
     */
    private String mysessionid, li, le, attendances = "";

    private boolean isTammy = false;
    private boolean isBsk = false;
    private boolean isPsk = false;
    private boolean isMvd = false;
    private boolean isNewsTheme = false;
    private boolean isFda = false;
    private boolean isAttendances = false;

    /**
     * The raw "ws" object from the login payload, kept unchanged and returned by getWs.
     */
    private JSONObject ws;


    public static User getInstance() {
        return ourInstance;
    }

    private User() {

    }

    /**
     * Reads the login payload. The keys mysessionid, mothertongue, userid and ws are read with
     * getString, getLong and getJSONObject, which throw JSONException when the key is missing. The
     * exception is only logged, and every field after the failing line keeps its previous value,
     * so a missing "userid" leaves avatar, le, email and the rest untouched.
     */
    public void setUser(JSONObject obj) {
        try {
            mysessionid = obj.getString("mysessionid");
            attendances = obj.optString("attendances", "");
            li = obj.getString("mothertongue");
            // Must be set before checkOldLE and setLE, because both build their preference key
            // from abonneid.
            abonneid = obj.getLong("userid");
            avatar = obj.optString("avatar", "");
            String leStr = obj.optString("taught_language", "");
            // Must run before setLE: checkOldLE compares the new value with the one stored under
            // the user's key, and setLE overwrites that stored value.
            checkOldLE(leStr);
            setLE(leStr);
            pseudo = obj.optString("pseudo", "");
            // Assigns the same taught_language value that setLE has already put into le.
            le = obj.optString("taught_language", "");
            email = obj.optString("email", "");
            tel = obj.optString("phone_number", "");
            other_tel = obj.optString("phone2", "");
            country_code2 = obj.optString("country_code2", "");
            ws = obj.getJSONObject("ws");
            // Reached only when every earlier required key was present.
            datasDifficulties = readDifficulties(obj);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

    }

    //tel
    public void setOther_tel(String other_tel) {
        this.other_tel = other_tel;
    }

    public void setCountry_code2(String country_code2) {
        this.country_code2 = country_code2;
    }

    /**
     * Reads the profile payload, where every key is optional. Strings fall back to "", flags count
     * as true only when the integer is 1, and each list key becomes a Glist that is empty when the
     * key is absent. This method never touches mysessionid, abonneid or le.
     */
    public void setUserProfile(JSONObject obj) {
        subscription = obj.optString("subscription", "");
        enddate = obj.optString("enddate", "");
        firstname = obj.optString("firstname", "");
        lastname = obj.optString("lastname", "");
        identifiant = obj.optString("login", "");
        email = obj.optString("email", "");
        pseudo = obj.optString("pseudo", "");
        description = obj.optString("description", "");
        competences = obj.optString("competences", "");
        skype = obj.optString("skype", "");
        tel = obj.optString("phone_number", "");
        other_tel = obj.optString("phone2", "");
        country_code2 = obj.optString("country_code2", "");
        countries = parseSelectable("countries", obj);
        comunities = parseSelectable("communities", obj);
        // "allow_tchat": 1 gives true; 0, a missing key or any other number gives false.
        allowTchat = obj.optInt("allow_tchat", 0) == 1;

        vocSpecs = parseSelectable("vocspec", obj);
        interests = parseSelectable("interests", obj);

        businessSkills = parseSelectable("business", obj);
        professionalSkills = parseSelectable("professional", obj);
        LES = parseSelectable("languagetaughts", obj);
        LIS = parseSelectable("mothertongues", obj);

        frequences = parseSelectable("reminders", obj);
        emailFormats = parseSelectable("remindersFormat", obj);
        allowPush = obj.optInt("allow_pushNotification", 0) == 1;
        fuseaux = parseSelectable("fuseaux", obj);

        // Parsing des champs isTammy, isBsk, isPsk, isMvd, isNewTheme, isFda
        isTammy = obj.optInt("tammyenabled", 0) == 1;
        isBsk = obj.optInt("bskenabled", 0) == 1;
        isPsk = obj.optInt("pskenabled", 0) == 1;
        isMvd = obj.optInt("mvdenabled", 0) == 1;
        isNewsTheme = obj.optInt("newsthemeEnabled", 0) == 1;
        isFda = obj.optInt("fdaEnabled", 0) == 1;
        isAttendances = obj.optInt("attendancesEnabled", 0) == 1;
        // Unlike the lists above, this can become null when a difficulty entry is malformed.
        datasDifficulties = readDifficulties(obj);
    }


    /**
     * Replaces only this one list and leaves the rest of the profile as it is.
     */
    public void setCountriesFromJson(JSONObject obj) {
        countries = parseSelectable("countries", obj);
    }

    public void setFuseauxHoraires(JSONObject obj) {
        fuseaux = parseSelectable("fuseaux", obj);
    }

    /**
     * Builds a Glist from the array under key; a missing, non-array or empty value yields an empty
     * list. Each entry needs an "id", while value and label may be absent and stay null. If an
     * entry lacks "id" or is not an object, the exception is logged and the list keeps only the
     * items parsed before it, so a failure at index 3 returns items 0 to 2.
     */
    private Glist<SelectableItem> parseSelectable(String key, JSONObject obj) {
        Glist<SelectableItem> list = new Glist<SelectableItem>();
        try {
            JSONArray listJSON = obj.optJSONArray(key);
            if (listJSON != null && listJSON.length() > 0) {
                for (int i = 0; i < listJSON.length(); i++) {
                    JSONObject item = listJSON.getJSONObject(i);
                    String id = item.getString("id");
                    String value = item.optString("value", null);
                    String label = item.optString("label", null);
                    // Accepts either form of selected. An integer 1 is read by optInt; a JSON true
                    // makes optInt fall back to 0, and the optBoolean check that follows catches
                    // it.
                    boolean selected = item.optInt("selected", 0) == 1;
                    if (!selected && item.optBoolean("selected", false))
                        selected = true;

                    SelectableItem selectableItem = new SelectableItem(id, label, value, selected);

                    list.getList().add(selectableItem);
                }
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return list;
    }

    /**
     * Copies the language, taught language, id and avatar from the authenticated account. Unlike
     * setLE, this assignment of le writes nothing to preferences and changes no topic.
     */
    public void updateUserAccount(UserService.UserAccount authenticatedUser) {
        li = authenticatedUser.getLanguage();
        le = authenticatedUser.getTaughtLanguage();
        abonneid = authenticatedUser.getId();
        avatar = authenticatedUser.getAvatar();
    }

    public String getSession() {
        return mysessionid;
    }

    public String getLI() {
        return li;
    }

    public void setLI(String _li) {
        li = _li;
    }

    public String getLE() {
        return le;
    }

    public JSONObject getWs() {
        return ws;
    }

    /**
     * Stores le both in memory and in preferences under abonneid + "le"; that stored value is what
     * getOldLE later returns. While abonneid is still 0, the key is "0le".
     */
    public void setLE(String _le) {
        le = _le;
        Utils.getSP().edit().putString(abonneid + "le", _le).apply();
    }

    public long getAbonneId() {
        return abonneid;
    }

    public String getAvatar() {
        return avatar.trim();
    }

    public String getPseudo() {
        return pseudo != null ? pseudo.trim() : "";
    }

    public String getFirstname() {
        return firstname.trim();
    }

    public String getLastname() {
        return lastname.trim();
    }

    public boolean isNotification() {
        // Only a stored 1 counts as enabled; a missing key reads as 0 and therefore as disabled.
        return Utils.getSP().getInt(abonneid + "enabled_notif", 0) == 1 ? true : false;
    }

    public void setNotification(int enableState) {
        // -1 means no flag has been stored for this user yet. Only on that first store, and only
        // with enableState 1 and a non-empty le, is the le topic subscribed.
        int has = Utils.getSP().getInt(abonneid + "enabled_notif", -1);
        if (has == -1 && enableState == 1 && le != null && !le.equalsIgnoreCase("")) {
            Utils.fcmTopicGestionForLe(true, le);
        }

        // The flag is written after the check above, so a later call reads the stored value
        // instead of -1 and does not subscribe again.
        Utils.getSP().edit().putInt(abonneid + "enabled_notif", enableState).apply();
    }

    /**
     * Returns "" when nothing has been stored for the current abonneid.
     */
    public String getOldLE() {
        return Utils.getSP().getString(abonneid + "le", "");
    }

    /**
     * Moves the topic subscription from the stored le to newLe, but only while notifications are
     * enabled and the two values differ ignoring case. Stored "en" with newLe "EN" does nothing;
     * "en" and "fr" unsubscribes en and subscribes fr. It does not store newLe itself; setUser
     * calls setLE right after.
     */
    public void checkOldLE(String newLe) {
        if (isNotification()) {
            String oldLe = getOldLE();
            if (oldLe != null && newLe != null && !oldLe.equalsIgnoreCase(newLe)) {
                Utils.fcmTopicGestionForLe(false, oldLe);
                Utils.fcmTopicGestionForLe(true, newLe);
            }
        }
    }

    /**
     * When the le topic is already subscribed, the subscription follows allowNotif and the choice
     * is stored through setNotification. Otherwise only allowNotif true does anything: the old le
     * topic is left when it is non-empty and differs from newLe, then newLe is subscribed. The
     * stored flag is not updated in that branch.
     */
    public void updateProfileSettingNotification(String oldLe, String newLe, boolean allowNotif, boolean isLeSubscibe) {
        if (isLeSubscibe) {
            //le déja abonné - on change le status selon notification activé/désactivée
            if (allowNotif) {
                Utils.fcmTopicGestionForLe(true, newLe);
            } else {
                Utils.fcmTopicGestionForLe(false, oldLe);
            }
            setNotification(allowNotif ? 1 : 0);
        } else {
            // pas encore abonné et on l'enregistre selon
            if (allowNotif) {
                if (oldLe != null && !oldLe.equalsIgnoreCase("") && !oldLe.equalsIgnoreCase(newLe)) {
                    Utils.fcmTopicGestionForLe(false, oldLe);
                }
                Utils.fcmTopicGestionForLe(true, newLe);
            }
        }
    }

    /**
     * Clears only the session, email and login. Profile lists, ids and languages stay in the
     * singleton until the next setUser or setUserProfile replaces them.
     */
    public void logout() {
        mysessionid = null;
        email = "";
        identifiant = "";
    }

    /**
     * True whenever a session id was read, even an empty string.
     */
    public boolean isLoggedIn() {
        return mysessionid != null ? true : false;
    }

    public void setDifficulties(JSONObject obj) {
        datasDifficulties = readDifficulties(obj);
    }

    /**
     * Builds difficulty items that carry only id and label and are never selected. Unlike
     * parseSelectable, it returns null instead of a partial list when any entry lacks "id", so
     * callers of getDifficulties must expect null.
     */
    private Glist<SelectableItem> readDifficulties(JSONObject obj) {
        try {
            Glist<SelectableItem> list = new Glist<SelectableItem>();
            JSONArray listJSON = obj.optJSONArray("difficulties");
            if (listJSON != null && listJSON.length() > 0) {
                for (int i = 0; i < listJSON.length(); i++) {
                    JSONObject item = listJSON.getJSONObject(i);
                    String id = item.getString("id");
                    String label = item.optString("label", null);
                    SelectableItem selectableItem = new SelectableItem(id, label, null, false);
                    list.getList().add(selectableItem);
                }
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public Glist<SelectableItem> getDifficulties() {
        return datasDifficulties;
    }

    public String getSubscription() {
        return subscription.trim();
    }

    public String getEnddate() {
        return enddate.trim();
    }

    public String getIdentifiant() {
        return identifiant.trim();
    }

    public String getEmail() {
        return email.trim();
    }

    public String getDescription() {
        return description.trim();
    }

    public String getCompetences() {
        return competences.trim();
    }

    public String getSkype() {
        return skype.trim();
    }

    public String getTel() {
        return tel.trim();
    }

    public String getOtherTel() {
        return other_tel.trim();
    }

    public String getCountryCode2() {
        return country_code2.trim();
    }

    public boolean getAllowTchat() {
        return allowTchat;
    }

    /**
     * Each list getter returns a new Glist built by clone, not the stored one. setCountries, by
     * contrast, stores the caller's Glist directly.
     */
    public Glist<SelectableItem> getCommunitites() {
        return clone(comunities);
    }

    public Glist<SelectableItem> getCountries() {
        return clone(countries);
    }

    public void setCountries(Glist<SelectableItem> data) {
        countries = data;
    }

    public Glist<SelectableItem> getFuseaux() {
        return clone(fuseaux);
    }

    public Glist<SelectableItem> getVocSpec() {
        return clone(vocSpecs);
    }

    public Glist<SelectableItem> getInterests() {
        return clone(interests);
    }

    public Glist<SelectableItem> getBusinessSkills() {
        return clone(businessSkills);
    }

    public Glist<SelectableItem> getProfessionalSkills() {
        return clone(professionalSkills);
    }

    public Glist<SelectableItem> getLES() {
        return clone(LES);
    }

    public Glist<SelectableItem> getLIS() {
        return clone(LIS);
    }

    public Glist<SelectableItem> getFrequences() {
        return clone(frequences);
    }

    public Glist<SelectableItem> getEmailFormats() {
        return clone(emailFormats);
    }

    public boolean getAllowPush() {
        return allowPush;
    }

    /**
     * Returns null for null. Otherwise returns a new Glist whose list is whatever Utils.cloneList
     * returns for the source items.
     */
    public Glist<SelectableItem> clone(Glist<SelectableItem> list) {
        if (list == null)
            return null;
        Glist<SelectableItem> clone = new Glist<SelectableItem>();
        clone.setList(Utils.cloneList(list.getList()));
        return clone;
    }

    public boolean isTammy() {
        return isTammy;
    }

    public boolean isBsk() {
        return isBsk;
    }

    public boolean isPsk() {
        return isPsk;
    }

    public boolean isMvd() {
        return isMvd;
    }

    public boolean isNewsTheme() {
        return isNewsTheme;
    }

    public boolean isFda() {
        return isFda;
    }

    /**
     * Always returns false, whatever allowTchat holds; getAllowTchat exposes that field
     * separately.
     */
    public boolean isAllowedToChat() {
        return false;
    }

    public boolean isAttendances() {
        return isAttendances;
    }

    /**
     * The raw attendances string from setUser, "" when absent. isAttendances is a separate flag
     * set by setUserProfile.
     */
    public String getAttendances() {
        return attendances;
    }
}
