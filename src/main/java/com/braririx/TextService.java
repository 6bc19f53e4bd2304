/*
 * Resolves the text shown on screens from string keys. It holds a large catalogue of key constants
 * and an optional TranslationData that is set at runtime. Each lookup prefers the translated map
 * entry and falls back to a bundled Android string resource. Until setTranslationData receives
 * non-null data, every lookup uses the resource fallback and getLanguage reports ENG. Both getText
 * overloads turn the two-character sequence backslash-n into a real line break, and the overload
 * with an extra argument also fills the {xxx} placeholder. getBrowserError wraps an error message
 * in a small HTML page.
 */
package com.braririx;

import android.app.Activity;

import com.braririx.data.DataError;
import com.braririx.data.model.TranslationData;

/**
 * The constants are static and can be read without an instance, but the lookup methods are
 * instance methods because each object holds its own translation data in a field.
 */
public class TextService{

    /**
     * Each KEY_ constant is a label passed to getText and looked up verbatim in the map returned
     * by TranslationData.getMap(), so its value must match a map key exactly; the Java name only
     * helps callers. Several constants below share one value, and those always resolve to the same
     * text, so changing that translation changes every label that uses it.
     */
    public static final String KEY_LIKE = "interface.like";
    public static final String KEY_NEXT = "interface.next";
    public static final String KEY_PREVIOUS = "interface.precedent";
    public static final String KEY_MORE = "interface.more";
    public static final String KEY_MENU = "interface.menu";
    /**
     * The menu key values use the new_menu_ prefix while the constant names use MENU_, so search
     * by value, not by constant name, when tracing a menu label to its translation entry.
     */
    public static final String KEY_MENU_SUB_FDA = "interface.new_menu_sub_fda";
    public static final String KEY_MENU_SUB_MY_MESSAGES = "interface.new_menu_sub_my_messages";
    public static final String KEY_MENU_LIVE_COMMUNICATION = "interface.new_menu_live_communication";
    public static final String KEY_MENU_SELF_LEARNING = "interface.new_menu_self_learning";
    public static final String KEY_MENU_SUB_FORMATION = "interface.new_menu_formation";
    public static final String KEY_MENU_SUB_PROFIL = "interface.new_menu_sub_profil";
    public static final String KEY_MENU_SOCIAL_LEARNING = "interface.new_menu_social_learning";
    /**
     * KEY_PASSWORD_FORGOT and KEY_PASSWORD_FORGOTTEN point at different map entries, so they can
     * show different text even though their names look alike.
     */
    public static final String KEY_LOGIN_WELCOME = "interface.login_welcome";
    public static final String KEY_PASSWORD_FORGOT = "interface.login_forgot_password";
    public static final String KEY_REMEMBER_EMAIL = "interface.remember_email";
    public static final String KEY_NO_NETWORK = "interface.no_internet_connection";
    public static final String KEY_WARNING = "interface.dialog_warning";
    public static final String KEY_NOTIFICATION = "interface.notification";
    /**
     * KEY_REG_FIRST_NAME and KEY_REG_LAST_NAME share their values with KEY_PROFILE_FIRST_NAME and
     * KEY_PROFILE_LAST_NAME further down, so the registration and profile labels come from the
     * same two entries.
     */
    public static final String KEY_REG_FIRST_NAME = "interface.reg_first_name";
    public static final String KEY_REG_LAST_NAME = "interface.reg_family_name";
    public static final String KEY_REG_MOTHER_TONGUE = "interface.reg_mother_tongue";
    public static final String KEY_REG_COUNTRY = "interface.reg_country";
    public static final String KEY_REG_USER_NAME = "interface.reg_login";
    public static final String KEY_REG_EMAIL = "interface.reg_email";
    public static final String KEY_REG_PASSWORD = "interface.reg_password";
    public static final String KEY_REG_PASSWORD_CONFIRMATION = "interface.reg_confirm_password";
    public static final String KEY_REG_CODE = "interface.reg_access_code";
    public static final String KEY_SIGNIN = "interface.signinlbl";
    public static final String KEY_CONFIRM_TEST_VOCABULARY = "interface.confirm_test_vocabulary";
    public static final String KEY_PASSWORD_FORGOTTEN = "interface.password_forgotten";
    public static final String KEY_REMIND_PASSWORD_INFO = "interface.msg_confirmation";
    public static final String KEY_PASSWORDS_DONT_MATCH = "interface.reg_passwords_mismatch";
    public static final String KEY_INFO_ACCOUNT_CREATED = "interface.account_created";
    /**
     * interface.rechercher is also the value of KEY_FDA_SEARCH, so these two labels cannot be
     * translated separately.
     */
    public static final String KEY_TITLE_SEARCH = "interface.rechercher";
    public static final String KEY_GRAMMAR_TEST_TITLE = "interface.grammar_test_title";
    public static final String KEY_GRAMMAR_TEST_INTRO = "interface.grammar_test_intro";
    public static final String KEY_COACHING_TITLE = "interface.coaching_title";
    public static final String KEY_BACK = "interface.back";
    public static final String KEY_GRAMMAR_TITLE = "interface.grammar_title";
    public static final String KEY_TITLE_VOCABULARY_MENU = "interface.vocabulary_title";
    public static final String KEY_VOCABULARY_WORKSHOP = "interface.atelier_vocabulaire";
    /**
     * These workshop keys carry the same values as KEY_BUSINESS_TITLE and KEY_PROFESSIONAL_TITLE.
     * They keep mixed case, which the map lookup must match exactly.
     */
    public static final String KEY_BUSINESS_WORKSHOP = "interface.Business_Skills";
    public static final String KEY_PROFESSIONAL_WORKSHOP = "interface.Professional_Skills";
    public static final String KEY_PRONUNCIATION_WORKSHOP = "interface.Atelier_Prononciation";
    public static final String KEY_IMMERSION = "interface.virtual_language_immersion";
    /**
     * The MVD key values must stay exactly as written, for example mvd_english_leson. Any change
     * to the spelling makes the map lookup miss, and getText then silently falls back to the
     * resource string.
     */
    public static final String KEY_MVD_FILL_FORM = "interface.mvd_fill_form";
    public static final String KEY_MVD_SUCCESS_POST_TEST = "interface.mvd_success_quiz";
    public static final String KEY_MVD_ENGLISH_LESSON = "interface.mvd_english_leson";
    public static final String KEY_MVD_FINISH = "interface.mvd_finnish";
    public static final String KEY_MVD_LIST_SHOW = "interface.mvd_show";
    public static final String KEY_MVD_LIST_HIDE = "interface.mvd_hide";
    public static final String KEY_MVD_LIST_DESCRIPTION = "interface.mvd_list_description";
    /**
     * Many FDA values are numbered entries such as interface.actus_titre24 whose names do not
     * describe the text, so the constant name is the only hint to where each is used.
     * KEY_FDA_POST_MESSAGE and KEY_FDA_POST both use interface.actus_titre28.
     */
    public static final String KEY_POSTER_MESSAGE = "interface.poster_message";
    public static final String KEY_ERROR = "interface.dialog_error";
    public static final String KEY_ERROR_LINK = "interface.cant_open";
    public static final String KEY_FDA_KEYWORD = "interface.Publication_keywords";
    public static final String KEY_FDA_LIMIT = "interface.search_limit";
    public static final String KEY_FDA_SEARCH = "interface.rechercher";
    public static final String KEY_PIECE_JOINTE = "interface.piece_jointe";
    public static final String KEY_INVALID_SESSION = "interface.session_expired";
    public static final String KEY_FDA_SELECTED_COMMUNITIES = "interface.fda_selected_communities";
    public static final String KEY_FDA_SELECT_RECIPIENT = "interface.actus_titre24";
    public static final String KEY_FDA_CORRECTED = "interface.Messages_corriges";
    public static final String KEY_FDA_COMMUNITY = "interface.fda_community";
    public static final String KEY_FDA_COMMUNITY_TWO = "interface.fda_at_least";
    public static final String KEY_FDA_CONTACT_LISTE = "interface.fda_select_recipient";
    public static final String KEY_FDA_NO_CONTACTS = "interface.fda_no_contact";
    public static final String KEY_FDA_POST_MESSAGE = "interface.actus_titre28";
    public static final String KEY_EMAIL_REMINDER = "interface.msg_rappel_email";
    public static final String KEY_FDA_DISPAY_CONVERSATION = "interface.actus_titre14";
    public static final String KEY_FDA_DISPAY_MORE_MESSAGES = "interface.fda_display_x_comments";
    public static final String KEY_FDA_WRITE_COMMENT = "interface.actus_titre15";
    public static final String KEY_FDA_MODIFY = "interface.actus_titre9";
    public static final String KEY_FDA_FILL_COMMENT = "interface.actus_titre10";
    public static final String KEY_FDA_DISPLAY_MORE = "interface.actus_titre56";
    public static final String KEY_FDA_COMMENT = "interface.actus_titre55";
    public static final String KEY_FDA_LINGUISTIC_COACH = "interface.actus_titre26";
    public static final String KEY_FDA_TO = "interface.actus_titre49";
    public static final String KEY_FDA_POST = "interface.actus_titre28";
    public static final String KEY_FDA_POSTING_COMMUNITIES = "interface.updating_communities";
    public static final String KEY_FDA_POSTING_COMMENT_IMAGE = "interface.posting_attachement";
    public static final String KEY_FDA_POSTING_COMMENT_TEXTE = "interface.posting_message";
    public static final String KEY_FDA_PERSONAL_MESSAGE = "interface.actus_titre27";
    /**
     * This value is shared with KEY_FDA_THREAD_NO_RESULT on the next line, so search results and
     * threads show the same empty-result text.
     */
    public static final String KEY_FDA_SEARCH_NO_RESULT = "interface.recherche_aucun_message";
    public static final String KEY_FDA_THREAD_NO_RESULT = "interface.recherche_aucun_message";
    public static final String KEY_FDA_EXPERT_THREAD = "interface.actus_titre42";
    public static final String KEY_FDA_EXPERT_THREAD_DESC = "interface.actus_titre43";
    public static final String KEY_FDA_COMMUNITY_THREAD = "interface.actus_titre44";
    public static final String KEY_FDA_COMMUNITY_THREAD_DESC = "interface.actus_titre45";
    public static final String KEY_FDA_DESCRIPTION = "interface.fda_description";
    public static final String KEY_FDA_DAILY = "interface.actus_titre1";
    /**
     * KEY_GRAMMAR and KEY_VOCABULARY share their values with KEY_PROGRESS_GRAMMAR and
     * KEY_PROGRESS_VOCABULARY, so one translation covers both places.
     */
    public static final String KEY_GRAMMAR = "interface.grammar";
    public static final String KEY_COMPREHENSION = "interface.comprehension";
    public static final String KEY_VOCABULARY = "interface.vocabulary";
    public static final String KEY_QUIZ = "interface.quiz";
    public static final String KEY_NOT_FILLED = "interface.quiz_not_completed";
    public static final String KEY_CORRECT_ANSWER = "interface.quiz_correct_answer";
    /**
     * Most coaching keys use the coaching_ prefix. KEY_COACHING_BOOK and
     * KEY_COACHING_QUESTIONNAIRE_DONE are exceptions, so a search by prefix will miss them.
     */
    public static final String KEY_COACHING_APP_NO_MODULE = "interface.coaching_app_no_module";
    public static final String KEY_COACHING_APP_NO_MODULE_GO = "interface.coaching_app_no_module_go";
    public static final String KEY_COACHING_HAS_MESSAGES = "interface.coaching_has_message";
    public static final String KEY_COACHING_DESCRIPTION = "interface.coaching_desc";
    public static final String KEY_COACHING_BOOK = "interface.ci_pete";
    public static final String KEY_COACHING_NO_ACTIVITIES = "interface.coaching_no_activities";
    public static final String KEY_COACHING_DOC_STUDY = "interface.coaching_doc_study";
    public static final String KEY_COACHING_QUESTIONNAIRE_TITLE = "interface.coaching_questionnaire_title";
    public static final String KEY_COACHING_QUESTIONNAIRE_SELECT_ANSWER = "interface.coaching_questionnaire_select_answer";
    public static final String KEY_COACHING_QUESTIONNAIRE_ANSWER_ALL = "interface.coaching_questionnaire_answer_all";
    public static final String KEY_COACHING_QUESTIONNAIRE_VALIDATE = "interface.coaching_questionnaire_validate";
    public static final String KEY_COACHING_QUESTIONNAIRE_DONE = "interface.quizz_confirm1";
    public static final String KEY_COACHING_DOCUMENT_TITLE = "interface.coaching_document_title";
    public static final String KEY_QUIZ_RESULTS = "interface.results";
    public static final String KEY_USER_ANSWER = "interface.quiz_your_answer";
    public static final String KEY_QUIZ_YOUR_RESULTS = "interface.quiz_your_results";
    /**
     * KEY_PROGRESS_TIMES_WEEK uses interface.week while KEY_WEEK below uses interface.sweek, so
     * these are separate entries. KEY_PROGRESS_TIMES_MONTH and KEY_MONTH, by contrast, share
     * interface.month.
     */
    public static final String KEY_PROGRESS_LEVEL_TITLE1 = "interface.txt_intro3a";
    public static final String KEY_PROGRESS_LEVEL_TITLE2 = "interface.txt_intro3b";
    public static final String KEY_PROGRESS_LEVEL_TITLE3 = "interface.txt_intro4";
    public static final String KEY_PROGRESS_INTRO = "interface.progress_level_intro";
    public static final String KEY_PROGRESS_INTRO_VERT = "interface.progress_level_intro_vert";
    public static final String KEY_PROGRESS_GENERAL = "interface.txt_general";
    public static final String KEY_PROGRESS_GRAMMAR = "interface.grammar";
    public static final String KEY_PROGRESS_VOCABULARY = "interface.vocabulary";
    public static final String KEY_PROGRESS_LEVEL = "interface.cours_collectif_txt4";
    public static final String KEY_PROGRESS_TIMES_TITLE = "interface.txt_tps_passe";
    public static final String KEY_PROGRESS_TIMES_SUBTITLE = "interface.weekly_monthly";
    public static final String KEY_PROGRESS_TIMES_TOTAL = "interface.total";
    public static final String KEY_PROGRESS_TIME_SPENT = "interface.time_spent";
    public static final String KEY_PROGRESS_TIMES_WEEK = "interface.week";
    public static final String KEY_PROGRESS_TIMES_MONTH = "interface.month";
    /**
     * Profile keys mix French and English value names. The first and last name entries are shared
     * with the registration keys above.
     */
    public static final String KEY_PROFILE_EMAIL = "interface.adresse_email";
    public static final String KEY_PROFILE_NAMES = "interface.noms_prenoms";
    public static final String KEY_PROFILE_FIRST_NAME = "interface.reg_first_name";
    public static final String KEY_PROFILE_LAST_NAME = "interface.reg_family_name";
    public static final String KEY_PROFILE_LANGUAGE = "interface.langue_maternelle";
    public static final String KEY_PROFILE_LOGIN = "interface.identifiant";
    public static final String KEY_PROFILE_PASSWORD = "interface.mot_de_passe";
    public static final String KEY_PROFILE_START_DATE = "interface.txt_debut_stage";
    public static final String KEY_PROFILE_END_DATE = "interface.txt_fin_le";
    public static final String KEY_PROFILE_INTERESTS = "interface.centres_interet";
    public static final String KEY_PROFILE_SPECIALTY = "interface.specialite";
    public static final String KEY_PROFILE_LANGUAGE_TAUGHT = "interface.Langue_enseignement";
    public static final String KEY_PROFILE_PSEUDO = "interface.Pseudo_communaute";
    public static final String KEY_PROFILE_SUBSCRIPTION  = "interface.abonnement";
    public static final String KEY_PROFESSIONAL_PRESENTATION = "interface.Presentation";
    public static final String KEY_PROFESSIONAL_OBJECTIVE = "interface.Objectives";
    public static final String KEY_PROFESSIONAL_TITLE = "interface.Professional_Skills";
    public static final String KEY_BUSINESS_TITLE = "interface.Business_Skills";
    public static final String KEY_PROFESSIONAL_STUDY_INTERFACE = "interface.ouvrir_suite";
    /**
     * The skill keys differ in case (listening_skills versus Speaking_skills), and the lookup must
     * match that case exactly.
     */
    public static final String KEY_PROGRESS_LISTENING = "interface.listening_skills";
    public static final String KEY_PROGRESS_SPEAKING = "interface.Speaking_skills";
    public static final String KEY_PROGRESS_READING = "interface.reading_skills";
    public static final String KEY_PROGRESS_WRITING = "interface.Writing_skills";
    public static final String KEY_PROGRESS_LEVEL_GENERAL = "interface.progress_level_general";
    public static final String KEY_PROGRESS_SPENT_TOTAL = "interface.progress_spent_total_time";
    public static final String KEY_PROGRESS_SPENT_AVG_MONTH = "interface.progress_spent_avg_month";
    public static final String KEY_PROGRESS_SPENT_AVG_WEEK = "interface.progress_spent_avg_week";
    public static final String KEY_EVALUATION_QUIZ_TITLE = "";
    public static final String KEY_MENU_VALIDATE = "interface.todo";
    public static final String KEY_TAKE_EVALUATION_TEST = "interface.passez_evaluation";
    /**
     * The chat keys mix numbered entries (texte10, texte11, texte13) with tchat_ entries.
     * KEY_TCHAT_COACH shares interface.tchat_coach with the title constant two lines below
     * KEY_TCHAT_BACK.
     */
    public static final String KEY_TCHAT_TIME = "interface.texte10";
    public static final String KEY_TCHAT_CHAT = "interface.texte13";
    public static final String KEY_TCHAT_DEBATE = "interface.texte11";
    public static final String KEY_TCHAT_DEBATE_OPTIONAL = "interface.tchat_intro_debate";
    public static final String KEY_TCHAT_INVITE = "interface.tchat_invite";
    public static final String KEY_TCHAT_INVITE_COACH = "interface.tchat_invite_coach";
    public static final String KEY_TCHAT_START = "interface.tchat_start";
    public static final String KEY_TCHAT_CLOSE = "interface.tchat_coach_close";
    public static final String KEY_TCHAT_COACH_DECLINE = "interface.tchat_coach_decline";
    public static final String KEY_TCHAT_YOU_CLOSE = "interface.tchat_you_close";
    public static final String KEY_TCHAT_RECONNECTING = "interface.tchat_reconnecting";
    public static final String KEY_TCHAT_DESC = "interface.tchat_intro_desc";
    public static final String KEY_TCHAT_COACH = "interface.tchat_coach";
    public static final String KEY_TCHAT_BACK = "interface.tchat_back";
    public static final String KEY_TITLE_TCHAT_TAMMY = "interface.tchat_coach";
    public static final String KEY_TITLE_UPDATECOMMUNITY = "interface.communautes_dapprenants";
    /**
     * All attendance keys share the attendances_ prefix, so the whole group can be found in the
     * translation map by that prefix.
     */
    public static final String KEY_ATTENDANCES_TITLE = "interface.attendances_title";
    public static final String KEY_ATTENDANCES_SESSION = "interface.attendances_session";
    public static final String KEY_ATTENDANCES_DATE = "interface.attendances_date";
    public static final String KEY_ATTENDANCES_STAGE = "interface.attendances_stage";
    public static final String KEY_ATTENDANCES_TIME = "interface.attendances_time";
    public static final String KEY_ATTENDANCES_NAME = "interface.attendances_name";
    public static final String KEY_ATTENDANCES_DESC = "interface.attendances_desc";
    public static final String KEY_ATTENDANCES_CONSO = "interface.attendances_conso";
    public static final String KEY_ATTENDANCES_TTITLE = "interface.attendances_ttitle";
    public static final String KEY_ATTENDANCES_TO_SIGN = "interface.attendances_to_sign";
    public static final String KEY_ATTENDANCES_TRACE = "interface.attendances_trace";
    public static final String KEY_ATTENDANCES_RESET = "interface.attendances_reset";
    public static final String KEY_ATTENDANCES_HISTORY_TITLE = "interface.attendances_history_title";
    public static final String KEY_ATTENDANCES_HISTORY_TOTAL = "interface.attendances_history_total";
    public static final String KEY_ATTENDANCES_HISTORY_DELETE = "interface.attendances_history_delete";
    public static final String KEY_ATTENDANCES_HISTORY_TOTAL_SIGN = "interface.attendances_history_total_sign";
    public static final String KEY_ATTENDANCES_HISTORY_TOTAL_MISSED = "interface.attendances_history_total_missed";
    public static final String KEY_ATTENDANCES_HISTORY_ALREADY = "interface.attendances_history_already";
    public static final String KEY_ATTENDANCES_HISTORY_HOW = "interface.attendances_history_how";
    public static final String KEY_ATTENDANCES_HOW_TO = "interface.attendances_how_to";
    public static final String KEY_ATTENDANCES_ALL_SESSIONS = "interface.attendances_all_sessions";
    /**
     * The badge values mix prefixes and casing, for example interface.Mes_Badges,
     * interface.Badgeencours and interface.badges_intro0, and must be kept exactly as written.
     */
    public static final String KEY_BADGES_TITLE = "interface.Mes_Badges";
    public static final String KEY_BADGES_OBTAINED = "interface.badges_obtenus";
    public static final String KEY_BADGES_INTRO = "interface.badges_intro1";
    public static final String KEY_BADGES_DESC = "interface.badges_intro0";
    public static final String KEY_BADGES_INPROGRESS = "interface.Badgeencours";
    public static final String KEY_BADGES_CONGRATULATION = "interface.Felicitations_tousbadges";
    public static final String KEY_BADGES_NEXT = "interface.badges_next";
    public static final String KEY_BADGES_NB = "interface.nb_badges_obtenus";
    public static final String KEY_BADGES_NO_BADGES = "interface.obtenu_aucun_badge";
    public static final String KEY_BADGES_DESC_NO_BADGES = "interface.badges_intro";
    /**
     * The booking keys in this group use mybooking_, legend_ or no_booked_ values.
     * KEY_MYBOOKINGS_LEGEND_VISIO points at legend_viso.
     */
    public static final String KEY_MYBOOKINGS_DESCRIPTION = "interface.mybooking_info";
    public static final String KEY_MYBOOKINGS_CANCEL = "interface.mybooking_cancel";
    public static final String KEY_MYBOOKINGS_REALLY = "interface.mybooking_really";
    public static final String KEY_MYBOOKINGS_REALLY_WARNING = "interface.mybooking_really_warning";
    public static final String KEY_MYBOOKINGS_NO_LESSONS = "interface.no_booked_lesson";
    public static final String KEY_MYBOOKINGS_LEGEND_MASTER = "interface.legend_master";
    public static final String KEY_MYBOOKINGS_LEGEND_ONE = "interface.legend_one";
    public static final String KEY_MYBOOKINGS_LEGEND_VISIO = "interface.legend_viso";
    public static final String KEY_MYBOOKINGS_LEGEND_PHONE = "interface.legend_phone";
    public static final String KEY_NO_WEBPAGE = "interface.web_error";
    public static final String KEY_REGISTER = "interface.register";
    public static final String KEY_REMEMBER = "interface.remember";
    public static final String KEY_USER_NAME = "interface.txt_identifiant";
    public static final String KEY_PASSWORD = "interface.txt_mot_de_passe";
    public static final String KEY_SAVE = "interface.save";
    public static final String KEY_EDIT = "interface.edit";
    /**
     * The yes and no labels use the api_ prefix rather than plain words, unlike KEY_OK and
     * KEY_CANCEL further down.
     */
    public static final String KEY_YES = "interface.api_oui";
    public static final String KEY_NO = "interface.api_non";
    public static final String KEY_RATE_NO = "interface.rate_no";
    public static final String KEY_RATE_LATER = "interface.rate_later";
    public static final String KEY_RATE_APP = "interface.rate_app";
    public static final String KEY_RATE_STARS = "interface.rate_stars";
    /**
     * The news theme keys mostly use tm_ values, but several use long French phrases instead, such
     * as toutes_les_thematiques.
     */
    public static final String KEY_NEWS_THEMATIQUES = "interface.tm_titre";
    public static final String KEY_NEWS_THEMATIQUES_PREFFERED = "interface.mes_tm_preferees";
    public static final String KEY_NEWS_THEMATIQUES_SEARCH_TITLE = "interface.affiner_votre_selection";
    public static final String KEY_NEWS_THEMATIQUES_SEARCH_ANSWER = "interface.tm_reponses";
    public static final String KEY_NEWS_THEMATIQUES_ALL = "interface.toutes_les_thematiques";
    public static final String KEY_NEWS_THEMATIQUES_DESC = "interface.tm_intro_mobile";
    public static final String KEY_NEWS_THEMATIQUES_FILTER = "interface.tm_afficher";
    /**
     * The vocabulary list keys are spread across French phrase values and camel-case values such
     * as completeTranslation, DeleteFromList and modifyReminder.
     */
    public static final String KEY_VOC_CONFIGURE = "interface.configurez_le_test";
    public static final String KEY_VOC_NUMBER = "interface.nombre_de_questions";
    public static final String KEY_VOC_RANDOM = "interface.mots_au_hasard";
    public static final String KEY_VOC_LIST_TITLE = "interface.ma_liste_voc";
    public static final String KEY_VOC_LIST_DESC = "interface.malistevoc_intro_liste";
    public static final String KEY_VOC_QUIZ_DESC = "interface.test_votre_liste_intro";
    public static final String KEY_VOC_RECENT = "interface.derniers_mots_ajoutes";
    public static final String KEY_VOC_ADD_WORD = "interface.mot_ou_expression";
    public static final String KEY_VOC_ADD_DESC = "interface.malistevoc_intro";
    public static final String KEY_VOC_DISPLAY_REVERSO = "interface.afficher_traduction_collins";
    public static final String KEY_VOC_LIST = "interface.ma_liste_vocabulaire";
    public static final String KEY_VOC_LIST_ADD = "interface.ajouter_un_mot";
    public static final String KEY_VOC_LIST_CREATE = "interface.generer_test";
    public static final String KEY_VOC_LIST_COMPLETE = "interface.completeTranslation";
    public static final String KEY_VOC_LIST_DELETE = "interface.DeleteFromList";
    public static final String KEY_VOC_LIST_MODIFY = "interface.modifyReminder";
    public static final String KEY_VOC_REMINDER = "interface.aide_memoire";
    /**
     * The specialised vocabulary title and intro keep British spelling in their values, and the
     * selection prompts use selectionner_ values.
     */
    public static final String KEY_SPECIALIZED_VOCABULARY_TITLE = "interface.specialised_vocabulary";
    public static final String KEY_SPECIALIZED_VOCABULARY_DESC = "interface.specialised_vocabulary_intro";
    public static final String KEY_SPECIALIZED_VOCABULARY_CATEGORY = "interface.selectionner_categorie";
    public static final String KEY_SPECIALIZED_VOCABULARY_THEME = "interface.selectionner_theme";
    public static final String KEY_SPECIALIZED_VOCABULARY_NOTES = "interface.selectionner_fiche";
    public static final String KEY_SPECIALIZED_VOCABULARY_NO_THEME = "interface.alerte_selection";
    public static final String KEY_TEST = "interface.test";
    /**
     * Time units come in plural and singular pairs, such as KEY_YEARS and KEY_YEAR. getText does
     * no pluralisation, so each caller must pick the right constant itself. The week pair uses the
     * sweek values.
     */
    public static final String KEY_YEARS = "interface.years";
    public static final String KEY_YEAR = "interface.year";
    public static final String KEY_MONTHS = "interface.months";
    public static final String KEY_MONTH = "interface.month";
    public static final String KEY_WEEKS = "interface.sweeks";
    public static final String KEY_WEEK = "interface.sweek";
    public static final String KEY_DAYS = "interface.days";
    public static final String KEY_DAY = "interface.day";
    public static final String KEY_DATE = "interface.daydate";
    public static final String KEY_HOURS = "interface.hours";
    public static final String KEY_HOUR = "interface.hour";
    public static final String KEY_MINUTES = "interface.minutes";
    public static final String KEY_MINUTE = "interface.minute";
    /**
     * The MIN_ keys are separate map entries from the full unit words above. KEY_MIN_WEEK again
     * uses the sweek form.
     */
    public static final String KEY_MIN_MINUTE = "interface.min_minute";
    public static final String KEY_MIN_HOUR = "interface.min_hour";
    public static final String KEY_MIN_DAY = "interface.min_day";
    public static final String KEY_MIN_WEEK = "interface.min_sweek";
    public static final String KEY_MIN_MONTH = "interface.min_month";
    public static final String KEY_MIN_YEAR = "interface.min_year";
    public static final String KEY_VRAI = "interface.vrai";
    public static final String KEY_FAUX = "interface.faux";
    /**
     * KEY_LOADING_DATA and LOADING_DATA hold the same value, so either name gives the same text.
     */
    public static final String KEY_LOADING_DATA = "interface.loading_data";
    public static final String LOADING_DATA = "interface.loading_data";
    public static final String KEY_SERVER_ERROR = "interface.server_error";
    public static final String KEY_OK = "interface.ok";
    public static final String KEY_CANCEL= "interface.annuler";
    public static final String KEY_VALIDATE = "interface.validate";
    /**
     * The title keys mostly use short single-word values. KEY_TITLE_FDA uses
     * interface.sous_menu_fda instead.
     */
    public static final String KEY_TITLE_NEWS = "interface.news";
    public static final String KEY_TITLE_NEWS_AUDIO = "interface.news_audio";
    public static final String KEY_TITLE_NEWS_VIDEO = "interface.news_video";
    public static final String KEY_TITLE_COACHING = "interface.coaching";
    public static final String KEY_TITLE_GUIDANCE = "interface.guidance";
    public static final String KEY_TITLE_BADGES = "interface.badge";
    public static final String KEY_TITLE_PROGRESS = "interface.progress";
    public static final String KEY_TITLE_FDA = "interface.sous_menu_fda";
    public static final String KEY_TITLE_POINTS_STUDIED = "interface.points_studied";
    public static final String KEY_TITLE_AUDIO = "interface.audio";
    public static final String KEY_TITLE_VIDEO = "interface.video";
    /**
     * Both the SUBITITLES and SUBTITLES pairs map to the same two values, so either spelling of
     * the constant gives identical text.
     */
    public static final String KEY_SUBITITLES_ON = "interface.subtitle_on";
    public static final String KEY_SUBITITLES_OFF = "interface.subtitle_off";
    public static final String KEY_SUBTITLES_ON = "interface.subtitle_on";
    public static final String KEY_SUBTITLES_OFF = "interface.subtitle_off";
    public static final String KEY_TITLE_LOGOUT = "interface.deconnexion";
    public static final String KEY_TITLE_PROFILE = "interface.profile";
    public static final String KEY_TITLE_VIDEO_CALL = "interface.video_chat";
    public static final String KEY_SENDING_DATA = "interface.sending_data";
    public static final String KEY_WAIT = "interface.please_wait";
    /**
     * Several COURSTEL values drop the cours_tel_ prefix, for example interface.home_description,
     * interface.theme_title and interface.mybooking_cancel_success, so a search by prefix will not
     * find them all.
     */
    public static final String KEY_TITLE_COURSTEL_BACK = "interface.cours_tel_back";
    public static final String KEY_TITLE_COURSTEL_BOOK_CANCELED = "interface.mybooking_cancel_success";
    public static final String KEY_TITLE_COURSTEL_DESC = "interface.home_description";
    public static final String KEY_TITLE_COURSTEL_TOPICS = "interface.home_title";
    public static final String KEY_TITLE_COURSTEL_BOOK_BOUTON = "interface.cours_tel_book_bouton";
    public static final String KEY_TITLE_COURSTEL_BOOK = "interface.cours_tel_book";
    public static final String KEY_TITLE_COURSTEL_AVAILABLE = "interface.cours_tel_available_in";
    public static final String KEY_TITLE_COURSTEL_NONE = "interface.cours_tel_none";
    public static final String KEY_TITLE_COURSTEL_THEMATIQUE = "interface.cours_tel_book_theme";
    public static final String KEY_TITLE_COURSTEL_PROFILE = "interface.cours_tel_profile";
    public static final String KEY_TITLE_COURSTEL_EXPERTISE = "interface.cours_tel_expertise";
    public static final String KEY_TITLE_COURSTEL_OTHER = "interface.cours_tel_other_spoken";
    public static final String KEY_TITLE_COURSTEL_OTHER_PHONE = "interface.cours_tel_other_phone";
    public static final String KEY_TITLE_COURSTEL_EXP = "interface.cours_tel_experience";
    public static final String KEY_TITLE_COURSTEL_ACCENT = "interface.cours_tel_accent";
    public static final String KEY_TITLE_COURSTEL_THEME_DESC = "interface.theme_description";
    public static final String KEY_TITLE_COURSTEL_THEME_TITLE = "interface.theme_title";
    public static final String KEY_TITLE_COURSTEL_BOOK_LESSON = "interface.cours_tel_book_lesson";
    public static final String KEY_TITLE_COURSTEL_BOOK_SUCCESS = "interface.cours_tel_form_book_success";
    public static final String KEY_TITLE_COURSTEL_PHONE_NUMBER = "interface.cours_tel_phone";
    public static final String KEY_TITLE_COURSTEL_MESSAGE = "interface.cours_tel_book_message_teacher";
    public static final String KEY_TITLE_COURSTEL_CONFIRM = "interface.cours_tel_book_confirm";
    public static final String KEY_TITLE_COURSTEL_PHONE  = "interface.cours_tel_book_confirm_phone";
    public static final String KEY_TITLE_COURSTEL_EMAIL  = "interface.cours_tel_book_confirm_email";
    public static final String KEY_TITLE_COURSTEL_COURS  = "interface.cours_tel_book_cours";
    public static final String KEY_TITLE_COURSTEL_EXTENSION = "interface.cours_tel_book_extension";
    public static final String KEY_TITLE_COURSTEL_WILL_BOOK  = "interface.cours_tel_will_book";
    public static final String KEY_TITLE_COURSTEL_FORM_NO_EMAIL_AND_MOBILE = "interface.cours_tel_form_no_email_and_mobile";
    public static final String KEY_TITLE_COURSTEL_FORM_THEME_WITH_NO_COURS = "interface.cours_tel_form_theme_with_no_lesson";
    public static final String KEY_TITLE_COURSTEL_FORM_NO_EMAIL = "interface.cours_tel_form_no_email";
    public static final String KEY_TITLE_COURSTEL_FORM_NO_MOBILE = "interface.cours_tel_form_no_mobile";
    public static final String KEY_TITLE_COURSTEL_TAB_TEACHER = "interface.cours_tel_tab_teacher";
    public static final String KEY_TITLE_COURSTEL_TAB_THEME = "interface.cours_tel_tab_theme";
    public static final String KEY_TITLE_COURSTEL_TAB_LANGUAGE = "interface.cours_tel_language";
    public static final String KEY_TITLE_COURSTEL_TAB_DATE = "interface.cours_tel_tab_date";
    public static final String KEY_TITLE_COURSTEL_TAB_PLANING = "interface.cours_tel_planning";
    public static final String KEY_TITLE_COURSTEL_WARNING_SLOT = "interface.cours_tel_warning_slot";
    public static final String KEY_TITLE_COURSTEL_BOOK_MORE_SKIP = "interface.cours_tel_skip";
    public static final String KEY_TITLE_COURSTEL_BOOK_MORE_CHECKED = "interface.cours_tel_book_checked";
    public static final String KEY_TITLE_COURSTEL_BOOK_MORE_EMAIL = "interface.cours_tel_email_sent";
    /**
     * The lesson report keys all use the cours_tel_report_ prefix, apart from the constant naming
     * itself.
     */
    public static final String KEY_TITLE_REPORT_TITLE_TODAY = "interface.cours_tel_report_today";
    public static final String KEY_TITLE_REPORT_NOT_BOOKED = "interface.cours_tel_report_not_booked";
    public static final String KEY_TITLE_REPORT_TITLE_BACKGROUND = "interface.cours_tel_report_background";
    public static final String KEY_TITLE_REPORT_TITLE_PROGRAM = "interface.cours_tel_report_program";
    public static final String KEY_TITLE_REPORT_TITLE_LEVEL = "interface.cours_tel_report_level";
    public static final String KEY_TITLE_REPORT_TITLE_HOMEWORK = "interface.cours_tel_report_homework";

    /**
     * KEY_TITLE_COURSTEL_MORE_STILL and MORE_STILL2 are two distinct entries, cours_tel_still and
     * cours_tel_still2.
     */
    public static final String KEY_TITLE_COURSTEL_MORE_CREDITS = "interface.cours_tel_credits";
    public static final String KEY_TITLE_COURSTEL_MORE_TEACHER = "interface.cours_tel_teacher";
    public static final String KEY_TITLE_COURSTEL_MORE_TITLE = "interface.cours_tel_confirm";
    public static final String KEY_TITLE_COURSTEL_MORE_WARNING_CREDITS = "interface.cours_tel_warning_credits";
    public static final String KEY_TITLE_COURSTEL_MORE_STILL = "interface.cours_tel_still";
    public static final String KEY_TITLE_COURSTEL_MORE_STILL2 = "interface.cours_tel_still2";

    /**
     * KEY_TITLE_MYBOOKINGS_MISSED and _CANCELED, at the end of this group, point at cours_tel_
     * entries rather than mybooking_ ones.
     */
    public static final String KEY_TITLE_MYBOOKINGS = "interface.mybookings";
    public static final String KEY_TITLE_MYBOOKINGS_TAB1 = "interface.mybooking_tab_booked";
    public static final String KEY_TITLE_MYBOOKINGS_TAB2 = "interface.mybooking_tab_rapports";
    public static final String KEY_TITLE_MYBOOKINGS_NO_LESSON = "interface.mybooking_no_lesson";
    public static final String KEY_TITLE_MYBOOKINGS_NO_REPORT = "interface.mybooking_no_report";
    public static final String KEY_TITLE_MYBOOKINGS_REPORT = "interface.mybooking_report";
    public static final String KEY_TITLE_MYBOOKINGS_WAINTING = "interface.mybooking_waiting";
    public static final String KEY_TITLE_MYBOOKINGS_WAINTING_REPORT = "interface.mybooking_waiting_report";
    public static final String KEY_TITLE_MYBOOKINGS_BOOK = "interface.mybooking_book";
    public static final String KEY_TITLE_MYBOOKINGS_NONE = "interface.mybooking_none";
    public static final String KEY_TITLE_MYBOOKINGS_NEXT_LESSON = "interface.mybooking_next_lesson";
    public static final String KEY_TITLE_MYBOOKINGS_SUPPORT = "interface.mybooking_support";
    public static final String KEY_TITLE_MYBOOKINGS_MASTERCLASS_CALL = "interface.mybooking_masterclass_call";
    public static final String KEY_TITLE_MYBOOKINGS_RAPPORT = "interface.mybooking_rapport";
    public static final String KEY_TITLE_MYBOOKINGS_MASTERCLASS = "interface.mybooking_masterclass";
    public static final String KEY_TITLE_MYBOOKINGS_LESSONS_DONE = "interface.mybooking_lessons_done";
    public static final String KEY_TITLE_MYBOOKINGS_CREDITS = "interface.mybooking_remaining_credits";
    public static final String KEY_TITLE_MYBOOKINGS_MISSED = "interface.cours_tel_missed";
    public static final String KEY_TITLE_MYBOOKINGS_CANCELED = "interface.cours_tel_canceled";
    public static final String KEY_TITLE_MVD = "interface.real_beginner";
    public static final String KEY_INTRO_TITLE = "interface.formation_distance";
    public static final String KEY_INTRO_SUBTITLE = "interface.for_individuals_proffessionals";
    public static final String KEY_TITLE_INDIVIDUAL_LESSONS ="interface.individual_lessons" ;
    public static final String KEY_CONNECT_TO = "interface.connect_to";
    /**
     * KEY_PERSONALIZED_PROGRAM and KEY_WELCOME_SUBTITLE share this value, so both show the same
     * announcement text.
     */
    public static final String KEY_PERSONALIZED_PROGRAM = "interface.annonce_programme_personnel";
    public static final String KEY_WELCOME_TITLE = "interface.email_part1";
    public static final String KEY_WELCOME_SUBTITLE = "interface.annonce_programme_personnel";
    public static final String KEY_WELCOME_TO = "interface.welcome_on";
    public static final String KEY_TITLE_NEWSTHEME = "interface.newstheme";
    /**
     * Apart from the reset and all keys, the news search keys use label-style values such as
     * titlelabel and typelabel, and the media type options each have their own entry.
     */
    public static final String KEY_NEWSSEARCH_DOCUMENT_TITLE = "interface.titlelabel";
    public static final String KEY_NEWSSEARCH_STUDIED = "interface.studiedlabel";
    public static final String KEY_NEWSSEARCH_INTEREST = "interface.interestlabel";
    public static final String KEY_NEWSSEARCH_MEDIATYPE = "interface.typelabel";
    public static final String KEY_NEWSSEARCH_MEDIATYPE_AUDIO = "interface.mediaaudiolabel";
    public static final String KEY_NEWSSEARCH_MEDIATYPE_VIDEO = "interface.mediavideolabel";
    public static final String KEY_NEWSSEARCH_MEDIATYPE_TEXT = "interface.mediatextelabel";
    public static final String KEY_NEWSSEARCH_DIFFICULTY = "interface.difficultylabel";
    public static final String KEY_NEWSSEARCH_ALL = "interface.form_recherche_tous";
    public static final String KEY_NEWSSEARCH_SEARCHRESULT = "interface.searchresult";
    public static final String KEY_NEWSSEARCH_SEARCHTITLE = "interface.searchtitle";
    public static final String KEY_NEWSSEARCH_RESET = "interface.news_reset_search";
    public static final String KEY_NEWSSEARCH_LIMIT = "interface.limitlabel";
    public static final String KEY_NEWSSEARCH_GOSEARCH = "interface.gosearch";
    /**
     * KEY_QUIZ_TITLE and KEY_QUIZZ_COMPREHENSION_TEST share interface.alt_tco. The QUIZZ_ keys
     * that follow use quizz_ values.
     */
    public static final String KEY_QUIZ_TITLE = "interface.alt_tco";
    public static final String KEY_QUIZZ_COMPREHENSION_TEST = "interface.alt_tco";
    public static final String KEY_QUIZZ_CLUE = "interface.quizz_clue";
    public static final String KEY_QUIZZ_CONTINUE = "interface.quizz_continue";
    public static final String KEY_QUIZZ_TYPE_ANSWER = "interface.quizz_type_answer";
    public static final String KEY_QUIZZ_SURE_EXIT = "interface.quizz_sure_exit";
    public static final String KEY_QUIZZ_FDA_CONGRAT = "interface.quizz_fda_congrat";
    public static final String KEY_QUIZZ_GRAMMAR_CONGRAT = "interface.quizz_grammar_congrat";
    public static final String KEY_QUIZZ_VOCABULARY_CONGRAT = "interface.quizz_vocabulary_congrat";
    /**
     * The TA keys all use the ta_ prefix. The intro text is split across three numbered entries,
     * txt1 to txt3.
     */
    public static final String KEY_TA_TITLE = "interface.ta_title";
    public static final String KEY_TA_TXT = "interface.ta_intro_txt1";
    public static final String KEY_TA_TXT2 = "interface.ta_intro_txt2";
    public static final String KEY_TA_TXT3 = "interface.ta_intro_txt3";
    public static final String KEY_TA_NEXT = "interface.ta_next";
    public static final String KEY_TA_SUBMIT = "interface.ta_submit";
    public static final String KEY_TA_FINISH = "interface.ta_finish";
    public static final String KEY_TA_COACH = "interface.ta_coach";
    public static final String KEY_TA_WRITE_FDA = "interface.ta_write_fda";
    public static final String KEY_TA_WRITTEN = "interface.ta_written";
    public static final String KEY_TA_ORAL = "interface.ta_oral";
    /**
     * The pronunciation values switch between the prononciation_ and pronunciation_ spellings, and
     * KEY_PRONUNCIATION_TITLE uses interface.recognition_title. Each value must be matched exactly
     * as written.
     */
    public static final String KEY_PRONUNCIATION_TRYAGAIN = "interface.prononciation_try_again";
    public static final String KEY_PRONUNCIATION_CONGRATULATIONS  = "interface.prononciation_congratulation";
    public static final String KEY_PRONUNCIATION_DESCRIPTION  = "interface.prononciation_description";
    public static final String KEY_PRONUNCIATION_TITLE  = "interface.recognition_title";
    public static final String KEY_PRONUNCIATION_MIC  = "interface.pronunciation_mic";
    public static final String KEY_PRONUNCIATION_THEME  = "interface.pronunciation_theme";
    public static final String KEY_TA_GRAMMAR = "interface.ta_grammar";
    public static final String KEY_TA_VOCABULARY = "interface.ta_vocabulary";
    public static final String KEY_TA_MATCH_EXPLAIN = "interface.ta_match_explain";
    public static final String KEY_TA_IN_PROGRESS = "interface.ta_in_progress";
    public static final String KEY_TA_CONGRATULATION = "interface.ta_congratulation";
    public static final String KEY_TA_EQUIVALENCE = "interface.ta_equivalence";
    public static final String KEY_TA_SELECT_FIRST = "interface.ta_select";
    public static final String KEY_TA_CORRECT = "interface.ta_correct";
    public static final String KEY_TA_INCORRECT = "interface.ta_incorrect";
    public static final String KEY_TA_COMPLETION = "interface.ta_completion";
    public static final String KEY_TA_INTROSTART = "interface.ta_intro_start";
    public static final String KEY_DL_COLLINS = "interface.api_dl_collins";
    public static final String KEY_REVERSO_NOTFOUND = "interface.reverso_not_found";


    /**
     * The warning keys mostly point at generic entries such as interface.alerte1,
     * interface.alerte2 and interface.message, so the constant name is the only place that says
     * where each is used.
     */
    public static final String KEY_WARN_LEAVING_QUIZ = "interface.alerte2";
    public static final String KEY_WARN_LEAVING_APP = "interface.exit_7s";
    public static final String KEY_WARN_SKIP_EMPTY_ANSWER = "interface.message";
    public static final String KEY_WARN_LEAVING_PLAYER = "interface.alerte1";
    public static final String KEY_OFFLINE_INFO = "interface.offline_time_spent_warning";
    public static final String KEY_OFFLINE_TEST = "interface.offline_quiz_warning";

    /**
     * The video call keys draw on several numbered families (chtTitre, ntfTitre, cntTitre).
     * KEY_VIDEO_CALL_NOTIFICATION_BUSY uses nfTitre4 while KEY_VIDEO_CALL_TAB_DONT_DISTURBE uses
     * ntfTitre4, and these are different map entries.
     */
    public static final String KEY_VIDEO_CALL_ME = "interface.chtTitre1";
    public static final String KEY_VIDEO_CALL_YOUR_MESSAGE = "interface.chtTitre2";
    public static final String KEY_VIDEO_CALL_NOTIFICATION_ACCEPT = "interface.ntfTitre2";
    public static final String KEY_VIDEO_CALL_NOTIFICATION_CANCEL = "interface.ntfTitre3";
    public static final String KEY_VIDEO_CALL_NOTIFICATION_BUSY = "interface.nfTitre4";

    public static final String KEY_VIDEO_CALL_USER_DETAILS_SKILLS = "interface.skills";
    public static final String KEY_VIDEO_CALL_USER_DETAILS_LEVEL = "interface.cntTitre10";
    public static final String KEY_VIDEO_CALL_USER_DETAILS_COMMUNITIES = "interface.communities";
    public static final String KEY_VIDEO_CALL_TAP_TO_HIDE = "interface.show_less";
    public static final String KEY_VIDEO_CALL_TAP_TO_SHOW_MORE = "interface.show_more";
    public static final String KEY_VIDEO_CALL_REPORT_ISSUE_TITLE = "interface.issue";
    public static final String KEY_VIDEO_CALL_REPORT_ISSUE_MESSAGE = "interface.your_issue";
    public static final String KEY_VIDEO_CALL_LEAVE = "interface.visio_fin_appel";
    public static final String KEY_VIDEO_CALL_ENDED = "interface.ntfTitre16";
    public static final String KEY_VIDEO_CALL_IN_PROGRESS = "interface.ntfTitre15";
    public static final String KEY_VIDEO_CALL_BUSY = "interface.ntfTitre11";
    public static final String KEY_VIDEO_CALL_INCOMING_CALL = "interface.ntfTitre12";
    public static final String KEY_VIDEO_CALL_TAB_DONT_DISTURBE = "interface.ntfTitre4";
    public static final String KEY_VIDEO_CALL_TAB_LIST = "interface.chat_list";
    public static final String KEY_VIDEO_CALL_ROLE_PLAY = "interface.texte5";
    public static final String KEY_VIDEO_CALL_ROLE_PLAY_TAB = "interface.role_play";
    public static final String KEY_VIDEO_CALL_BLACKLIST_MESSAGE = "interface.block_user_msg";
    public static final String KEY_VIDEO_CALL_REPORT_ISSUE_NO_EMAIL_CLIENTS = "interface.no_email_installed";
    public static final String KEY_VIDEO_CALL_TAB_PRESENTATION = "interface.presentation";
    /**
     * The KEY_VIDE_ constants continue the chtTitre numbering from 21 to 28, interleaved with
     * KEY_VIDEO_TEXT_CHAT at 22.
     */
    public static final String KEY_VIDE_CALL_REPORT_PROBLEM = "interface.chtTitre21";
    public static final String KEY_VIDEO_TEXT_CHAT = "interface.chtTitre22";
    public static final String KEY_VIDE_CALL_HANG_UP = "interface.chtTitre23";
    public static final String KEY_VIDE_CALL_MICROPHONE = "interface.chtTitre24";
    public static final String KEY_VIDE_CALL_WEBCAM = "interface.chtTitre25";
    public static final String KEY_VIDE_CALL_VOLUME = "interface.chtTitre26";
    public static final String KEY_VIDE_CALL_REMAINING_CREDIT = "interface.chtTitre27";
    public static final String KEY_VIDE_CALL_TIME_SPENT = "interface.chtTitre28";

    public static final String KEY_INFO = "interface.dialog_info";

    /**
     * THEMES_LIST and LIST_THEMES carry no interface. prefix and are distinct values despite their
     * similar names, so swapping one for the other changes which entry is read.
     */
    public static final String THEMES_LIST = "themelist";

    public static final String LIST_THEMES = "listthemes";

    public static final String KEY_MEDIA_LOADING_ERROR = "interface.media_damaged";
    /**
     * The golden rules keys are declared out of numeric order: TITLE is text1, DESC1 is text2,
     * DESC2 is text3 and BT is text7.
     */
    public static final String KEY_GOLDENRULES_DESC2 = "interface.golden_rules_text3";
    public static final String KEY_GOLDENRULES_DESC1 = "interface.golden_rules_text2";
    public static final String KEY_GOLDENRULES_TITLE = "interface.golden_rules_text1";
    public static final String KEY_GOLDENRULES_BT = "interface.golden_rules_text7";

    public static final String KEY_TITLE_ATELIER_GRAMMAIRE = "interface.atelier_grammaire";

    public static final String KEY_TITLE_GOLDENRULES = "interface.goldenrules_title";
    public static final String KEY_TITLE_QUESTIONNAIRE= "interface.questionnaire";

    /**
     * Holds the installed translation set. A null value means no translations: hasTranslations
     * then reports false, every getText call falls back to resources, and getLanguage returns ENG.
     * setTranslationData replaces the whole set; it is never merged with an earlier one.
     */
    private TranslationData translationData;

    /**
     * Replaces the current translation set, and passing null switches the service back to
     * resource-only text. Later getText and getLanguage calls see the new data at once, because
     * they read the field on every call.
     */
    public void setTranslationData(TranslationData data) {
        translationData = data;
    }

    /**
     * Returns true only while non-null data is installed. getLanguage and both getText overloads
     * check this before touching translationData, so none of them dereferences a null field.
     */
    public boolean hasTranslations() {
        return translationData != null;
    }

    /**
     * Returns the language of the installed data, or the literal ENG when none is set, so callers
     * get a code rather than null before data arrives.
     */
    public String getLanguage() {
        return hasTranslations() ? translationData.getLanguage() : "ENG";
    }

    /**
     * A translated map entry wins when present; otherwise the string resource idRes is read from
     * the activity. Only a translated entry gets the placeholder removal and the brand
     * replacement, while resource text goes straight to the newline step. The activity is
     * dereferenced on the fallback path and whenever the brand token appears, so a null activity
     * fails there.
     */
    public String getText(Activity activity, String label, int idRes) {
        // Starts as null so that the check after the lookup can tell a missing translation apart
        // from a found entry.
        String tx = null;
        if (hasTranslations()) {
            // A label absent from the map gives null here, which later triggers the resource
            // fallback.
            tx = translationData.getMap().get(label);
            // For this one key the {xxx} placeholder is stripped, because this overload takes no
            // value to fill it and the placeholder would otherwise show literally. The comparison
            // ignores case. Example: a translation "{xxx} added to the list" becomes " added to
            // the list", with the leading space kept.
            if (tx != null && label.equalsIgnoreCase("interface.mot_ajoute_dans_liste")) {
                tx = tx.replace("{xxx}", "");
            }
            // Replace the brand name with the current application name
            if (tx != null && tx.indexOf("7Speaking") > -1) {
                // replaceAll treats its first argument as a regular expression. The brand token
                // has only letters and digits, so it matches literally, and every occurrence is
                // replaced with the app_name resource. The indexOf check above skips the resource
                // read when the token is absent.
                tx = tx.replaceAll("7Speaking", activity.getResources().getString(R.string.app_name));
            }
        }
        // Reached when no data is installed or the label is not in the map. The resource text is
        // then used as is, with no placeholder or brand changes.
        if (tx == null) {
            tx = activity.getResources().getString(idRes);
        }
        // Stored text may hold the two characters backslash and n instead of a real newline, and
        // each such pair becomes a line break here. Example: Hello, backslash, n, World becomes
        // Hello on one line and World on the next.
        tx = tx.replace("\\n", "\n");
        return tx;
    }

    /**
     * Runs the same lookup and fallback as the three-argument getText, then fills the {xxx}
     * placeholder with string. No brand replacement is done here, so a translated entry containing
     * the brand token keeps it. Because the filling runs after the fallback, resource strings get
     * their placeholder filled as well.
     */
    public String getText(Activity activity, String label, int idRes, String string) {
        String tx = null;
        if (hasTranslations()) {
            tx = translationData.getMap().get(label);
            // For this key the placeholder is removed before filling, so string never reaches a
            // translated entry; only the resource fallback can receive it. Example: with the
            // translation "{xxx} added" and string "cat" the result is " added", whereas with no
            // translation a resource "{xxx} added" gives "cat added".
            if (tx != null && label.equalsIgnoreCase("interface.mot_ajoute_dans_liste")) {
                tx = tx.replace("{xxx}", "");
            }
        }
        if (tx == null) {
            tx = activity.getResources().getString(idRes);
        }
        // A null string leaves the placeholder in place, so {xxx} shows literally. String.replace
        // replaces every occurrence, not just the first. Example: "Send {xxx}?" with string "the
        // file" gives "Send the file?".
        if (tx != null && string != null) {
            tx = tx.replace("{xxx}", string);
        }
        // This runs after the filling, so backslash-n sequences inside string also become line
        // breaks.
        tx = tx.replace("\\n", "\n");
        return tx;
    }

    /**
     * Chooses a message by error type: the no-network type gets its own text and every other type
     * gets a generic web-page message. The message is then wrapped in a minimal HTML document.
     * Both texts come from Support.getText, with a key and a resource fallback, rather than from
     * this instance's getText.
     */
    public  String getBrowserError(Activity ctx, DataError dataError) {
        String error = "";

        // A null dataError, or a null type from getType(), throws here before any text is built,
        // since a switch on a null enum value raises a NullPointerException.
        switch (dataError.getType()) {
            case NoNetwork:
                error = Support.getText(ctx, KEY_NO_NETWORK, R.string.error_no_network);
                break;

            // Any enum constant other than NoNetwork lands here, so new error types get the
            // generic message unless they are given their own case.
            default:
                error = Support.getText(ctx, KEY_NO_WEBPAGE, R.string.error_no_webpage);
                break;
        }
        // The message goes into the body through %1$s as is, so any markup in a translated message
        // is rendered as HTML. The inline style sets white text and side padding, and the meta tag
        // declares UTF-8 for non-ASCII translations.
        return String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style='padding-left:10;padding-right:10;color:white'>%1$s</body></html>",
                error);
    }
}
