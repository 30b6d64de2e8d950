/*
 * Tests the account calls a logged-in guest makes against the StubServer: reporting and listing a
 * role, binding a phone with an SMS code, identity verification, and user and pay status queries.
 * Each test reads the JSON data of a zero-coded answer and checks its fields.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;

import com.rn.sdk.entity.response.GeneralResponseData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AccountCallsTest extends GameTestBase {

    private static final String PHONE = "13600136000";

    /**
     * Every test starts logged in as a guest; the login's own result is cleared so later waits see
     * only the call under test.
     */
    @Before
    public void loginAsGuest() {
        sdk.login(activity, callback);
        click(find("rn_guest_login_guest_login_view"));
        waitForResult();
        results.clear();
    }

    /**
     * Takes the newest result, fails with its message unless its code is 0, clears the list and
     * parses the data's JSON string; data that is not GeneralResponseData fails the cast.
     */
    private JSONObject answer() throws Exception {
        Result result = waitForResult();
        assertEquals(result.msg, 0, result.code);
        results.clear();
        return new JSONObject(((GeneralResponseData) result.data).getDataJsonStr());
    }

    @Test
    public void aReportedRoleIsListedWithItsOwnFields() throws Exception {
        sdk.reportRoleInfo(app, "100001", "r7", "Aria", "12", "s1", "Server One", callback);
        assertEquals("r7", answer().getString("roleId"));
        sdk.getRoleList(app, callback);
        JSONObject role = new JSONArray(answer().getString("rolelist")).getJSONObject(0);
        assertEquals("Aria", role.getString("roleName"));
        assertEquals("12", role.getString("roleLevel"));
        assertEquals("s1", role.getString("serverId"));
    }

    @Test
    public void bindPhoneTakesTheCodeSentForBinding() throws Exception {
        sdk.getVerifyCodeForBinding(app, PHONE, callback);
        answer();
        // Sends whichever of 000000 and 111111 differs from the code the server recorded under
        // type "2", so this first bind always carries a wrong code and must answer 105.
        sdk.bindPhone(app, PHONE, "000000".equals(server.code(PHONE, "2")) ? "111111" : "000000", callback);
        assertEquals(105, waitForResult().code);
        results.clear();
        sdk.bindPhone(app, PHONE, server.code(PHONE, "2"), callback);
        assertEquals(PHONE, answer().getString("phone"));
        assertEquals(PHONE, server.account(PHONE).phone);
    }

    @Test
    public void idInfoUserStatusAndPayStatusAnswerForThatUser() throws Exception {
        sdk.queryUserStatus(app, callback);
        assertEquals("0", answer().getString("verify"));
        sdk.verifyIdInfo(app, "张伟", "110105198506061234", "", callback);
        assertEquals("1", answer().getString("verify"));
        sdk.queryUserStatus(app, callback);
        assertEquals("1", answer().getString("verify"));
        sdk.queryPayStatus(app, callback);
        assertEquals(0, new JSONArray(answer().getString("order")).length());
    }
}
