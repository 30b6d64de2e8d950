/*
 * Checks what the SDK forwards to the ad tracking SDK: configuration at init, resume and pause,
 * custom events, purchases under the tracking policy, and the user on login and logout. The ad
 * SDK's classes keep what they receive in static fields, which the tests clear and then read;
 * RN_CONTAINS_LOG is switched on before each test.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AdTrackingTest extends GameTestBase {

    @Before
    public void clearAdSdk() {
        TeaAgent.config = null;
        TeaAgent.resumed = null;
        AppLogNewUtils.eventNames.clear();
        AppLogNewUtils.eventParams.clear();
        EventUtils.purchases.clear();
        metaData.putInt("RN_CONTAINS_LOG", 1);
    }

    @Test
    public void initConfiguresTheAdSdkOnlyWhenTheGameContainsIt() throws Exception {
        // With RN_CONTAINS_LOG at 0 the init must leave the ad SDK unconfigured, so config stays
        // null.
        metaData.putInt("RN_CONTAINS_LOG", 0);
        sdk.init(activity, new JSONObject().put("app_name", "Dragon Quest").put("toutiao_app_id", 164500));
        assertNull(TeaAgent.config);

        setStatic(AdAPI.class, "AD_API_CLASS_NAME", "");
        metaData.putInt("RN_CONTAINS_LOG", 1);
        sdk.init(activity, new JSONObject().put("app_name", "Dragon Quest").put("toutiao_app_id", 164500));
        // The channel is the RN_PLATFORM value GameTestBase puts in the meta-data, and the aid is
        // the toutiao_app_id passed to init.
        assertEquals("Dragon Quest", TeaAgent.config.appName);
        assertEquals("rn_test", TeaAgent.config.channel);
        assertEquals(164500, TeaAgent.config.aid);
    }

    @Test
    public void resumeAndPauseReachTheAdSdkWithTheActivity() {
        sdk.onResume(activity);
        sdk.onPause(activity);
        assertSame(activity, TeaAgent.resumed);
        assertSame(activity, TeaAgent.paused);
    }

    @Test
    public void customEventsTakeEitherKeyFormAndNeedAName() throws Exception {
        sdk.trackCustomEvent(app, new JSONObject().put("event_name", "open_shop").put("event_params", new JSONObject().put("tab", "gems")));
        sdk.trackCustomEvent(app, new JSONObject().put("toutiao_event_name", "close_shop").put("toutiao_event_params", new JSONObject()));
        sdk.trackCustomEvent(app, new JSONObject().put("event_params", new JSONObject()));
        assertEquals(Arrays.asList("open_shop", "close_shop"), AppLogNewUtils.eventNames);
        assertEquals("gems", AppLogNewUtils.eventParams.get(0).getString("tab"));
    }

    @Test
    public void purchasesAreTrackedUntilThePolicyBlocksThem() {
        // Activation is stamped now, so with RN_TRACK_IAB_STATE at 0 this first purchase, on the
        // activation day, is still tracked; index 7 of the record holds the amount 6 and index 1
        // the name.
        ActivateFlagHandler.saveActivateMidnightTimestamp(app);
        metaData.putInt("RN_TRACK_IAB_STATE", 0);
        AdAPI.trackPurchase(app, new QueryOrder("c1", "alipay", "inapp", "60 Gold", "com.rn.gold60", 6));
        assertEquals(1, EventUtils.purchases.size());
        assertEquals(6, EventUtils.purchases.get(0).get(7));
        assertEquals("60 Gold", EventUtils.purchases.get(0).get(1));

        // the day after activation, with purchase tracking limited to the activation day
        SharedPreferenceUtil.putLong(app, "activatemidnighttimestamp", System.currentTimeMillis() / 1000 - 60);
        AdAPI.trackPurchase(app, new QueryOrder("c2", "alipay", "inapp", "60 Gold", "com.rn.gold60", 6));
        assertEquals(1, EventUtils.purchases.size());

        // State 1 tracks the purchase despite the earlier activation stamp, so the count rises to
        // 2 and the record carries the pay channel.
        metaData.putInt("RN_TRACK_IAB_STATE", 1);
        AdAPI.trackPurchase(app, new QueryOrder("c3", "wechat", "inapp", "300 Gold", "com.rn.gold300", 30));
        assertEquals(2, EventUtils.purchases.size());
        assertTrue(EventUtils.purchases.get(1).contains("wechat"));
    }

    @Test
    public void loginTracksTheUserAndItsRegistrationAndLogoutClearsIt() {
        // clearAdSdk does not empty registers, so it is emptied here.
        EventUtils.registers.clear();
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        String uid = ((LoginResponseData) waitForResult().data).getUid();
        // The user id reaches the ad SDK after the login result, so the test waits for it;
        // logout's clearing is checked without waiting.
        waitFor(() -> uid.equals(TeaAgent.userUniqueID));
        assertEquals(Arrays.asList("guest"), EventUtils.registers);
        assertTrue(AppLogNewUtils.eventNames.contains("SDK_LOGIN"));

        sdk.logout(app);
        assertNull(TeaAgent.userUniqueID);
    }
}
