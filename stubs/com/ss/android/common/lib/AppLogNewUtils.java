// Stand-in for the Toutiao ad SDK (not served): records each custom event it is handed.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static final List<String> eventNames = new ArrayList<>();
    public static final List<JSONObject> eventParams = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        eventNames.add(event);
        eventParams.add(params);
        System.out.println("[ad sdk] event " + event + " " + params);
    }
}
