/*
 * Drives the customer service screen and the pay order list as a logged-in phone user would. The
 * service screen is opened through the SDK and built from the intent it started; its WebView is
 * then fed page messages, either as navigations to the rnsdkjs scheme or as calls on the page's JS
 * object from another thread, and each message should reach the game's callback. Further tests
 * cover the storage permission request and image pick behind the file chooser, and the order list
 * built from an order the server recorded.
 */
package com.rn.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.RnPayOrderActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.ResIdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
public class CustomerServiceTest extends GameTestBase {

    /**
     * A phone user with token tk-5f1c is saved before each test, because the service page's URL
     * carries that token.
     */
    @Before
    public void loginAsPhoneUser() throws Exception {
        CurrentLoginUserUtil.saveUser(app, new User(new JSONObject().put("uid", "100001").put("type", "phone")
                .put("name", "13800138000").put("token", "tk-5f1c")));
    }

    /**
     * Opens the service screen for role r7 on server s1 and returns its WebView, taken as the
     * first child of the container.
     */
    private WebView openService() {
        sdk.openCustomerServiceCenter(activity, "100001", "r7", "s1", callback);
        RnCustomerServiceActivity service = launched(RnCustomerServiceActivity.class);
        return (WebView) ((ViewGroup) find(service, "rn_cs_wv_container")).getChildAt(0);
    }

    /** The service page talks back by navigating to the SDK's scheme. */
    private void pageSays(WebView page, String query) {
        // Calling the WebView client's hook directly stands for the page navigating; the query
        // holds the code and, optionally, the text.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "rnsdkjs://jstosdk/?" + query);
    }

    @Test
    public void thePageIsOpenedWithThePlayersFields() {
        // gameid 1001 comes from the meta-data set in GameTestBase and the token from the saved
        // user; the role and server are the ones openService passes.
        String url = shadowOf(openService()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(RnCustomerServiceActivity.CUS_URL + "?gameid=1001&token=tk-5f1c"));
        assertTrue(url, url.contains("&roleid=r7&server=s1"));
        assertTrue(url, url.contains("&sdkversion=v5.0.2"));
    }

    @Test
    public void thePageReachesTheGameAndClosesTheScreen() {
        WebView page = openService();
        // The text is percent-encoded in the query and must arrive decoded as the callback's
        // message.
        pageSays(page, "code=100&text=" + Uri.encode("充值未到账"));
        assertEquals(RNCode.OPEN_GM, results.get(0).code);
        assertEquals("充值未到账", results.get(0).msg);
        Activity service = (Activity) page.getContext();
        pageSays(page, "code=1");
        assertEquals(RNCode.CLOSE, results.get(1).code);
        assertTrue(service.isFinishing());
    }

    /** The page's JS object is called on the WebView's own thread, not the UI thread. */
    private void pageCalls(RnCustomerServiceActivity service, String json) throws InterruptedException {
        Thread bridge = new Thread(() -> service.jsdatatosdk(json));
        bridge.start();
        bridge.join();
        // Idling after the join runs whatever the bridge thread posted to the main looper before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagesJsObjectReachesTheGameOnlyFromTheServicePage() throws Exception {
        WebView page = openService();
        RnCustomerServiceActivity service = (RnCustomerServiceActivity) page.getContext();
        // While the WebView shows another address the JS object must pass nothing to the game;
        // once CUS_URL is loaded again the same message must get through.
        page.loadUrl("https://elsewhere.example/");
        pageCalls(service, "{\"code\":100,\"text\":\"充值未到账\"}");
        assertTrue(results.isEmpty());
        page.loadUrl(RnCustomerServiceActivity.CUS_URL);
        pageCalls(service, "{\"code\":100,\"text\":\"充值未到账\"}");
        assertEquals(RNCode.OPEN_GM, results.get(0).code);
        assertEquals("充值未到账", results.get(0).msg);
        pageCalls(service, "{\"code\":1}");
        assertEquals(RNCode.CLOSE, results.get(1).code);
        assertTrue(service.isFinishing());
    }

    @Test
    public void anImageIsPickedOnceTheStoragePermissionIsGranted() {
        WebView page = openService();
        RnCustomerServiceActivity service = (RnCustomerServiceActivity) page.getContext();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> upload = uris -> chosen[0] = uris;
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, upload, null);

        // Opening the file chooser without the storage permission starts
        // PermissionRequestActivity, which asks only for READ_EXTERNAL_STORAGE.
        PermissionRequestActivity asking = launched(PermissionRequestActivity.class);
        String[] requested = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requested);
        shadowOf(app).grantPermissions(requested);
        // The grant is delivered by hand with request code 1001; the service screen must then
        // start an ACTION_PICK for a result, and the picked Uri comes back to the page as a
        // one-element array.
        asking.onRequestPermissionsResult(1001, requested, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent picker = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri image = Uri.parse("file:///sdcard/DCIM/receipt.png");
        shadowOf(service).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);
    }

    @Test
    public void anInterruptedPermissionRequestOrAnUnreadablePickGivesThePageNoImage() {
        WebView page = openService();
        RnCustomerServiceActivity service = (RnCustomerServiceActivity) page.getContext();
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, null);
        // Empty permission and result arrays, as an interrupted request delivers them, must give
        // the page's callback a single null.
        launched(PermissionRequestActivity.class).onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        // A pick from the downloads provider whose document id is not a number.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // The downloads authority is registered as a documents provider and the permission granted
        // first, so this chooser skips the permission request and goes straight to the pick.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, null);
        Intent picker = shadowOf(service).getNextStartedActivityForResult().intent;
        Uri image = DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:31");
        // The document id msf:31 cannot be read as a number, so the page must get null for this
        // pick as well.
        shadowOf(service).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    @Test
    public void anInlineCallbackStillGetsThePagesMessage() {
        // The lambda is held only by the SDK; collecting garbage before the page speaks checks
        // that the callback is still reached, counted by the size of results alone.
        sdk.openCustomerServiceCenter(activity, "100001", "r7", "s1", (code, msg, data) -> results.add(new Result()));
        RnCustomerServiceActivity service = launched(RnCustomerServiceActivity.class);
        System.gc();
        pageSays((WebView) ((ViewGroup) find(service, "rn_cs_wv_container")).getChildAt(0), "code=100&text=hi");
        assertEquals(1, results.size());
    }

    @Test
    public void theOrderListShowsTheRolesOrdersAndReportsAContactTap() {
        // The pay callback ignores its result, so results holds only what the user center and
        // order list answer; tapping rn_pay_ali makes the server record one order, whose cno the
        // list must show.
        sdk.pay(activity, new RNPayData("com.rn.gold300", "100001", "r7", "Aria", "12", "", "s1", "g-1"), (c, m, d) -> { });
        click(find("rn_pay_ali"));
        waitFor(() -> server.orders.size() == 1);
        String cno = server.orders.get(0).optString("cno");

        sdk.showUserCenter(activity, "100001", "r7", "s1", callback);
        UserCenterActivity center = launched(UserCenterActivity.class);
        click(find(center, "rn_phone_user_center_get_orders_view"));
        RnPayOrderActivity orders = launched(RnPayOrderActivity.class);
        ListView list = (ListView) find(orders, "rn_payorder_listview");
        // The total is expected as the rn_pay_orders_total_amount format filled with 30 for the
        // single order placed.
        assertEquals(String.format(string("rn_pay_orders_total_amount"), "30"),
                ((TextView) find(orders, "rn_payorder_total_amount_tv")).getText().toString());
        // populateItems makes the ListView build its rows so that row 0's views can be found.
        shadowOf(list).populateItems();
        TextView contact = (TextView) find(list.getChildAt(0), "rn_pay_order_contact_tv");
        assertEquals(String.format(string("rn_pay_orders_item_cno"), cno),
                ((TextView) find(list.getChildAt(0), "rn_pay_order_cno_tv")).getText().toString());
        // Tapping the contact label answers OPEN_GM with a message made of a fixed prefix and the
        // order's cno.
        click(contact);
        assertEquals(RNCode.OPEN_GM, results.get(0).code);
        assertEquals("订单号：" + cno, results.get(0).msg);
        click(find(orders, "rn_payorder_back_iv"));
        assertTrue(orders.isFinishing());
        // Laying the list out again after the screen finishes must not throw.
        list.requestLayout();
        shadowOf(list).populateItems();
    }

    @Test
    public void withNoOrdersTheListShowsTheEmptyHint() {
        sdk.showUserCenter(activity, "100001", "r7", "s1", callback);
        click(find(launched(UserCenterActivity.class), "rn_phone_user_center_get_orders_view"));
        RnPayOrderActivity orders = launched(RnPayOrderActivity.class);
        // With no orders the screen shows a toast and sets no adapter on the list; the test waits
        // for the toast text first.
        waitFor(() -> "暂无订单".equals(lastToast()));
        assertNull(((ListView) orders.findViewById(ResIdUtil.getIdResId(app, "rn_payorder_listview"))).getAdapter());
    }
}
