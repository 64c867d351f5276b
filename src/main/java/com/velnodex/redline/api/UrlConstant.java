/*
 * Collects server endpoint addresses as public static strings, each concatenated from BASE_URL and
 * a path when the class initializes. REDLINE_BASE_URL declares a second host, but no field in this
 * class is built from it. Many entries repeat paths also found in HSDUrlConstant on the same host.
 * This class adds feedback, address book, credit, guide, drug and training endpoints. Because the
 * fields are mutable, changing BASE_URL after the class loads leaves the concatenated endpoints
 * unchanged.
 */
package com.velnodex.redline.api;

public class UrlConstant {
    /**
     * Fields initialize top to bottom, so this declaration must precede every field that uses it.
     */
    public static String BASE_URL = "http://api.service.example";
    /**
     * A separate host. None of the endpoints below concatenate it.
     */
    public static String REDLINE_BASE_URL = "http://training.service.example";
    public static String VERIFY = BASE_URL + "/auth/send";
    public static String REVERIFY = BASE_URL + "/auth/verify-code";
    public static String PASSWORD = BASE_URL + "/auth/password";
    public static String GET_PROVENCE = BASE_URL + "/area/province";
    public static String GET_CITY = BASE_URL + "/area/city";
    public static String GET_PART = BASE_URL + "/area/region";
    public static String REGISTER_INFO = BASE_URL + "/auth/register";
    /**
     * A second registration step at /auth/register-two, separate from REGISTER_INFO.
     */
    public static String REGISTER_INFO_TWO = BASE_URL + "/auth/register-two";
    public static String FORGET_PASSWORD = BASE_URL + "/auth/forget-password";
    public static String LOGIN = BASE_URL + "/auth/login";
    public static String MAIN_PIC = BASE_URL + "/carousel/list";
    public static String PC_ME = BASE_URL + "/user";
    public static String EBOOK_LIST = BASE_URL + "/ejournal/store";
    public static String EBOOK_SEARCH = BASE_URL + "/ejournal/search";
    public static String GET_TIME = BASE_URL + "/ejournal/read-duration";
    public static String SET_TIME = BASE_URL + "/ejournal/read";

    public static String MODIFY_PASSWORD = BASE_URL + "/user/change";
    /**
     * MODIFY_INFO and MODIFY_INFO_TWO both resolve to /user/save-two.
     */
    public static String MODIFY_INFO = BASE_URL + "/user/save-two";
    public static String MODIFY_INFO_TWO = BASE_URL + "/user/save-two";
    public static String COLUMN_API = BASE_URL + "/common/default-info-list";
    public static String COLUMN_CLICK = BASE_URL + "/common/module-click-event";
    /**
     * Checks whether module content changed, next to the column list and column click endpoints
     * above.
     */
    public static String COLUMN_UPDATE = BASE_URL + "/common/check-module-content-updated";
    /**
     * ABOUT_URL reads /feedback/url, while ABOUT_US further down reads /common/about.
     */
    public static String ABOUT_URL = BASE_URL + "/feedback/url";
    public static String NEWS_TAB = BASE_URL + "/article/category";
    public static String APP_UPDATE = BASE_URL + "/common/check-update";
    public static String NEWS_LIST = BASE_URL + "/article/list";
    public static String NEWS_DETAIL = BASE_URL + "/article/info";
    public static String MODIFY_PHONE = BASE_URL + "/user/change-phone";

    public static String OBSERVATION_COLUMN_LIST = BASE_URL + "/observation/column-list";
    public static String OBSERVATION_ARTICLE_LIST = BASE_URL + "/observation/article-list";
    /**
     * OBSERVATION_ARTICLE_INFL and OBSERVSTION_PLAY_DETAIL both resolve to
     * /observation/article-info.
     */
    public static String OBSERVATION_ARTICLE_INFL = BASE_URL + "/observation/article-info";
    public static String OBSERVSTION_PLAY_LIST = BASE_URL + "/observation/play-article-list";
    public static String OBSERVATION_COLUMN_FORCE = BASE_URL + "/observation/column-force-list";
    public static String OBSERVATION_ADD_FAVORITES = BASE_URL + "/observation/add-favorites";
    public static String OBSERVATION_DEL_FAVORITES = BASE_URL + "/observation/del-favorites";
    public static String OBSERVATION_FAVORITES_LIST = BASE_URL + "/observation/favorites-list";
    public static String OBSERVATION_IS_FAVORITES = BASE_URL + "/observation/is-favorites";
    public static String OBSERVATION_KEY_SELECT = BASE_URL + "/observation/keyword-list";
    public static String OBSERVATION_ID_SELECT = BASE_URL + "/observation/keyword-article-list";
    public static String OBSERVATION_MY_SELECT = BASE_URL + "/observation/keyword-like-article-list";
    public static String OBSERVATION_NOVIDEO = BASE_URL + "/observation/recommends-list";


    /**
     * Feedback list and save, with FEED_BOOK_ISREAD and FEED_BACK_NUM below also under /feedback.
     */
    public static String FEED_BACK = BASE_URL + "/feedback/list";
    public static String ADD_FEED_BACK = BASE_URL + "/feedback/save";

    public static String OBSERVSTION_PLAY_DETAIL = BASE_URL + "/observation/article-info";




    public static String FEED_BOOK_ISREAD = BASE_URL + "/feedback/change";
    public static String FEED_BACK_NUM = BASE_URL + "/feedback/reply-count";
    /**
     * Address book checks for registered contacts and sends invite SMS.
     */
    public static String CHECKED_REGISTER = BASE_URL + "/address-book/check-registered";
    public static String SEND_INVITE_SMS = BASE_URL + "/address-book/send-invite-sms";
    /**
     * Credit total and credit log both sit under /user.
     */
    public static String CREDIT_NUM = BASE_URL + "/user/user-total-credit";
    public static String CREDIT_LOG = BASE_URL + "/user/user-credit-log";

    /**
     * Guide list, detail, time filter and share counter share the /guide prefix.
     */
    public static String DOCTOR_GUIDE_LIST = BASE_URL + "/guide/list";
    public static String DOCTOR_GUIDE_ACTICLE_DETAIL = BASE_URL + "/guide/info";
    public static String DOCTOR_GUIDE_SCREEN_TIME = BASE_URL + "/guide/search-time";
    public static String DOCTOR_GUIDE_SHARE_COUNT = BASE_URL + "/guide/add-share_count";
    /**
     * Guidance list and module scoring live under /common.
     */
    public static String INTELLIGENT_GUIDE = BASE_URL + "/common/guidance-info-list";
    public static String INTELLIGENT_GUIDE_SCORE = BASE_URL + "/common/add-module-score";
    public static String PERSON_INFO_LIST = BASE_URL + "/common/personal-info-list";
    public static String ABOUT_US = BASE_URL + "/common/about";
    /**
     * Drug list and detail.
     */
    public static String MEDICINE_LIST = BASE_URL + "/drug/list";
    public static String MEDICINE_DETAIL = BASE_URL + "/drug/info";
    public static String REGISTER = BASE_URL + "/auth/register-meeting";

    /**
     * Training categories, play, info, focus images and list all share the /training prefix on
     * BASE_URL, not REDLINE_BASE_URL.
     */
    public static String SHI_PING_LAN_MU = BASE_URL + "/training/training-categories";

    public static String SHIPING_BOFANG = BASE_URL + "/training/training-play";
    public static String XIN_NAO_CENTER = BASE_URL + "/training/training-info";
    public static String SHIPING_JIAODIANTU = BASE_URL + "/training/training-focus";
    public static String XIN_NAO_LIE_BIAO = BASE_URL + "/training/training-list";

    /**
     * The same /advert/advert-url path that HSDUrlConstant.SPLASH_AD uses.
     */
    public static String SPLASH_AD = BASE_URL + "/advert/advert-url";




}
