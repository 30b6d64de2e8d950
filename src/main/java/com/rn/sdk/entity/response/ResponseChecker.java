/*
 * Gets a response's error, which is null when both the code and the sign check out.
 */
package com.rn.sdk.entity.response;

public class ResponseChecker {
    //主要用来检查接口数据返回是否有误
    public static com.rn.sdk.entity.Error check(ResponseData r) {
        return r.getError();
    }
}
