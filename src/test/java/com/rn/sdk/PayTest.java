/*
 * Tests the payment dialog: the item screen a phone user sees, a server error for an unknown
 * product, Alipay and WeChat orders with their success, failure and cancel paths, and the bind and
 * real-name gate a guest must pass. Users are either written straight into storage or created
 * through the guest login dialog. The stub server records each order with its channel. Payment
 * answers are played in by hand: Alipay's through reflection, WeChat's through the WeChatApp
 * shadow and the pay entry activity.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rn.sdk.dialog.BindVerifyProcessDialog;
import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.payapi.PayApi;
import com.rn.sdk.payapi.PayResult;
import com.rn.sdk.payapi.RNSDKWXPayEntryActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.ss.android.common.lib.EventUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PayTest extends GameTestBase {

    /**
     * Builds pay data for the given product; the other fields are fixed, and the second one is the
     * uid that loginAsPhoneUser stores.
     */
    private RNPayData gold(String productId) {
        return new RNPayData(productId, "100001", "r7", "Aria", "12", "", "s1", "g-991");
    }

    private void loginAsPhoneUser() throws Exception {
        // Stores a phone user straight into local storage with no server call; its uid "100001"
        // matches the uid in gold's pay data.
        CurrentLoginUserUtil.saveUser(app, new User(new JSONObject().put("uid", "100001").put("type", "phone")
                .put("name", "13800138000").put("token", "t-phone")));
    }

    private String lastOrderChannel() {
        // Returns the channel of the newest order the stub recorded. If no order was placed, the
        // index is -1 and the call throws.
        return server.orders.get(server.orders.size() - 1).optString("channel");
    }

    @Test
    public void aPhoneUserSeesTheItemAndBackCancels() throws Exception {
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        assertEquals("60 Gold", ((TextView) find("rn_pay_product_tv")).getText().toString());
        // The price text is the currency-code string followed by the price, 6 for this product.
        assertEquals(string("rn_pay_currency_code") + "6", ((TextView) find("rn_pay_price_tv")).getText().toString());
        click(find("rn_pay_back_iv"));
        assertEquals(-1, waitForResult().code);
    }

    @Test
    public void anUnknownProductEndsWithTheServersError() throws Exception {
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.nothing"), callback);
        // The server's error code 201 is passed on to the game, and no payment choices are shown.
        assertEquals(201, waitForResult().code);
        assertNull(onScreen("rn_pay_ali"));
    }

    @Test
    public void alipayWithoutAPaymentShowsTheErrorAndStays() throws Exception {
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        click(find("rn_pay_ali"));
        // The Alipay call can't succeed in the test, so its error toast (starting "ali_") appears.
        // The order was still placed with channel "alipay", and the dialog stays open without
        // answering.
        waitFor(() -> lastToast() != null && lastToast().startsWith("ali_"));
        assertEquals("alipay", lastOrderChannel());
        assertTrue(onScreen("rn_pay_ali").isShown());
        assertTrue(results.isEmpty());
    }

    @Test
    public void alipayPaidReportsTheOrderAndTracksThePurchase() throws Exception {
        // Sets the RN_CONTAINS_LOG meta-data flag before paying, since the test then expects
        // EventUtils to record one purchase. The purchase list is cleared first so earlier tests
        // don't count.
        metaData.putInt("RN_CONTAINS_LOG", 1);
        EventUtils.purchases.clear();
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.gold300"), callback);
        click(find("rn_pay_ali"));
        waitFor(() -> lastToast() != null);
        // The player then pays in Alipay, which answers 9000 (its SDK can't be shadowed here).
        Map<String, String> alipay = new HashMap<>();
        alipay.put("resultStatus", "9000");
        alipay.put("result", "{}");
        // handleAliPayReseult is private, so it is reached by reflection and called on the PayApi
        // singleton.
        Method handle = PayApi.class.getDeclaredMethod("handleAliPayReseult", PayResult.class);
        handle.setAccessible(true);
        handle.invoke(PayApi.getInstance(), new PayResult(alipay));
        Result result = waitForResult();
        assertEquals(0, result.code);
        PayResponseData paid = (PayResponseData) result.data;
        // The answer's order number must be that of the first order the stub recorded.
        assertEquals(server.orders.get(0).getString("cno"), paid.getCno());
        assertEquals("alipay", paid.getPayType());
        assertEquals("com.rn.gold300", paid.getProductId());
        waitFor(() -> EventUtils.purchases.size() == 1);
        // The recorded purchase's second argument is the product name, and its eighth is 30 for
        // this product.
        assertEquals("300 Gold", EventUtils.purchases.get(0).get(1));
        assertEquals(30, EventUtils.purchases.get(0).get(7));
    }

    @Test
    public void weChatPayWithoutTheAppShowsTheNotInstalledMessage() throws Exception {
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        click(find("rn_pay_wechat"));
        waitFor(() -> lastToast() != null && lastToast().contains("微信"));
        assertEquals("wechat", lastOrderChannel());
    }

    @Test
    @Config(shadows = WeChatApp.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void weChatPayAnswersSuccessAndACancelLeavesTheItem() throws Exception {
        WeChatApp.requests.clear();
        loginAsPhoneUser();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        click(find("rn_pay_wechat"));
        waitFor(() -> WeChatApp.requests.size() == 1);
        PayReq req = (PayReq) WeChatApp.requests.get(0);
        // WeChatApp recorded the pay request instead of sending it; its prepay id starts with
        // "wx".
        assertTrue(req.prepayId.startsWith("wx"));

        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // -2 is WeChat's user-cancel code, so the pay screen stays and the game gets no answer.
        Robolectric.buildActivity(RNSDKWXPayEntryActivity.class).setup().get().onResp(cancelled);
        assertTrue(onScreen("rn_pay_wechat").isShown());
        assertTrue(results.isEmpty());

        // Paying again sends a second request, and errCode 0 then ends the dialog with a success
        // answer.
        click(find("rn_pay_wechat"));
        waitFor(() -> WeChatApp.requests.size() == 2);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Robolectric.buildActivity(RNSDKWXPayEntryActivity.class).setup().get().onResp(paid);
        Result result = waitForResult();
        assertEquals(0, result.code);
        assertEquals("wechat", ((PayResponseData) result.data).getPayType());
    }

    private void loginAsGuest() {
        // Logs in through the dialog with a no-op callback, so results holds only the pay answer,
        // then waits until the stored user is a guest.
        sdk.login(activity, (code, msg, data) -> { });
        click(find("rn_guest_login_guest_login_view"));
        waitFor(() -> CurrentLoginUserUtil.getUser(app).isGuest());
    }

    @Test
    public void aGuestWhoIgnoresThePayGateCancels() {
        loginAsGuest();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        // A guest who pays first meets a warning dialog, and its right button cancels with code
        // -1.
        click(find("rn_warning_dialog_right_btn"));
        assertEquals(-1, waitForResult().code);
    }

    @Test
    public void aGuestWhoBindsAndVerifiesGoesOnToTheItem() {
        loginAsGuest();
        sdk.pay(activity, gold("com.rn.gold60"), callback);
        // The left button starts phone binding and then the real-name step. The item screen
        // appears only after both, and the stub account is marked verified.
        click(find("rn_warning_dialog_left_btn"));
        type(find("rn_phone_input_et"), "13900139000");
        click(find("rn_phone_input_btn"));
        type(find("rn_phone_bind_code_bind_et"), requestCode(find("rn_phone_bind_code_bind_et"), "13900139000", "2"));
        click(find("rn_phone_bind_btn"));
        type(find("rn_verify_id_name_input_et"), "李明");
        type(find("rn_verify_id_id_input_et"), "11010519491231002X");
        click(find("rn_verify_id_submit_btn"));
        assertEquals("60 Gold", ((TextView) find("rn_pay_product_tv")).getText().toString());
        User user = CurrentLoginUserUtil.getUser(app);
        assertFalse(user.isGuest());
        assertTrue(user.isverify());
        assertEquals("1", server.account("13900139000").verify);
    }

    @Test
    public void theBindOnlyProcessBindsAPhoneWithoutTheRealNameStep() {
        loginAsGuest();
        // OP_TYPE_BIND runs only the phone binding: the callback answers 0 and the real-name
        // screen never appears.
        new BindVerifyProcessDialog(activity, BindVerifyProcessDialog.OP_TYPE_BIND).executeWithCallback(callback);
        type(find("rn_phone_input_et"), "13900139000");
        click(find("rn_phone_input_btn"));
        type(find("rn_phone_bind_code_bind_et"), requestCode(find("rn_phone_bind_code_bind_et"), "13900139000", "2"));
        click(find("rn_phone_bind_btn"));
        assertEquals(0, waitForResult().code);
        assertFalse(CurrentLoginUserUtil.getUser(app).isGuest());
        assertNull(onScreen("rn_verify_id_submit_btn"));
    }
}
