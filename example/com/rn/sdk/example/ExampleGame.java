package com.rn.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;
import com.rn.sdk.RequestUrl;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.stub.StubServer;
import com.rn.sdk.util.ResIdUtil;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A short example game, with Robolectric as its host: it declares the game's meta-data, opens an
 * activity, points the SDK at the server stand-in and calls the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private volatile boolean answered;

    private final RNCallback printer = (code, msg, data) -> {
        if (data instanceof LoginResponseData) {
            data = "user " + ((LoginResponseData) data).getUsername() + " token " + ((LoginResponseData) data).getLoginToken();
        }
        System.out.println("[game] callback: code=" + code + " msg=" + msg + " data=" + data);
        answered = true;
    };

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("RN_GAME_ID", 1001);
        metaData.putString("RN_PLATFORM", "example");
        metaData.putInt("RN_CONTAINS_LOG", 0);
        metaData.putString("RN_QQ_APP_ID", "1101234567");
        metaData.putString("RN_WX_APP_ID", "wx5e8a1c0b2d3f4a6b");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        StubServer server = StubServer.start();
        RequestUrl.setHostUrl(app, server.hostUrl());
        RequestUrl.setPayDomain(app, server.payDomain());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RNSDK sdk = RNSDK.getInstance();

        sdk.init(activity, new JSONObject().put("app_name", "Example Game"));
        sdk.track(activity, new RNEventData("game_start", "1"));
        call(() -> sdk.getUpdateUrl(activity, printer));
        call(() -> {
            sdk.login(activity, printer);
            tap("rn_guest_login_guest_login_view"); // the player picks guest login
        });
        call(() -> {
            sdk.showUserCenter(activity, "100001", "r7", "s1", printer);
            // the system starts the user center; the player leaves it with its back button
            Activity center = Robolectric.buildActivity(UserCenterActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View title = onScreen(() -> center.findViewById(ResIdUtil.getIdResId(app, "rn_guest_user_center_title")));
            System.out.println("[player] taps back in the user center");
            title.findViewById(ResIdUtil.getIdResId(app, "rn_title_back")).performClick();
        });
        call(() -> {
            sdk.pay(activity, new RNPayData("com.rn.gold60", "100001", "r7", "Aria", "12", "", "s1", "order-1"), printer);
            tap("rn_warning_dialog_right_btn"); // a guest is asked to bind first; the player skips
        });
        server.stop();
    }

    /** The player taps a view of the SDK's dialog once it shows. */
    private void tap(String idName) throws InterruptedException {
        int id = ResIdUtil.getIdResId(RuntimeEnvironment.getApplication(), idName);
        View view = onScreen(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id));
        System.out.println("[player] taps " + idName);
        view.performClick();
    }

    /** Lets the main looper run until the view shows. */
    private View onScreen(Supplier<View> lookup) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = lookup.get();
            if (view != null) {
                return view;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("nothing shows");
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs one SDK call and lets the main looper run until its callback has answered. */
    private void call(Step sdkCall) throws Exception {
        answered = false;
        sdkCall.run();
        for (int i = 0; i < 1000 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
