package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends GameTestBase {

    private static final String PHONE = "13800138000";

    private LoginResponseData loggedIn() {
        Result result = waitForResult();
        assertEquals(result.msg, 0, result.code);
        return (LoginResponseData) result.data;
    }

    private void openPhoneInput(String phone) {
        sdk.login(activity, callback);
        click(find("rn_guest_login_phone_login_view"));
        type(find("rn_phone_input_et"), phone);
        click(find("rn_phone_input_btn"));
    }

    /** Registers a phone account through the dialog, then logs it out. */
    private void register(String phone, String password) {
        openPhoneInput(phone);
        type(find("rn_phone_reg_pwd_et"), password);
        type(find("rn_phone_reg_confirm_pwd_et"), password);
        click(find(find("rn_phone_reg_code_et"), "rn_code_edittext_time_tv"));
        waitFor(() -> server.code(phone, "1") != null);
        type(find("rn_phone_reg_code_et"), server.code(phone, "1"));
        click(find("rn_phone_reg_reg_btn"));
    }

    @Test
    public void guestLoginCreatesAndStoresAGuest() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        LoginResponseData data = loggedIn();
        assertTrue(data.isNewUser());
        assertEquals(data.getLoginToken(), CurrentLoginUserUtil.getUser(app).getToken());
        assertTrue(sdk.isGuestUser(app));
    }

    @Test
    public void aStoredTokenLogsInWithoutAScreenAndAnUnknownOneFallsBackToTheGuestView() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        String uid = loggedIn().getUid();
        results.clear();

        sdk.login(activity, callback);
        LoginResponseData again = loggedIn();
        assertEquals(uid, again.getUid());
        assertFalse(again.isNewUser());

        results.clear();
        User stale = CurrentLoginUserUtil.getUser(app);
        stale.setToken("expired-token");
        CurrentLoginUserUtil.saveUser(app, stale);
        sdk.login(activity, callback);
        find("rn_guest_login_guest_login_view");
        assertTrue(results.isEmpty());
    }

    @Test
    public void registerRejectsABadPasswordThenCreatesAPhoneUser() {
        openPhoneInput(PHONE);
        type(find("rn_phone_reg_pwd_et"), "abc");
        type(find("rn_phone_reg_confirm_pwd_et"), "abc");
        type(find("rn_phone_reg_code_et"), "1234");
        click(find("rn_phone_reg_reg_btn"));
        assertEquals(string("rn_reg_pwd_format_err"), lastToast());
        type(find("rn_phone_reg_pwd_et"), "secret88");
        type(find("rn_phone_reg_confirm_pwd_et"), "secret99");
        click(find("rn_phone_reg_reg_btn"));
        assertEquals(string("rn_reg_pwd_match_err"), lastToast());
        assertTrue(server.requests.stream().noneMatch(r -> r.get("_path").endsWith("/mobileRegister")));

        type(find("rn_phone_reg_confirm_pwd_et"), "secret88");
        click(find(find("rn_phone_reg_code_et"), "rn_code_edittext_time_tv"));
        waitFor(() -> server.code(PHONE, "1") != null);
        type(find("rn_phone_reg_code_et"), server.code(PHONE, "1"));
        click(find("rn_phone_reg_reg_btn"));
        LoginResponseData data = loggedIn();
        assertEquals(PHONE, data.getPhone());
        assertFalse(sdk.isGuestUser(app));
    }
}
