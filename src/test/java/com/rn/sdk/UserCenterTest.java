/*
 * Tests the user-center activity that showUserCenter starts: its guest and phone layouts, closing
 * it, teardown while its status query is pending, and the answer when no one is logged in. It also
 * covers switching between stored users, binding a phone, setting a password, real-name info,
 * changing the phone, linking QQ and WeChat, and the service and order entries. Helpers build
 * users either through the login dialog or through the SDK's own binding calls. They clear results
 * so each test sees only its own answers, and open the center with launched, which returns the
 * UserCenterActivity instance. Account rows are compound views, so clicks go to their inner
 * rn_setting_view_layout.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RNSDKWXEntryActivity;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.RnPayOrderActivity;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.UserInfoUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterTest extends GameTestBase {

    private static final String PHONE = "13700137000";

    /**
     * Logs in as the device's guest through the dialog, returning its login data, and clears
     * results so later reads see only the test's own answers.
     */
    private LoginResponseData loginAsGuest() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        LoginResponseData data = (LoginResponseData) waitForResult().data;
        results.clear();
        return data;
    }

    /** A guest who bound a phone through the SDK's own calls. */
    private void loginAsPhoneUser() {
        // Binds a phone with the SDK calls rather than the UI. The code request's answer is read
        // and dropped, and server.code reads the code the stub issued for this phone so bindPhone
        // can use it.
        loginAsGuest();
        sdk.getVerifyCodeForBinding(app, PHONE, callback);
        waitForResult();
        sdk.bindPhone(app, PHONE, server.code(PHONE, "2"), callback);
        assertEquals(0, waitForResult().code);
        results.clear();
    }

    private UserCenterActivity openUserCenter() {
        sdk.showUserCenter(activity, "100001", "r7", "s1", callback);
        return launched(UserCenterActivity.class);
    }

    private UserCenterActivity openAccountManage() {
        UserCenterActivity center = openUserCenter();
        click(find(center, "rn_phone_user_center_account_manage_view"));
        return center;
    }

    private void clickRow(UserCenterActivity center, String idName) {
        // A row id names the whole setting view, so the click has to land on its inner
        // rn_setting_view_layout.
        click(find(find(center, idName), "rn_setting_view_layout"));
    }

    @Test
    public void opensTheCenterForTheUsersKindAndBackCloses() {
        loginAsGuest();
        UserCenterActivity center = openUserCenter();
        find(center, "rn_guest_user_center_bind_view");
        View title = find(find(center, "rn_guest_user_center_title"), "rn_title_tv");
        View ordersLabel = find(find(center, "rn_guest_user_center_get_orders_view"), "rn_icon_textview_content");
        // Both views must have been laid out with a positive width, so the title and the orders
        // label are not squeezed to nothing.
        assertTrue("title and row label have room", title.getWidth() > 0 && ordersLabel.getWidth() > 0);
        click(find(find(center, "rn_guest_user_center_title"), "rn_title_back"));
        // The title's back button answers -1 and finishes the center.
        assertEquals(-1, waitForResult().code);
        assertTrue(center.isFinishing());

        results.clear();
        sdk.getVerifyCodeForBinding(app, PHONE, callback);
        waitForResult();
        sdk.bindPhone(app, PHONE, server.code(PHONE, "2"), callback);
        // Waits for both answers, the code request's and the binding's, before reopening. The
        // center then shows the phone layout, and the stored name is the phone.
        waitFor(() -> results.size() == 2);
        center = openUserCenter();
        find(center, "rn_phone_user_center_account_manage_view");
        assertEquals(PHONE, CurrentLoginUserUtil.getName(app));
    }

    @Test
    public void aCenterClosedWhileItsStatusQueryRunsLeavesNothingBehind() throws Exception {
        loginAsGuest();
        sdk.showUserCenter(activity, "100001", "r7", "s1", callback);
        ActivityController<UserCenterActivity> controller;
        // The started activity is set up and destroyed while the test holds the server's monitor.
        // A stub handler that locks the same monitor therefore can't answer the status query until
        // the activity is gone. Its loading dialog must already be closed.
        synchronized (server) {
            controller = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            controller.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Gives the late answer time to arrive, then runs whatever it posted to the main looper;
        // the destroyed center must not have built its guest layout from it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().findViewById(ResIdUtil.getIdResId(app, "rn_guest_user_center_bind_view")));
    }

    @Test
    public void withNoUserTheCenterAnswersNotLoggedIn() {
        UserCenterActivity center = openUserCenter();
        // With no stored user, the center answers NOT_LOGIN and finishes at once.
        assertEquals(RNCode.NOT_LOGIN, waitForResult().code);
        assertTrue(center.isFinishing());
    }

    /** Logs in by QQ and then as the device's guest: two stored users, the guest current. */
    private String twoStoredUsers() {
        // Logging in by QQ stores the first user; logout and then guest login leave the guest as
        // the current user.
        sdk.login(activity, callback);
        click(find("rn_guest_login_other_login_tv"));
        click(find("rn_tp_login_qq_login_view"));
        launched(RnTpLoginActivity.class);
        String qqUid = ((LoginResponseData) waitForResult().data).getUid();
        results.clear();
        sdk.logout(app);
        loginAsGuest();
        return qqUid;
    }

    /** Picks a stored user from the switch view's list and logs in with it. */
    private void switchTo(UserCenterActivity center, String uid) {
        click(find(center, "rn_guest_user_center_switch_btn"));
        click(find("rn_switch_login_drop_down_iv"));
        ListView users = (ListView) find("rn_switch_login_lv");
        // populateItems makes the shadowed ListView create its rows, so getChildAt and
        // performItemClick have views to work on.
        shadowOf(users).populateItems();
        // Only two users are stored, so if the first row isn't the wanted uid, the second one is.
        int row = ((User) users.getItemAtPosition(0)).getUid().equals(uid) ? 0 : 1;
        users.performItemClick(users.getChildAt(row), row, row);
        click(find("rn_switch_login_btn"));
    }

    @Test
    public void switchAccountLogsInAnotherStoredUser() {
        String qqUid = twoStoredUsers();
        UserCenterActivity center = openUserCenter();
        switchTo(center, qqUid);
        Result result = waitForResult();
        // A switch answers SWITCH_SUCCESS with the chosen user's login data.
        assertEquals(RNCode.SWITCH_SUCCESS, result.code);
        assertEquals(qqUid, ((LoginResponseData) result.data).getUid());
    }

    @Test
    public void otherAccountLogsOutAndARefusedUserLeavesTheList() {
        String qqUid = twoStoredUsers();
        User qqUser = UserInfoUtil.getAllUsers(app).stream().filter(u -> u.getUid().equals(qqUid)).findFirst().get();
        // Replacing the QQ user's stored token with one the server doesn't know makes the switch
        // fail.
        qqUser.setToken("revoked");
        UserInfoUtil.saveUser(app, qqUser);
        UserCenterActivity center = openUserCenter();
        switchTo(center, qqUid);
        // The refused user is removed from the stored list, leaving only the guest.
        waitFor(() -> UserInfoUtil.getAllUsers(app).size() == 1);
        assertFalse(UserInfoUtil.getAllUsers(app).get(0).getUid().equals(qqUid));
        click(find(center, "rn_guest_user_center_switch_btn"));
        // The other-account link logs out: the answer is LOGOUT and the stored token is cleared.
        click(find("rn_switch_other_tv"));
        assertEquals(RNCode.LOGOUT, waitForResult().code);
        assertNull(CurrentLoginUserUtil.getUser(app).getToken());
    }

    @Test
    public void aGuestBindsAPhoneAndTheCenterReopensForIt() {
        loginAsGuest();
        sdk.showUserCenter(activity, "100001", "r7", "s1", callback);
        ActivityController<UserCenterActivity> controller =
                Robolectric.buildActivity(UserCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        UserCenterActivity center = controller.get();
        click(find(center, "rn_guest_user_center_bind_view"));
        type(find("rn_phone_input_et"), PHONE);
        click(find("rn_phone_input_btn"));
        type(find("rn_phone_bind_code_bind_et"), requestCode(find("rn_phone_bind_code_bind_et"), PHONE, "2"));
        click(find("rn_phone_bind_btn"));
        // After binding, the center finishes itself and the stored user's type is now phone.
        waitFor(center::isFinishing);
        assertEquals("phone", CurrentLoginUserUtil.getUser(app).getType());
        controller.pause().stop().destroy();
        // Once the old center is destroyed, a new center has been started, and it shows the phone
        // layout.
        find(launched(UserCenterActivity.class), "rn_phone_user_center_account_manage_view");
    }

    @Test
    public void setPasswordWithACode() {
        loginAsPhoneUser();
        UserCenterActivity center = openAccountManage();
        clickRow(center, "rn_user_center_account_manage_setpwd_view");
        // The code is requested with the screen's code button and typed into its code field.
        type(find(center, "rn_user_center_set_pwd_code_et"), requestCode(find(center, "rn_user_center_set_pwd_code_btn"), PHONE, "5"));
        click(find(center, "rn_user_center_set_pwd_next_btn"));
        type(find(center, "rn_user_center_confirm_pwd_et"), "secret88");
        click(find(center, "rn_user_center_confirm_pwd_btn"));
        // Setting the password returns to the account-manage rows, and both the stored user and
        // the stub account now have a password.
        find(center, "rn_user_center_account_manage_setpwd_view");
        assertTrue(CurrentLoginUserUtil.getUser(app).haspwd());
        assertFalse(server.account(PHONE).password.isEmpty());
    }

    @Test
    public void realNameInfoVerifiesTheUserAndDisablesTheRow() {
        loginAsPhoneUser();
        UserCenterActivity center = openAccountManage();
        clickRow(center, "rn_user_center_account_manage_info_view");
        type(find(center, "rn_user_center_set_info_code_et"), requestCode(find(center, "rn_user_center_set_info_code_btn"), PHONE, "8"));
        click(find(center, "rn_user_center_set_info_next_btn"));
        type(find(center, "rn_user_center_confirm_info_name_et"), "王芳");
        type(find(center, "rn_user_center_confirm_info_id_et"), "110105199001011234");
        click(find(center, "rn_user_center_confirm_info_btn"));
        View row = find(find(center, "rn_user_center_account_manage_info_view"), "rn_setting_view_layout");
        // The info row is disabled once verification succeeds; that happens asynchronously, hence
        // the wait.
        waitFor(() -> !row.isEnabled());
        assertTrue(CurrentLoginUserUtil.getUser(app).isverify());
        assertEquals("1", server.account(PHONE).verify);
    }

    @Test
    public void changePhoneVerifiesTheOldNumberThenTakesTheNewOne() {
        loginAsPhoneUser();
        UserCenterActivity center = openAccountManage();
        clickRow(center, "rn_user_center_account_manage_change_phone_view");
        // Changing the phone first checks a code sent to the old number, then a code for the new
        // number on the confirm screen.
        click(find(center, "rn_user_center_change_phone_btn"));
        type(find(center, "rn_user_center_verify_change_code_et"), requestCode(find(center, "rn_user_center_verify_change_code_btn"), PHONE, "6"));
        click(find(center, "rn_user_center_verify_change_next_btn"));
        type(find(center, "rn_user_center_confirm_phone_phone_et"), "15900159000");
        type(find(center, "rn_user_center_confirm_phone_code_et"), requestCode(find(center, "rn_user_center_confirm_phone_code_btn"), "15900159000", "7"));
        click(find(center, "rn_user_center_confirm_phone_btn"));
        find(center, "rn_user_center_account_manage_change_phone_view");
        // The stored name becomes the new number.
        assertEquals("15900159000", CurrentLoginUserUtil.getName(app));
    }

    @Test
    public void bindQqShowsTheRowLinked() {
        loginAsPhoneUser();
        UserCenterActivity center = openAccountManage();
        // The QQ row runs the third-party login activity to link QQ. Afterwards the user is
        // linked, and the row shows the already-set text.
        clickRow(center, "rn_user_center_account_manage_qq_view");
        launched(RnTpLoginActivity.class);
        waitFor(() -> CurrentLoginUserUtil.getUser(app).isLinkedToQQ());
        assertEquals(server.account(PHONE).openIds.get("13"), CurrentLoginUserUtil.getUser(app).getQqOpenId());
        assertEquals(string("rn_user_center_account_manage_already_setting"),
                ((TextView) find(find(center, "rn_user_center_account_manage_qq_view"), "rn_setting_view_setting_tv")).getText().toString());
    }

    @Test
    @Config(shadows = WeChatApp.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void bindWeChatShowsTheRowLinked() {
        loginAsPhoneUser();
        UserCenterActivity center = openAccountManage();
        clickRow(center, "rn_user_center_account_manage_wx_view");
        launched(RnTpLoginActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        // Only the code is set; errCode keeps its int default of 0, WeChat's success code.
        resp.code = "071AbCdE2";
        Robolectric.buildActivity(RNSDKWXEntryActivity.class).setup().get().onResp(resp);
        waitFor(() -> CurrentLoginUserUtil.getUser(app).isLinkedToWX());
        // The linked WeChat openid must match the stub account's entry under "12".
        assertEquals(server.account(PHONE).openIds.get("12"), CurrentLoginUserUtil.getUser(app).getWxOpenId());
    }

    @Test
    public void serviceAndOrderEntriesOpenTheirScreens() {
        loginAsPhoneUser();
        UserCenterActivity center = openUserCenter();
        // The service entry opens RnCustomerServiceActivity and the orders entry opens
        // RnPayOrderActivity; the center still takes the second click after the first.
        click(find(center, "rn_phone_user_center_gm_view"));
        launched(RnCustomerServiceActivity.class);
        click(find(center, "rn_phone_user_center_get_orders_view"));
        launched(RnPayOrderActivity.class);
    }
}
