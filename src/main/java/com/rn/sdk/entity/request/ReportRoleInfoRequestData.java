/*
 * Reports a game role to the report-role-info URL: role id, name, level, create time, last login
 * time and server id, all as strings, plus the current token. These keys are camelCase, unlike the
 * lowercase keys of the other requests.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.RequestParamsMap;

public class ReportRoleInfoRequestData extends RequestData {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;
    private String lastLoginTime;
    private String serverId;

    private String token;

    public ReportRoleInfoRequestData(Context ctx, String roleId, String roleName, String roleLevel
            , String roleCreateTime, String lastLoginTime, String serverId) {
        super(ctx);
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCreateTime = roleCreateTime;
        this.lastLoginTime = lastLoginTime;
        this.serverId = serverId;

        // The token is taken from the stored user when the report object is built.
        this.token = CurrentLoginUserUtil.getUser(ctx).getToken();
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        // Values go in as given; null or empty role fields are not checked here.
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("roleCreateTime", roleCreateTime);
        params.put("lastLoginTime", lastLoginTime);
        params.put("serverId", serverId);
        params.put("token", token);

        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.REPORT_ROLE_INFO_URL(mCtx);
    }
}
