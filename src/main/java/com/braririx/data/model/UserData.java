/*
 * Holds one user's account values, session data and feature flags as mutable fields. Each is
 * reached through a getter and setter that store or return the value as given, with no checks, so
 * null strings and any numbers pass through. The only derived answer is isEvaluationTestCompleted,
 * which compares the stored evaluation score to a fixed threshold. The constructor only hands its
 * ICacheContext to DataObject, so every field keeps its Java default until a setter runs. Several
 * accessors are named apart from their fields, so search by field name when changing one.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class UserData extends DataObject
{
    /**
     * Threshold for isEvaluationTestCompleted. The float 3.0f widens exactly to the double 3.0 in
     * that comparison, so a score of exactly 3.0 counts as completed.
     */
    public static final float EVALUATION_TEST_COMPLETED_VALUE = 3.0f;
    private String sessionId;
    private String name;
    private String password;
    private String language;
    private String taughtLanguage;
    private String firstName;
    private String lastName;
    private String abonnId;
    private String userInfo;
    private String avatar;
    private long id;
    private int creditsVoiceDispo;
    /**
     * Has a setter but no getter, so it is read only through isEvaluationTestCompleted. It starts
     * at 0.0, which reports not completed.
     */
    private double evaluationTest;
    private boolean isAllowed = false;
    private boolean isAllowedToChat = false;
    private boolean attendancesEnabled;
    private boolean isCommentAvailable;
    /**
     * Starts null and this class never creates it, so getDatasTypeMedia returns null until
     * setDatasTypeMedia has been called.
     */
    private Glist<SelectableItem> datasTypeMedia;
    private int nbMax;

    private String ws_domaine;

    //features status
    private boolean bskenabled; //BS
    /**
     * These flags, like bskenabled above, start false. Each is written by a setIsXAvailable method
     * and read by the matching isXAvailable method.
     */
    private boolean pskenabled;
    private boolean fdaenabled;
    private boolean mvdenabled;
    private boolean tammyenabled;

    /**
     * Read and written through getVersion and setVersion rather than accessors named after the
     * field.
     */
    private String android_version;
    //switch cours tel
    private boolean switchCoursTel;
    /**
     * time_min, time_max and time_length are stored independently. Nothing here checks that
     * time_min is at most time_max, or relates time_length to the other two.
     */
    private int time_min;
    private int time_max;
    private int time_length;

    private boolean newsthemeEnabled = false;

    public UserData(ICacheContext cacheContext)
    {
        super(cacheContext);
    }

    public void setTime_min(int time_min)
    {
        this.time_min = time_min;
    }

    public int getTime_min()
    {
        return time_min;
    }

    public void setTime_max(int time_max)
    {
        this.time_max = time_max;
    }

    public int getTime_max()
    {
        return time_max;
    }

    public void setTime_length(int time_length)
    {
        this.time_length = time_length;
    }

    public int getTime_length()
    {
        return time_length;
    }

    /**
     * The setter is named setIsSwitchCoursTel while the getter is isSwitchCoursTel; both use the
     * switchCoursTel field.
     */
    public void setIsSwitchCoursTel(boolean switchCoursTel)
    {
        this.switchCoursTel = switchCoursTel;
    }

    public boolean isSwitchCoursTel()
    {
        return switchCoursTel;
    }

    public void setVersion(String android_version)
    {
        this.android_version = android_version;
    }

    public String getVersion()
    {
        return android_version;
    }

    public void setIsBSAvailable(boolean bskenabled)
    {
        this.bskenabled = bskenabled;
    }

    public boolean isBSAvailable()
    {
        return bskenabled;
    }

    public void setIsPSAvailable(boolean pskenabled)
    {
        this.pskenabled = pskenabled;
    }

    public boolean isPSAvailable()
    {
        return pskenabled;
    }

    public void setIsFDAAvailable(boolean fdaenabled)
    {
        this.fdaenabled = fdaenabled;
    }

    public boolean isFDAAvailable()
    {
        return fdaenabled;
    }

    public void setIsMVDAvailable(boolean mvdenabled)
    {
        this.mvdenabled = mvdenabled;
    }

    public boolean isMVDAvailable()
    {
        return mvdenabled;
    }

    public void setIsTammyAvailable(boolean tammyenabled)
    {
        this.tammyenabled = tammyenabled;
    }

    public boolean isTammyAvailable()
    {
        return tammyenabled;
    }

    public void setIsNewsThemeAvailable(boolean newsthemeEnabled)
    {
        this.newsthemeEnabled = newsthemeEnabled;
    }

    public boolean isNewsThemeAvailable()
    {
        return newsthemeEnabled;
    }

    public void setIsAttendancesAvailable(boolean attendancesEnabled)
    {
        this.attendancesEnabled = attendancesEnabled;
    }

    public boolean isAttendancesAvailable()
    {
        return attendancesEnabled;
    }

    /**
     * Stores into ws_domaine, which getWSDomain returns unchanged.
     */
    public void setWSDomain(String ws_domaine)
    {
        this.ws_domaine = ws_domaine;
    }

    public String getWSDomain()
    {
        return ws_domaine;
    }

    public void setNbMax(int nbMax)
    {
        this.nbMax = nbMax;
    }

    public int getNbMax()
    {
        return nbMax;
    }

    /**
     * Example: a stored 2.9 gives false, while 3.0 and 3.5 give true. NaN gives false because
     * every comparison with NaN fails.
     */
    public boolean isEvaluationTestCompleted()
    {
        return evaluationTest >= EVALUATION_TEST_COMPLETED_VALUE;
    }

    public void setEvaluationTest(double evaluationTest)
    {
        this.evaluationTest = evaluationTest;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Reads the isAllowed field, which starts false and is written only by setAllowed.
     */
    public boolean isAllowed()
    {
        return isAllowed;
    }

    public void setAllowed(boolean isAllowed)
    {
        this.isAllowed = isAllowed;
    }

    public boolean isAllowedToChat()
    {
        return isAllowedToChat;
    }

    public void setAllowedToChat(boolean isAllowedToChat)
    {
        this.isAllowedToChat = isAllowedToChat;
    }

    public String getTaughtLanguage()
    {
        return taughtLanguage;
    }

    public void setTaughtLanguage(String taughtLanguage)
    {
        this.taughtLanguage = taughtLanguage;
    }


    public String getAbonnId()
    {
        return abonnId;
    }

    public void setAbonnId(String _abonnId)
    {
        this.abonnId = _abonnId;
    }

    public int getCreditsVoiceDispo()
    {
        return creditsVoiceDispo;
    }

    public void setCreditsVoiceDispo(int creditsVoiceDispo)
    {
        this.creditsVoiceDispo = creditsVoiceDispo;
    }

    public String getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(String _userInfo)
    {
        this.userInfo = _userInfo;
    }


    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }


    public boolean isCommentAvailable()
    {
        return isCommentAvailable;
    }

    public void setCommentAvailable(boolean isCommentAvailable)
    {
        this.isCommentAvailable = isCommentAvailable;
    }


    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String _avatar)
    {
        this.avatar = _avatar;
    }

    public void setDatasTypeMedia(Glist<SelectableItem> datasTypeMedia)
    {
        this.datasTypeMedia = datasTypeMedia;
    }

    public Glist<SelectableItem> getDatasTypeMedia()
    {
        return datasTypeMedia;
    }

}
