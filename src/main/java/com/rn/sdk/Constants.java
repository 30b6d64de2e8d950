/*
 * Gathers shared constants for the SDK and has no behaviour or state. It holds a relative storage
 * path built with the platform file separator, a timeout value and the user type tags. It also
 * holds the string keys used for request parameters and intent extras, and the payment channel
 * names. The rest are numeric result codes: 7000-range network failures, 10000-range response
 * handling failures, success as zero, a duplicate-upload rejection and a purchase error. Other
 * classes read the fields directly, as RNSDK does when keying customer service intent extras and
 * checking for guest users.
 */
package com.rn.sdk;

import java.io.File;

/**
 * The constants,
 */
public class Constants {

    /**
     * Joined with File.separator, which gives android/data/rn on Android. It has no leading
     * separator, so the path only becomes absolute once a caller puts a root directory in front of
     * it.
     */
    public static final String RN_ES_BASE_PATH = "android" + File.separator +"data" + File.separator +"rn";

    public static final int TIME_OUT = 30000;

    /**
     * RNSDK.isGuestUser compares this case-insensitively with the current user's type, so a stored
     * type of GUEST also counts as a guest.
     */
    public static final String USER_GUEST_TYPE = "guest";
    public static final String USER_PHONE_TYPE = "phone";

    /**
     * Each value is the exact string used as a parameter or extra key, so changing one breaks
     * matching with whatever reads or writes it. For example, _UID, _ROLE_ID and _SERVER_ID key
     * the extras that RNSDK puts into the customer service intent.
     */
    public static final String _TYPE = "type";
    public static final String _CHANNEL = "channel";
    public static final String _AD_ID = "adid";
    public static final String _CODE = "code";
    public static final String _PLATFORM = "platform";
    public static final String _LANG = "lang";
    public static final String _OS = "os";
    public static final String _DEVICE_ID = "deviceid";
    public static final String _POINT_KEY = "point_key";
    public static final String _OS_VERSION = "osversion";
    public static final String _BRAND = "brand";
    public static final String _IMEI = "imei";
    public static final String _MAC = "mac";
    public static final String _APP_VERSION = "appversion";
    public static final String _SDK_VERSION = "sdkversion";
    public static final String _PACKAGE_NAME = "pkgname";
    public static final String _TOKEN = "token";
    public static final String _TIME = "time";
    public static final String _SIGN = "sign";
    public static final String _MSG = "msg";
    public static final String _DATA = "data";
    public static final String _PRODUCT_ID = "productid";
    public static final String _USERNAME = "username";
    public static final String _GAME_ID = "gameid";
    public static final String _GAME_CNO = "gamecno";
    public static final String _MONEY = "money";
    public static final String _PAYDATA = "paydata";
    public static final String _PAYCODE = "paycode";
    public static final String _QUERY_ORDER_STATUS = "status";
    public static final String _VERIFY = "verify";
    public static final String _ROLE_ID = "roleid";
    public static final String _ROLE_LEVEL = "rolelevel";
    public static final String _ROLE_NAME = "rolename";
    public static final String _PRODUCT_NAME = "product_name";
    public static final String _PRODUCT_PRICE = "price";
    public static final String _PRODUCT_GOLD = "gold";
    public static final String _PRODUCT_SUMMARY = "summary";
    public static final String _SERVER_ID = "serverid";
    public static final String _IDCARD = "idcard";
    public static final String _URL = "url";
    public static final String _PRODUCT_IDS = "productids";
    public static final String _RECEIPTDATA = "receiptdata";
    public static final String _OPENTYPE = "opentype";
    public static final String _OPENID = "openid";
    public static final String _ISVERIFY = "isverify";
    public static final String _PRODUCT = "product";
    public static final String _VALUE = "value";
    public static final String _UID = "uid";
    public static final String _PHONE = "phone";
    public static final String _VSIGN = "vsign";
    public static final String _CNO = "cno";
    public static final String _CNAME="cname";
    public static final String _RID="rid";
    public static final String _ISNEW="isnew";
    public static final String _MOBILE="mobile";
    public static final String _HASPWD="haspwd";
    public static final String _EXTRA_DATA="extradata";
    /**
     * The field name and its value differ: the key actually sent or read is verifyswitch.
     */
    public static final String _ISCONTROLON="verifyswitch";

    /**
     * Identifiers for the Alipay and WeChat payment channels, kept as lowercase literals.
     */
    public static final String ALI_PAY_CHANNEL = "alipay";
    public static final String WX_PAY_CHANNEL = "wechat";

    public static final String ACTIVAITE_FLAG = "RN_ACTIVATE_FLAG";


    /**
     * 网络请求返回数据为空
     */
    public static final int NETWORK_RESPONSE_NULL = 7000;
    /**
     * 网络请求发生异常
     */
    public static final int NETWORK_EXCEPTION = 7001;
    /**
     * 网络请求响应码错误
     */
    public static final int NETWORK_HTTP_RESPOSNE_CODE_ERROR = 7002;

    /**
     * 响应数据正常
     */
    public static final int RESPONSE_CONTENT_SUCCESS = 0;
    /**
     * 解析数据错误
     */
    public static final int RESPONSE_PARSE_ERROR = 10000;
    /**
     * 数据为空
     */
    public static final int RESPONSE_DATA_NULL = 10001;
    /**
     * 数据验证签名失败
     */
    public static final int RESPONSE_VERIFY_SIGN_FAIL = 10002;
    /**
     * 上报数据重复，服务器禁止上传
     */
    public static final int RESPONSE_EVENT_UPLOAD_REPEAT = 503;

    /**
     * 购买商品异常
     */
    public static final int PAY_ERROR = 8001;
}
