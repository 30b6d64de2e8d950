package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.handler.EventUploadHandler;
import com.rn.sdk.payapi.PayApi;
import com.rn.sdk.stub.StubServer;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.ResIdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A game as a host would be: its meta-data, an activity, and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected Application app;
    protected Activity activity;
    protected StubServer server;
    /** The game's manifest meta-data; RN_CONTAINS_LOG is off unless a test turns it on. */
    protected Bundle metaData;
    protected final RNSDK sdk = freshSdk();

    /** One result a callback got. */
    protected static class Result {
        public int code = Integer.MIN_VALUE;
        public String msg;
        public Object data;
    }

    protected final List<Result> results = new ArrayList<>();

    protected final RNCallback callback = (code, msg, data) -> {
        Result result = new Result();
        result.code = code;
        result.msg = msg;
        result.data = data;
        results.add(result);
    };

    private static RNSDK freshSdk() {
        // The SDK's singletons keep the first context they get; each test is a fresh process.
        for (Class<?> type : new Class<?>[]{RNSDK.class, ActivateFlagHandler.class, EventUploadHandler.class, PayApi.class}) {
            setStatic(type, "SINGLETON", null);
        }
        setStatic(AdAPI.class, "AD_API_CLASS_NAME", "");
        return RNSDK.getInstance();
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        metaData.putInt("RN_GAME_ID", 1001);
        metaData.putString("RN_PLATFORM", "rn_test");
        metaData.putInt("RN_TRACK_IAB_STATE", 1);
        metaData.putString("RN_QQ_APP_ID", "1101234567");
        metaData.putString("RN_WX_APP_ID", "wx5e8a1c0b2d3f4a6b");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        server = StubServer.start();
        RequestUrl.setHostUrl(app, server.hostUrl());
        RequestUrl.setPayDomain(app, server.payDomain());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as the player's device would run on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of a dialog on screen, by its id's name; null when none shows it. */
    protected View onScreen(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(ResIdUtil.getIdResId(app, idName)) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Waits for a view to show in a dialog, as the player waits for the next screen. */
    protected View find(String idName) {
        waitFor(() -> onScreen(idName) != null);
        return onScreen(idName);
    }

    /** Waits for a view of an activity to show. */
    protected View find(Activity screen, String idName) {
        int id = ResIdUtil.getIdResId(app, idName);
        waitFor(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
        return screen.findViewById(id);
    }

    /** Starts the activity the SDK asked for last, as the system would. */
    protected <T extends Activity> T launched(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected View find(View parent, String idName) {
        return parent.findViewById(ResIdUtil.getIdResId(app, idName));
    }

    protected String string(String name) {
        return app.getString(ResIdUtil.getStringResId(app, name));
    }

    /** A player's tap: a moment after the last one, so the SDK's double-tap guard lets it through. */
    protected void click(View view) {
        setStatic(CommonUtil.class, "ts", 0L);
        assertTrue("enabled", view.isEnabled());
        assertTrue("clickable", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps "get code" (a code button, or the label of a code field) and waits, as the player does,
     * for the countdown that shows the SMS went out; answers the code the SMS brought.
     */
    protected String requestCode(View codeView, String phone, String type) {
        TextView getCode = codeView instanceof TextView ? (TextView) codeView : (TextView) find(codeView, "rn_code_edittext_time_tv");
        String before = getCode.getText().toString();
        click(getCode);
        waitFor(() -> !before.equals(getCode.getText().toString()));
        return server.code(phone, type);
    }

    protected void type(View field, String text) {
        EditText editText = field instanceof EditText ? (EditText) field : firstEditText((ViewGroup) field);
        editText.setText(text);
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        throw new AssertionError("no text field");
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Result waitForResult() {
        waitFor(() -> !results.isEmpty());
        return results.get(results.size() - 1);
    }
}
