package com.rn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.handler.EventUploadHandler;
import com.rn.sdk.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game as a host would be: its meta-data, an activity, and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected Application app;
    protected Activity activity;
    protected StubServer server;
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
        for (Class<?> type : new Class<?>[]{RNSDK.class, ActivateFlagHandler.class, EventUploadHandler.class}) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField("SINGLETON");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return RNSDK.getInstance();
    }

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("RN_GAME_ID", 1001);
        metaData.putString("RN_PLATFORM", "rn_test");
        metaData.putInt("RN_CONTAINS_LOG", containsLog());
        metaData.putInt("RN_TRACK_IAB_STATE", 1);
        metaData.putString("RN_QQ_APP_ID", "1101234567");
        metaData.putString("RN_WX_APP_ID", "wx5e8a1c0b2d3f4a6b");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        server = StubServer.start();
        RequestUrl.setHostUrl(app, server.hostUrl());
        RequestUrl.setPayDomain(app, server.payDomain());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected int containsLog() {
        return 0;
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

    protected Result waitForResult() {
        waitFor(() -> !results.isEmpty());
        return results.get(results.size() - 1);
    }
}
