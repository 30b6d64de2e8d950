/*
 * Keeps request parameters sorted by key and does not store null or empty values.
 */
package com.rn.sdk.util;

import android.text.TextUtils;

import java.util.TreeMap;

public class RequestParamsMap extends TreeMap<String, String> {

    private static final long serialVersionUID = -8614397657819786793L;

    @Override
    public String put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            return super.put(key, value);
        }

        // A skipped value leaves any earlier entry for the key in place and returns an empty
        // string.
        return "";
    }
}
