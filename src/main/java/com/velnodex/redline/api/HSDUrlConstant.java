/*
 * Holds server endpoint addresses as public static strings, each built by appending a path to
 * BASE_URL while the class initializes. The fields are not final, so reassigning BASE_URL later
 * leaves the endpoints already built unchanged, still pointing at the original host. Groups cover
 * article categories and lists, home columns, account and verification, area lookup, e-journals,
 * observation articles and favorites, magazines, splash adverts and update checks.
 */
package com.velnodex.redline.api;

public class HSDUrlConstant {

    /**
     * Static fields initialize in textual order, so BASE_URL must stay above every field that
     * concatenates it.
     */
    public static String BASE_URL = "http://api.service.example";
    /**
     * ARTICLE and NEWS_TAB resolve to the same /article/category address.
     */
    public static String ARTICLE = BASE_URL + "/article/category";
    /**
     * NEWS_LIST and PUB_HEAL share /article/list, and NEWS_DETAIL and PUB_HEAL_DEL share
     * /article/info.
     */
    public static String NEWS_LIST = BASE_URL + "/article/list";
    public static String NEWS_DETAIL = BASE_URL + "/article/info";
    public static String NEWS_CHILDREN = BASE_URL + "/article/category-children";
    public static String NEWS_TAB = BASE_URL + "/article/category";

    public static String COLUMN_API = BASE_URL + "/common/default-info-list";
    public static String COLUMN_CLICK = BASE_URL + "/common/module-click-event";

    /**
     * VERIFY sends a code and REVERIFY checks it; both live under /auth.
     */
    public static String VERIFY = BASE_URL + "/auth/send";
    public static String REVERIFY = BASE_URL + "/auth/verify-code";
    public static String PASSWORD = BASE_URL + "/auth/password";
    /**
     * Area lookup goes from province to city to region.
     */
    public static String GET_PROVENCE = BASE_URL + "/area/province";
    public static String GET_CITY = BASE_URL + "/area/city";
    public static String GET_PART = BASE_URL + "/area/region";
    public static String REGISTER_INFO = BASE_URL + "/auth/register";
    public static String FORGET_PASSWORD = BASE_URL + "/auth/forget-password";
    public static String LOGIN = BASE_URL + "/auth/login";
    public static String MODIFY_PASSWORD = BASE_URL + "/user/change";
    public static String MODIFY_PHONE = BASE_URL + "/user/change-phone";
    public static String PC_ME = BASE_URL + "/user";
    public static String NGO = BASE_URL + "/common/get-ngo-list";
    public static String HOME_LIST = BASE_URL + "/common/get-home-list";
    public static String EBOOK_LIST = BASE_URL + "/ejournal/store";
    public static String EBOOK_SEARCH = BASE_URL + "/ejournal/search";
    /**
     * GET_TIME uses /ejournal/read-duration while SET_TIME posts to /ejournal/read.
     */
    public static String GET_TIME = BASE_URL + "/ejournal/read-duration";
    public static String SET_TIME = BASE_URL + "/ejournal/read";


    public static String OBSERVATION_COLUMN_LIST = BASE_URL + "/observation/column-list";
    public static String OBSERVATION_ARTICLE_LIST = BASE_URL + "/observation/article-list";
    /**
     * OBSERVATION_ARTICLE_INFL and OBSERVSTION_PLAY_DETAIL resolve to the same
     * /observation/article-info address.
     */
    public static String OBSERVATION_ARTICLE_INFL = BASE_URL + "/observation/article-info";
    public static String OBSERVSTION_PLAY_LIST=BASE_URL + "/observation/play-article-list";
    public static String OBSERVATION_COLUMN_FORCE=BASE_URL + "/observation/column-force-list";
    /**
     * Adding and deleting favorites use separate paths. OBSERVATION_IS_FAVORITES queries the
     * current state.
     */
    public static String OBSERVATION_ADD_FAVORITES=BASE_URL + "/observation/add-favorites";
    public static String OBSERVATION_DEL_FAVORITES=BASE_URL + "/observation/del-favorites";
    public static String OBSERVATION_FAVORITES_LIST=BASE_URL + "/observation/favorites-list";
    public static String OBSERVATION_IS_FAVORITES=BASE_URL + "/observation/is-favorites";
    public static String OBSERVATION_KEY_SELECT=BASE_URL + "/observation/keyword-list";
    public static String OBSERVATION_ID_SELECT=BASE_URL + "/observation/keyword-article-list";
    public static String OBSERVATION_MY_SELECT=BASE_URL + "/observation/keyword-like-article-list";
    public static String OBSERVATION_NOVIDEO=BASE_URL + "/observation/recommends-list";






    public static String OBSERVSTION_PLAY_DETAIL = BASE_URL + "/observation/article-info";
    public static String PUB_HEAL = BASE_URL + "/article/list";
    public static String PUB_HEAL_DEL = BASE_URL + "/article/info";
    public static String PUB_HEAL_SEARCH = BASE_URL + "/article/search-list";
    /**
     * Magazine list, plus a separate endpoint for its download count.
     */
    public static String ZAZHI = BASE_URL + "/magazine/list";
    public static String ZAZHI_HEADER = BASE_URL + "/magazine/get-download-count";


    public static String SPLASH_AD = BASE_URL + "/advert/advert-url";
    public static String MODIFY_INFO_TWO = BASE_URL + "/user/save";
    public static String APP_UPDATE = BASE_URL + "/common/check-update";
    public static String MEETING_MANUAL = BASE_URL + "/article/check-manual";
    /**
     * REGISTER targets /auth/register-meeting, a different path from REGISTER_INFO.
     */
    public static String REGISTER = BASE_URL + "/auth/register-meeting";





}
