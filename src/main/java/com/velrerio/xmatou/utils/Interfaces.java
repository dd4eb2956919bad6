/*
 * Builds every server address from one host: HOST comes from the xmatou.host system property or a
 * local default, and API appends api/ to it. Most endpoints sit under API, while the agreement
 * page and the truck map sit directly under HOST. All are fixed when the class loads, so changing
 * the property afterwards changes nothing.
 */
package com.velrerio.xmatou.utils;

/**
 * 服务器接口地址
 */
public class Interfaces {
    /**
     * Must end with a slash, because the paths below are joined to it without one; the tests read
     * its port to start their stub server there.
     */
    public static final String HOST = System.getProperty("xmatou.host", "http://localhost:8360/");
    public static final String API = HOST + "api/";

    public static final String HOME_LIST = API + "home/list";
    /**
     * Ends in a query key, so callers append the value: FAST_PUB plus a description gives the full
     * request.
     */
    public static final String FAST_PUB = API + "fast_pub?describes=";
    public static final String BANNER = API + "banner";
    public static final String SIGN = API + "sign";
    public static final String TOPICLIST = API + "topic/list";
    public static final String PUBTOPIC = API + "topic/pub";
    public static final String UPIMG = API + "upload";
    public static final String COMMENT_LIST = API + "topic/comments";
    public static final String PUBTOPICCOMMENT = API + "topic/comment";
    public static final String ZAN = API + "topic/zan";
    public static final String BOOK_INFO = API + "book/info";
    public static final String ADD_BOOK = API + "book/add";
    public static final String BOOK_STATUS = API + "book/status";
    public static final String PROVINCE_LIST = API + "province/list";
    public static final String CITY_LIST = API + "city/list";
    public static final String AREA_LIST = API + "area/list";
    public static final String USER_INFO = API + "user/info";
    public static final String SAVE_USER_INFO = API + "user/save";
    public static final String MOBILE_CODE = API + "mobile/code";
    public static final String MY_COUNT_LIST = API + "credit/list";
    public static final String APPY_MONEY = API + "money/apply";
    public static final String APPY_MONEY_LIST = API + "money/list";
    public static final String LOGIN_WX = API + "login/wx";
    public static final String LOGIN_QQ = API + "login/qq";
    public static final String LOGIN_AUTH = HOST + "agreement";
    /**
     * Also ends in a query key; the map test loads CAR_MAP followed by the plate, as in CAR_MAP +
     * 闽D12345.
     */
    public static final String CAR_MAP = HOST + "car_map?plate=";
    public static final String MY_PUB_LIST = API + "my/pub/list";
    public static final String MY_TOPIC_LIST = API + "my/topic/list";
    public static final String DEL_PUB = API + "my/pub/delete";
    public static final String DEL_TOPIC = API + "my/topic/delete";
}
