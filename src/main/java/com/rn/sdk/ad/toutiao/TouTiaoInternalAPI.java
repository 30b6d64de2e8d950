/*
 * Drives the TouTiao analytics SDK entirely through RefHelper, naming its classes and methods as
 * strings, so when those classes are absent each call only logs and does nothing. init builds a
 * config through a builder chain of create, setAppName, setChannel, setAid and createTeaConfig,
 * then passes it to TeaAgent.init and sets the debug flag. Login sets the user unique id and then
 * sends an SDK_LOGIN custom event carrying the id; logout sets that id to null. Purchases are
 * always sent with quantity 1 and currency CNY.
 */
package com.rn.sdk.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.ad.helper.DebugHelper;
import com.rn.sdk.ad.helper.RefHelper;
import com.rn.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条广告追踪平台接口内部封装
 * 通过反射调用头条SDK，未集成时调用无效果
 *
 */
class TouTiaoInternalAPI {

    /**
     * Class names must match the SDK's fully qualified names exactly, since Class.forName resolves
     * them on each call.
     */
    private static final String AppLogNewUtils_ClassName    = "com.ss.android.common.lib.AppLogNewUtils";
    private static final String TeaAgent_ClassName          = "com.ss.android.common.applog.TeaAgent";
    private static final String TeaConfigBuilder_ClassName = "com.ss.android.common.applog.TeaConfigBuilder";
    private static final String TeaConfig_ClassName = "com.ss.android.common.applog.TeaConfig";
    private static final String EventUtils_ClassName        = "com.ss.android.common.lib.EventUtils";

    /**
     *
     * @param context
     * @param appName   设置应用名
     * @param channel   设置渠道
     * @param appid      设置app_id
     */
    public static void init(Context context, String appName, String channel, int appid) {
        Logger.d("TouTiaoInternalAPI.init() called, appName=" + appName + ",channel=" + channel + ",appid="+appid);

        // Each builder step is called on the previous step's return value, so a null at any point
        // propagates: invoking on a null receiver fails inside RefHelper and returns null again.
        Object teaConfigBuilder = RefHelper.invokeStaticMethod(
                TeaConfigBuilder_ClassName,
                "create",
                new Class[]{Context.class},
                new Object[]{context});

        teaConfigBuilder = RefHelper.invokeInstanceMethod(
                TeaConfigBuilder_ClassName,
                teaConfigBuilder,
                "setAppName",
                new Class[]{String.class},
                new Object[]{appName});
        teaConfigBuilder = RefHelper.invokeInstanceMethod(
                TeaConfigBuilder_ClassName,
                teaConfigBuilder,
                "setChannel",
                new Class[]{String.class},
                new Object[]{channel});
        // int.class must match the primitive parameter; reflection unboxes the Integer argument.
        teaConfigBuilder = RefHelper.invokeInstanceMethod(
                TeaConfigBuilder_ClassName,
                teaConfigBuilder,
                "setAid",
                new Class[]{int.class},
                new Object[]{appid});

        // Null parameter types and arguments select and call the no-argument method.
        Object teaConfig = RefHelper.invokeInstanceMethod(
                TeaConfigBuilder_ClassName,
                teaConfigBuilder,
                "createTeaConfig",
                null,
                null);

        // init is looked up by the exact TeaConfig class object, so that class is resolved
        // separately by name.
        Class teaConfigClass = RefHelper.getClass(TeaConfig_ClassName);

        RefHelper.invokeStaticMethod(
                TeaAgent_ClassName,
                "init",
                new Class[]{teaConfigClass},
                new Object[]{teaConfig});

        // The debug flag comes from the external-storage flag file checked by DebugHelper and is
        // applied after TeaAgent.init.
        boolean isDebugOn = DebugHelper.isDebugOn(context);
        if (isDebugOn) {
            Logger.d("TouTiao SDK is Debug On");
        } else {
            Logger.d("TouTiao SDK is Debug Off");
        }
        RefHelper.invokeStaticMethod(
                TeaAgent_ClassName,
                "setDebug",
                new Class[]{boolean.class},
                new Object[]{isDebugOn});
    }

    /**
     * 用于追踪用户使用时长的功能, 此接口需要在应用每个页面的 onResume 事件中调用。
     * @param activity
     */
    public static void onResume(Activity activity){
        Logger.d("TouTiaoInternalAPI.onResume() called");

        // The lookup uses Context.class because that is the declared parameter type; the activity
        // is passed as a Context.
        RefHelper.invokeStaticMethod(
                TeaAgent_ClassName,
                "onResume",
                new Class[]{Context.class},
                new Object[]{activity});
    }

    /**
     * 用于追踪用户的使用时长功能，此接口需要在应用每个页面的 onPause 事件中调用。
     * @param activity
     */
    public static void onPause(Activity activity){
        Logger.d("TouTiaoInternalAPI.onPause() called");

        RefHelper.invokeStaticMethod(
                TeaAgent_ClassName,
                "onPause",
                new Class[]{Context.class},
                new Object[]{activity});
    }

    /**
     * 追踪注册
     *
     * @param method 注册类型
     */
    public static void trackRegister(String method){
        Logger.d("TouTiaoInternalAPI.trackRegister() called, method=" + method);

        // The second argument is always true.
        RefHelper.invokeStaticMethod(
                EventUtils_ClassName,
                "setRegister",
                new Class[]{String.class, boolean.class},
                new Object[]{method, true});

    }

    /**
     * 追踪付费
     *
     * 货币类型固定为 CNY，数量固定为 1
     * @param content_type  支付内容类型
     * @param content_name  支付的内容名称
     * @param content_id    商品的ID
     * @param payment_channel 支付渠道
     * @param currency_amout  支付金额
     */
    public static void trackPurchase(String content_type, String content_name, String content_id, String payment_channel, int currency_amout){
        Logger.d("TouTiaoInternalAPI.trackPurchase() called, content_type=" + content_type
        + ",content_name=" + content_name
        + ",content_id=" + content_id
        + ",payment_channel=" + payment_channel
        + ",currency_amout=" + currency_amout );

        // Argument order is type, name, id, quantity 1, channel, CNY, true, amount. For example,
        // trackPurchase("gem", "pack", "p1", "ch", 30) becomes setPurchase("gem", "pack", "p1", 1,
        // "ch", "CNY", true, 30).
        RefHelper.invokeStaticMethod(
                EventUtils_ClassName,
                "setPurchase",
                new Class[]{String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class},
                new Object[]{content_type, content_name, content_id, 1, payment_channel, "CNY", true, currency_amout});
    }

    /**
     * 用户追踪统计 登录
     * @param userId 用户ID
     */
    public static void trackLogin(String userId){
        Logger.d("TouTiaoInternalAPI.trackLogin() called, userId=" + userId);

        // The user id is set before the SDK_LOGIN event is sent, and the event carries the same id
        // under the key userid.
        setUserUniqueID(userId);
        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
            trackCustomEvent("SDK_LOGIN", params);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 自定义事件追踪
     * @param eventName 事件名字
     * @param uploadParam  JSON格式的参数信息
     */
    public static void trackCustomEvent(String eventName, JSONObject uploadParam){
        Logger.d("TouTiaoInternalAPI.trackCustomEvent() called, eventName=" + eventName + ",uploadParam=" + uploadParam);

        // A null uploadParam is passed through unchanged.
        RefHelper.invokeStaticMethod(
                AppLogNewUtils_ClassName,
                "onEventV3",
                new Class[]{String.class, JSONObject.class},
                new Object[]{eventName, uploadParam});
    }

    /**
     * 通过 TeaAgent 的 setUserUniqueID(null) 清除用户信息
     */
    public static void logout(){
        Logger.d("TouTiaoInternalAPI.logout() called");
        // Null is a legal argument for the String parameter in a reflective call, so this reaches
        // setUserUniqueID with null.
        setUserUniqueID(null);
    }

    /**
     * 设置自定义的用户ID
     *
     * @param userid
     */
    private static void setUserUniqueID(String userid) {
        Logger.d("TouTiaoInternalAPI.setUserUniqueID() called, userid=" + userid);

        RefHelper.invokeStaticMethod(
                TeaAgent_ClassName,
                "setUserUniqueID",
                new Class[]{String.class},
                new Object[]{userid});
    }

}
