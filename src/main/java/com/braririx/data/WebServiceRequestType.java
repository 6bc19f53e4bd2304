/*
 * Lists the kinds of web-service call the program tells apart.
 * WebServiceRequest.determineRequestType maps each service method name to one of these values, and
 * several names can share one value, as the two theme-detail methods share NewsThemeDetail.
 */
package com.braririx.data;

/** Type de requete au service web. */
public enum WebServiceRequestType {

    // Vocabulaire PersonnalisÈ
    UpdateVocPerso,
    UserQuizzVocPerso,
    PostQuizzVocPerso,
    GenerateQuizzVocPerso,
    TranslateVocPerso,
    AddVocPerso,
    DeleteVocPerso,
    GetVocPerso,
    BusinessFeed,
    BusinessFeedItem,
    ProfessionalFeed,
    ProfessionalFeedItem,
    Translations,
    LanguageList,
    CountryList,
    LocaleData,
    Login,
    Logout,
    PasswordReminder,
    Subscribe,
    NewsThemeDetail,
    NewsTheme,
    NewsFeed,
    NewsFeedDetail,
    NewsSearch,
    NewsComment,
    TestComment,
    AddLike,
    CommentLike,
    NewsLike,
    PostComment,
    PostCommentAttachment,
    AddFavorite,
    RemoveFavorite,
    UserProfile,
    SpecialityList,
    InterestList,
    MediaTypeList,
    LanguageTaughtList,
    UserProfileUpdate,
    UserProgress,
    EvaluationTest,
    EvaluationTestResults,
    QuizResults,
    TimeSpent,
    ErrorReport,
    GetAccess,

    /**
     * Values are matched by identity rather than by string; a value added here gets no method name
     * until determineRequestType has a branch that returns it.
     */
    AddUserToFavoris,
    RemoveUserFromFavoris,
    IsContactFavoris,

    GetChatContactsList,
    GetChatContacts,
    GetProfileInfo,
    GetRolePlayText,
    GetUserAvatar,
    RegisterVoiceChatTime,
    GetOpenTokExpireTime,
    GetGrammarMainLessonList,
    GetGrammarDetailedLessonList,
    GetGrammarQuizz,
    GrammarQuizzResults,
    GetVocabularyCategoryList,
    GetVocabularyContent,
    GetVocabularyTest,
    VocabularyUserResults,

    GetThemeList,
    GetCategoriesList,
    GetNotes,

    // FDA
    GetFDACommunities,
    GetFDAType,
    GetFDAComments,
    GetFDAPostComments,
    GetFDASearch,
    GetFDAContact,

    // Reverso
    ReversoWord,
    ReversoSound;
}
