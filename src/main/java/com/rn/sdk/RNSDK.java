/*
 * Serves as the SDK's single entry point, a lazily created singleton that games call for setup,
 * account screens, payment, customer service, role and phone requests, ad hooks, event tracking
 * and update checks. Most methods log and then delegate. Account and payment flows open
 * AccountDialog or PayDialog. Server calls wrap a RequestData subclass in a
 * NetworkRequestTaskExecutor that reports through the RNCallback. Ad calls go to AdAPI.
 * init(Context) sets up logging, triggers activation and uploads cached events, and the JSON
 * overload adds AdAPI setup. User center identity is written to shared preferences before that
 * screen launches.
 */
package com.rn.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.request.PhoneBoundRequestData;
import com.rn.sdk.entity.request.QueryPayStatusRequestData;
import com.rn.sdk.entity.request.QueryUserStatusRequestData;
import com.rn.sdk.entity.request.ReportRoleInfoRequestData;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.entity.request.RoleListRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.execute.NetworkRequestTaskExecutor;
import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.handler.EventUploadHandler;
import com.rn.sdk.handler.UpdateHandler;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.model.phonebound.PhoneBoundView;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.LogUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.SharedPreferenceUtil;

import org.json.JSONObject;

/**
 * The SDK core class which defined the APIs.
 */
public class RNSDK {

    /**
     * Created on the first getInstance call and never reset, so it lasts for the process lifetime.
     */
    private static RNSDK SINGLETON = null;

    /**
     * Each field holds only the most recent dialog; every login or pay call replaces the
     * reference.
     */
    private PayDialog rnPayDialog;
    private AccountDialog rnAccountDialog;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static RNSDK getInstance() {
        if (SINGLETON == null) {
            synchronized (RNSDK.class) {
                if (SINGLETON == null) {
                    SINGLETON = new RNSDK();
                }
            }
        }
        return SINGLETON;
    }

    private RNSDK() {
        Logger.i("RNSDK instance created");
    }

    /**
     * 当用户初次打开游戏时初始化SDK时调用该方法
     * @param context
     */
    public void init(Context context) {
        Logger.d("RNSDK init() called, thread id = " + Thread.currentThread().getId());
        // 初始化日志，先获取日志标识
        try {
            // A failure in logging setup is printed and swallowed, so activation and the event
            // upload still run.
            LogUtil.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 激活并上传设备相关信息
        ActivateFlagHandler.getInstance(context).activate();

        // 上传缓存中存储的所有事件
        EventUploadHandler.getInstance(context).work();
    }

    /**
     * 当用户需要在游戏中登陆或进行账号管理时需要调用到该方法
     * @param activity
     * @param callback
     */
    public void login(Activity activity,RNCallback callback) {
        Logger.d("RNSDK.login(...) called in the thread id = " + Thread.currentThread().getId());
        // A new AccountDialog is built on every call and given the callback, so login results come
        // from the dialog rather than from this method.
        rnAccountDialog = new AccountDialog(activity,callback);
        rnAccountDialog.setOP("login");
        rnAccountDialog.startTheLoginProcess();
    }

    /**
     * 当用户需要在游戏中登出账户时需要调用到该方法
     * @param context
     */
    public void logout(Context context) {
        // The stored user is removed first. AdAPI.logout runs unless the contains-log metadata
        // value is exactly "0", so a missing (null) value still counts as yes.
        Logger.d("RNSDK.logout() called, thread id = " + Thread.currentThread().getId());
        // 移除已登录用户
        CurrentLoginUserUtil.removeUser(context);
        // 游戏内事件分析
        if(!"0".equals(MetadataUtil.getContainsLog(context)))
            AdAPI.logout(context);//标记为"0"则为No，其他为Yes
    }

    private void showUserCenter(Context context,RNCallback callback) {
        Logger.d("RNSDK.showUserCenter() called, thread id = " + Thread.currentThread().getId());
        // The shared static is reset to 0 before launch, so a value left by an earlier flow does
        // not carry into this one.
        PhoneBoundView.boundRootSource = 0;
        UserCenterActivity.launch(context,callback);
    }

    /**
     * 当用户接入此操作界面后，点击返回可再次回到此游戏管理界面
     * @param context
     * @param uid
     * @param roleid
     * @param serverid
     * @param callback
     */
    public void showUserCenter(Context context,String uid, String roleid, String serverid, RNCallback callback) {
        Logger.d("RNSDK.showUserCenter(.....) called, thread id = " + Thread.currentThread().getId());
        Logger.d("user center uid = " + uid);
        Logger.d("user center roleid = " + roleid);
        Logger.d("user center serverid = " + serverid);
        // The three values are persisted rather than passed as extras; the launch itself carries
        // only the callback.
        SharedPreferenceUtil.saveUserCenterUid(context, uid);
        SharedPreferenceUtil.saveUserCenterRoleId(context, roleid);
        SharedPreferenceUtil.saveUserCenterServerId(context, serverid);
        showUserCenter(context, callback);
    }

    /**
     * 当用户触发购买动作时调用此方法
     * @param activity
     * @param rnPayData
     * @param callback
     */
    public void pay(Activity activity,RNPayData rnPayData, RNCallback callback) {
        Logger.d("RNSDK.pay(...) called in thread = " + Thread.currentThread().getId());
        // rnPayData.toString is called for logging, so rnPayData must be non-null or the call
        // throws before any dialog opens.
        Logger.d("RNPayData => " + rnPayData.toString());
        rnPayDialog = new PayDialog(activity,callback,rnPayData);
        rnPayDialog.show();
    }

    /**
     * 客服中心功能调用方法
     * @param context
     * @param uid
     * @param roleid
     * @param serverid
     * @param callback
     */
    public void openCustomerServiceCenter(Context context, String uid, String roleid, String serverid, RNCallback callback) {
        Logger.d("RNSDK.openCustomerServiceCenter(...) called in thread = " + Thread.currentThread().getId());
        Intent intent = new Intent(context, RnCustomerServiceActivity.class);
        // The extras mark the screen as opened from the game and pass uid, role id and server id
        // under the Constants keys.
        intent.putExtra(RnCustomerServiceActivity.OPEN_SOURCE, RnCustomerServiceActivity.FROM_SOURCE_GAME);
        intent.putExtra(Constants._UID, uid);
        intent.putExtra(Constants._ROLE_ID, roleid);
        intent.putExtra(Constants._SERVER_ID, serverid);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Held until the screen quits, so an inline callback still gets the screen's results.
        RnCustomerServiceActivity.RNCallbackRef = callback;
        context.startActivity(intent);
    }

    /**
     * 是否游客账号，在进料商入口可调用此方法，若返回true，则需要在UI上表示出该用户是游客用户
     * @param context
     * @return
     */
    public boolean isGuestUser(Context context) {
        // The comparison is case-insensitive; any other type, including null, gives false.
        String type = CurrentLoginUserUtil.getUser(context).getType();
        if (Constants.USER_GUEST_TYPE.equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }

    /**
     * 上报更新角色信息
     * @param context
     * @param uid
     * @param roleid
     * @param rolename
     * @param rolelevel
     * @param serverid
     * @param servername
     * @param callback
     */
    public void reportRoleInfo(Context context, String uid, String roleid, String rolename, String rolelevel, String serverid, String servername, RNCallback callback) {
        RequestData data = new ReportRoleInfoRequestData(context, roleid, rolename, rolelevel, null, null, serverid);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 获取用户角色列表
     * @param context
     * @param callback
     */
    public void getRoleList(Context context, RNCallback callback) {
        RequestData data = new RoleListRequestData(context);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 获取手机验证码[绑定手机时调用]
     * @param context
     * @param phone 手机号码
     * @param callback
     */
    public void getVerifyCodeForBinding(Context context, String phone, RNCallback callback) {
        RequestData data = new SendMsgRequestData(context, phone, "2");
        executeRequestWithCallback(data, callback);
    }

    /**
     * 绑定手机号
     * @param context
     * @param phone 手机号码
     * @param captcha 验证码
     * @param callback
     */
    public void bindPhone(Context context, String phone, String captcha, RNCallback callback) {
        RequestData data = new PhoneBoundRequestData(context, phone, captcha);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 实名制验证
     * @param context
     * @param realName 真实姓名
     * @param cidNo 身份证号
     * @param phone 绑定的手机号码
     * @param callback
     */
    public void verifyIdInfo(Context context, String realName, String cidNo, String phone, RNCallback callback) {
        RequestData data = new IdInfoVerifyRequestData(context, realName, cidNo, phone);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 查询用户状态数据
     * @param context
     * @param callback
     */
    public void queryUserStatus(Context context, RNCallback callback) {
        RequestData data = new QueryUserStatusRequestData(context);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 查询订单状态
     * @param context
     * @param callback
     */
    public void queryPayStatus(Context context, RNCallback callback) {
        RequestData data = new QueryPayStatusRequestData(context);
        executeRequestWithCallback(data, callback);
    }

    /**
     * 执行网络请求并通过接口回调返回结果
     * @param data
     * @param callback
     */
    public void executeRequestWithCallback(RequestData data, RNCallback callback) {
        // Each request gets a new executor, which invokes the callback itself, so the thread and
        // timing of the result are set there.
        NetworkRequestTaskExecutor executor = new NetworkRequestTaskExecutor(data);
        executor.executeWithCallback(callback);
    }

    //==================================================
    //======           广告相关接口              ======
    //==================================================
    public void init(Context context, JSONObject jsonObject){
        // Runs the full base init first, then AdAPI.init under the same metadata rule as logout:
        // it is skipped only when the value is exactly "0".
        init(context);
        if(!"0".equals(MetadataUtil.getContainsLog(context)))
            AdAPI.init(context,jsonObject);
    }
    public void onResume(Activity activity) {
        Logger.d("RNSDK onResume() called");
        // Forwarded to AdAPI whatever the contains-log metadata says, and the same holds for
        // onPause and trackCustomEvent.
        AdAPI.onResume(activity);
    }
    public void onPause(Activity activity) {
        Logger.d("RNSDK onPause() called");
        AdAPI.onPause(activity);
    }
    public void trackCustomEvent(Context context, JSONObject jsonObject) {
        Logger.d("RNSDK trackCustomEvent() called, params : " + jsonObject);
        AdAPI.trackCustomEvent(context,jsonObject);
    }
    //==================================================
    //======          内部事件分析接口           ======
    //==================================================
    public void track(Context mContext, RNEventData event) {
        Logger.d("RNSDK track() called, thread id = " + Thread.currentThread().getId());
        Logger.d("event:"+event.toString());
        // event.toString is called for logging, so event must be non-null. The event then goes to
        // the same EventUploadHandler whose cached events init uploads.
        EventUploadHandler.getInstance(mContext).track(mContext, event);
    }

    //==================================================
    //======            更新检测接口             ======
    //==================================================
    public void getUpdateUrl(Context mContext, RNCallback callback) {
        Logger.d("RNSDK getUpdateUrl() called, thread id = " + Thread.currentThread().getId());
        // Each call uses a fresh UpdateHandler, and results arrive only through the callback.
        new UpdateHandler().handle(mContext, callback);
    }

}
