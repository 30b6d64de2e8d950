// Stand-in for the Toutiao ad SDK (not served): records registrations and purchases.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventUtils {
    public static final List<String> registers = new ArrayList<>();
    public static final List<List<Object>> purchases = new ArrayList<>();

    /**
     * Ignores success, unlike the real SDK, which reports it with the register event.
     */
    public static void setRegister(String method, boolean success) {
        registers.add(method);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
        purchases.add(Arrays.asList(type, name, id, num, channel, currency, success, amount));
        System.out.println("[ad sdk] purchase " + purchases.get(purchases.size() - 1));
    }
}
