/*
 * Drives the SDK's login dialogs through the view helpers of GameTestBase (find, click, type)
 * against the stub server and reads the callback's answers from results. The flows covered are
 * guest login, silent login from a stored token, phone registration with its input checks,
 * password and code login, resetting a forgotten password, QQ and WeChat login, and logout. Phone
 * flows share openPhoneInput, which opens the dialog and walks from the guest view to the phone
 * screen. Which screen follows depends on whether the phone already has an account: a fresh number
 * gets the register fields, a registered one the login button.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.RNSDKWXEntryActivity;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {

    private static final String PHONE = "13800138000";

    /**
     * Waits for the next callback answer and fails with the answer's own message unless the code
     * is 0. Otherwise it returns the answer's data as login data.
     */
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
        // requestCode gets the code field and the phone, and what it returns is typed into that
        // same field.
        type(find("rn_phone_reg_code_et"), requestCode(find("rn_phone_reg_code_et"), phone, "1"));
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
        // The login token must not appear in any message logged under the rn_sdk tag.
        assertTrue(ShadowLog.getLogsForTag("rn_sdk").stream().noneMatch(log -> log.msg.contains(data.getLoginToken())));
    }

    @Test
    public void aStoredTokenLogsInWithoutAScreenAndAnUnknownOneFallsBackToTheGuestView() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        String uid = loggedIn().getUid();
        // Cleared so the next loggedIn reads the second login's answer, not the first.
        results.clear();

        // No click here: with a stored token the SDK logs in without showing a screen, returning
        // the same uid and not a new user.
        sdk.login(activity, callback);
        LoginResponseData again = loggedIn();
        assertEquals(uid, again.getUid());
        assertFalse(again.isNewUser());

        results.clear();
        User stale = CurrentLoginUserUtil.getUser(app);
        stale.setToken("expired-token");
        CurrentLoginUserUtil.saveUser(app, stale);
        // A token the server doesn't know makes the SDK fall back to the guest view. Finding that
        // view while results stays empty shows no answer was sent to the game.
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
        // "abc" fails the password format check before the confirm check or any request.
        assertEquals(string("rn_reg_pwd_format_err"), lastToast());
        type(find("rn_phone_reg_pwd_et"), "secret88");
        type(find("rn_phone_reg_confirm_pwd_et"), "secret99");
        click(find("rn_phone_reg_reg_btn"));
        assertEquals(string("rn_reg_pwd_match_err"), lastToast());
        // Neither rejected attempt reached the server's register endpoint.
        assertTrue(server.requests.stream().noneMatch(r -> r.get("_path").endsWith("/mobileRegister")));

        type(find("rn_phone_reg_confirm_pwd_et"), "secret88");
        type(find("rn_phone_reg_code_et"), requestCode(find("rn_phone_reg_code_et"), PHONE, "1"));
        click(find("rn_phone_reg_reg_btn"));
        LoginResponseData data = loggedIn();
        assertEquals(PHONE, data.getPhone());
        assertFalse(sdk.isGuestUser(app));
    }

    /**
     * Registers, logs in, logs out and clears results, then reopens the phone screen. For the now
     * registered phone this must be the login screen, which find has to locate.
     */
    private void openLoginView(String phone, String password) {
        register(phone, password);
        loggedIn();
        sdk.logout(app);
        results.clear();
        openPhoneInput(phone);
        find("rn_phone_login_btn");
    }

    @Test
    public void phoneAndPasswordLoginShowsTheServersMessageForAWrongPassword() {
        openLoginView(PHONE, "secret88");
        type(find("rn_phone_login_phone_login_et"), "wrong000");
        click(find("rn_phone_login_btn"));
        // The toast must be the server's own message for the wrong password, while the login
        // screen stays and the game gets no answer.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertTrue(onScreen("rn_phone_login_btn").isShown());
        assertTrue(results.isEmpty());

        type(find("rn_phone_login_phone_login_et"), "secret88");
        click(find("rn_phone_login_btn"));
        assertEquals(PHONE, loggedIn().getPhone());
    }

    @Test
    public void phoneAndCodeLogin() {
        openLoginView(PHONE, "secret88");
        // Switches the login screen to code login before a code is asked for.
        click(find("rn_phone_login_code_login_layout"));
        type(find("rn_phone_login_code_login_et"), requestCode(find("rn_phone_login_code_login_et"), PHONE, "4"));
        click(find("rn_phone_login_btn"));
        assertEquals(PHONE, loggedIn().getPhone());
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        openLoginView(PHONE, "secret88");
        // The forgotten-password link leads through a code check, a new password and a success
        // screen. That screen's button returns to login, where the new password must work.
        click(find("rn_phone_login_gm"));
        type(find("rn_change_pwd_code_code_et"), requestCode(find("rn_change_pwd_code_code_et"), PHONE, "3"));
        click(find("rn_change_pwd_code_next_btn"));
        type(find("rn_change_pwd_pwd_pwd_et"), "newpass77");
        type(find("rn_change_pwd_pwd_confirm_pwd_et"), "newpass77");
        click(find("rn_change_pwd_pwd_reset_btn"));
        click(find("rn_change_pwd_success_login_btn"));
        type(find("rn_phone_login_phone_login_et"), "newpass77");
        click(find("rn_phone_login_btn"));
        assertEquals(PHONE, loggedIn().getPhone());
    }

    private void startThirdPartyLogin(String idName) {
        sdk.login(activity, callback);
        click(find("rn_guest_login_other_login_tv"));
        click(find(idName));
        // Choosing QQ must start RnTpLoginActivity, which launched checks for so the third-party
        // flow can run.
        launched(RnTpLoginActivity.class);
    }

    @Test
    public void qqLoginLogsInWithTheQqOpenid() throws Exception {
        startThirdPartyLogin("rn_tp_login_qq_login_view");
        LoginResponseData data = loggedIn();
        // The QQ openid is 32 characters long and matches the one the stub stored for this account
        // under key "13".
        assertEquals(32, data.getQqOpenId().length());
        assertEquals(data.getQqOpenId(), server.account(data.getLoginToken()).openIds.get("13"));
    }

    @Test
    public void weChatLoginWithoutTheAppEndsWithTheNotInstalledMessage() {
        startThirdPartyLogin("rn_tp_login_wx_login_view");
        // Without WeChat installed, the flow ends in a toast mentioning WeChat ("微信") and no
        // answer to the game.
        waitFor(() -> lastToast() != null && lastToast().contains("微信"));
        assertTrue(results.isEmpty());
    }

    @Test
    @Config(shadows = WeChatApp.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void weChatLoginWithTheAppLogsInWithItsCode() {
        WeChatApp.requests.clear();
        startThirdPartyLogin("rn_tp_login_wx_login_view");
        // The login request asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WeChatApp.requests.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0817xkGa1q2Wx";
        // Plays WeChat's reply: a successful auth response carrying a code, delivered straight to
        // onResp of the SDK's entry activity.
        Robolectric.buildActivity(RNSDKWXEntryActivity.class).setup().get().onResp(resp);
        LoginResponseData data = loggedIn();
        assertEquals(data.getWxOpenId(), server.account(data.getLoginToken()).openIds.get("12"));
    }

    @Test
    public void backOnTheFirstViewCancelsAndTheServiceLinkOpensCustomerService() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_customer_tv"));
        // The customer-service link opens RnCustomerServiceActivity without closing the dialog, so
        // back on the first view can still cancel with code -1.
        launched(RnCustomerServiceActivity.class);
        click(find("rn_guest_login_back"));
        assertEquals(-1, waitForResult().code);
    }

    @Test
    public void logoutRemovesTheUserSoTheNextLoginShowsTheGuestView() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        loggedIn();
        sdk.logout(app);
        // Logout leaves a stored user whose token is null, so the next login shows the guest view.
        // Guest login then returns the existing guest, not a new one.
        assertNull(CurrentLoginUserUtil.getUser(app).getToken());
        results.clear();
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        assertFalse(loggedIn().isNewUser());
    }
}
