/*
 * Builds the server endpoint URLs used by the SDK by appending fixed paths to one of two base
 * addresses. Account, role, tracking and update endpoints use the host base; item, order and
 * payment result endpoints use the pay base. Either base can be overridden through setHostUrl or
 * setPayDomain, which store the value in shared preferences. Every URL getter reads preferences
 * again, so an override applies to all URLs built after it is set and persists across restarts.
 * When no override is stored, or it is empty, the built-in default is used.
 */
package com.rn.sdk;

import android.content.Context;

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.SharedPreferenceUtil;

/**
 *
 * 访问地址
 *
 */
public class RequestUrl {

    public static final String SDK_VERSION = "v5.0.2";

    private static final String HOST_URL = "https://api.sdkhost.example/sdk";

    /**
     * The value is stored as given and later joined directly with paths such as /user/login. A
     * trailing slash on the override would therefore give a doubled slash, as in base//user/login.
     */
    public static void setHostUrl(Context context, String hosturl) {
        SharedPreferenceUtil.putString(context, "sdkhosturl", hosturl);
    }

    private static String getHostUrl(Context context) {
        String hosturl = SharedPreferenceUtil.getString(context, "sdkhosturl");
        // A null or empty value falls back to HOST_URL; any other stored value, even one made only
        // of spaces, is used as the base.
        if (hosturl == null || "".equalsIgnoreCase(hosturl) || hosturl.length() <= 0) {
            hosturl = HOST_URL;
        } else {
            Logger.e("using the host url => " + hosturl);
        }
        return hosturl;
    }

    /**
     * 激活
     * 游戏启动时进行游戏激活,仅需要激活一次
     * @return
     */
    public static String ACTIVATE_URL(Context context) {
        return getHostUrl(context) + "/user/activate";
    }

    /**
     * 用户登录
     * @return
     */
    public static String LOGIN_URL(Context context) {
        return getHostUrl(context) + "/user/login";
    }

    /**
     * 绑定手机
     * @return
     */
    public static String BIND_URL(Context context) {
        return getHostUrl(context) +"/user/bind";
    }

    /**
     * 绑定Open用户
     * @return
     */
    public static String OPEN_BIND_URL(Context context) {
        return getHostUrl(context) + "/user/openBind";
    }
    /**
     * 实名验证
     * @return
     */
    public static String INFO_VERIFY_URL(Context context) {
        return getHostUrl(context) + "/user/verify";
    }

    /**
     * 更换手机验证
     * @return
     */
    public static String CHANGE_PHONE_VERIFY_URL(Context context) {
        return getHostUrl(context) + "/user/changePhoneVerify";
    }

    /**
     * 更换手机
     * @return
     */
    public static String CHANGE_PHONE_URL(Context context) {
        return getHostUrl(context) + "/user/changePhone";
    }

    /**
     * 检测手机号是否存在
     * @return
     */
    public static String CHECK_PHONE_URL(Context context) {
        return getHostUrl(context) + "/user/checkPhoneExists";
    }
    /**
     * 手机号快捷注册
     * @return
     */
    public static String REGISTER_PHONE_URL(Context context) {
        return getHostUrl(context) + "/user/mobileRegister";
    }

    /**
     * 发送短信
     * @return
     */
    public static String SEND_SMS_URL(Context context) {
        return getHostUrl(context) + "/user/send";
    }

    /**
     * 设置密码
     * @return
     */
    public static String SETTING_PWD_URL(Context context) {
        return getHostUrl(context) + "/user/setpsw";
    }

    /**
     * 追踪接口
     * @return
     */
    public static String TRACK_URL(Context context) {
        // This path ends with a trailing slash, unlike the other endpoint paths.
        return getHostUrl(context) +"/track/index/";
    }

    /**
     * 检测更新
     * @return
     */
    public static String UPDATE_URL(Context context) {
        // Adds query parameters at the base root instead of a path segment, so a host override
        // must accept that query at its root.
        return getHostUrl(context) +"/?ct=app&ac=getLastUpdatePack";
    }

    /**
     * 获取订单
     * @return
     */
    public static String GET_ORDERS_URL(Context context) {
        return getHostUrl(context) + "/user/getOrder";
    }

    /**
     * 上报角色信息
     * @return
     */
    public static String REPORT_ROLE_INFO_URL(Context context) {
        return getHostUrl(context) + "/role/report";
    }

    /**
     * 拉取角色列表
     * @return
     */
    public static String GET_ROLE_LIST_URL(Context context) {
        return getHostUrl(context) + "/role/rolelist";
    }

    /**
     * 拉取用户信息
     * @return
     */
    public static String GET_USER_INFO_URL(Context context) {
        return getHostUrl(context) + "/user/getUserVerify";
    }

    /**
     * 拉取支付订单状态
     * @return
     */
    public static String GET_PAY_STATUS_URL(Context context) {
        return getHostUrl(context) + "/user/orderstatus";
    }

    /**
     * A separate base for the payment endpoints, overridden under its own preference key and
     * independent of the host override.
     */
    private static final String PAY_DOMAIN = "https://pay.sdkhost.example/payment";
    public static void setPayDomain(Context context, String payDomain) {
        SharedPreferenceUtil.putString(context, "sdkpaydomain", payDomain);
    }

    private static String getPayDomain(Context context) {
        String payDomain = SharedPreferenceUtil.getString(context, "sdkpaydomain");
        // The same fallback rule as the host base: null or empty gives PAY_DOMAIN, and anything
        // else is used as stored.
        if (payDomain == null || "".equalsIgnoreCase(payDomain) || payDomain.length() <= 0) {
            payDomain = PAY_DOMAIN;
        } else {
            Logger.e("using the pay domain => " + payDomain);
        }
        return payDomain;
    }

    /**
     * 查询商品列表
     * @return
     */
    public static String QUERY_ITEM_URL(Context context) {
        return getPayDomain(context) + "/productList";
    }

    /**
     * 下单
     * @return
     */
    public static String PLACE_ORDER_URL(Context context) {
        return getPayDomain(context) + "/sdkOrder";
    }

    /**
     * 订单支付结果通知
     * @return
     * @メモ平台からの支付成功状態を確認する
     */
     public static String NOTIFY_ORDER_URL(Context context) {
         return getPayDomain(context) + "/sdkResponse";
     }

     /**
     * sdk订单查询
     * @return
     */
     public static String QUERY_ORDER_URL(Context context) {
         return getPayDomain(context) + "/sdkQuery";
     }
}
