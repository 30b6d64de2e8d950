package com.rn.sdk;

/**
 * The callback.
 */
public interface RNCallback {

    /**
     * Handling of the returned code.
     *
     * @param code The code
     * @param msg The returned msg
     * @param obj The returned object
     */
    void onCompleted(int code, String msg, Object obj);

}
