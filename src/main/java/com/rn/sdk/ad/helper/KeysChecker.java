package com.rn.sdk.ad.helper;

import com.rn.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KeysChecker {
    /**
     * keys maps each generic key to its alternative. The result maps each generic key to the name
     * params holds it under, the generic one first; null when params is null or lacks a key under
     * both names.
     */
    public static Map<String, String> check(JSONObject params, Map<String, String> keys) {
        if (params == null) {
            Logger.e("KeysChecker: params is null");
            return null;
        }
        Map<String, String> checked = new HashMap<>();
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            String key = entry.getKey();
            String alternative = entry.getValue();
            if (params.has(key)) {
                checked.put(key, key);
            } else if (alternative != null && !alternative.isEmpty() && params.has(alternative)) {
                checked.put(key, alternative);
            } else {
                Logger.e("KeysChecker: params lacks " + key);
                return null;
            }
        }
        return checked;
    }
}
