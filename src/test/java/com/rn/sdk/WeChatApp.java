/*
 * Robolectric shadow for WXAPIFactory whose createWXAPI hands the SDK this fake WeChat API. The
 * fake reports WeChat as installed, accepts registration and records every request in a static
 * list instead of sending it. Tests that apply it through @Config read the recorded requests and
 * deliver WeChat's answers themselves through the SDK's entry activities.
 */
package com.rn.sdk;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A player's WeChat app: installed, taking the SDK's requests; tests answer them. */
@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
public class WeChatApp implements IWXAPI {
    /**
     * Static and shared by every instance and test, so tests clear it before use.
     */
    public static final List<BaseReq> requests = new ArrayList<>();

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature, int flags) {
        return new WeChatApp();
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        requests.add(req);
        return true;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false without calling the handler; the tests call onResp on the entry activities
        // directly instead.
        return false;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0x28000000;
    }

    @Override
    public boolean openWXApp() {
        return true;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return true;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
