/*
 * Finds resource ids by name at run time in the app's own package, so the SDK can reach its
 * layouts, views, drawables, styles, strings, colours and attributes without compiled references.
 * Each typed getter passes a fixed type name to one getIdentifier call, which yields 0 when
 * nothing matches. A fixed name-to-index table and an ordered array of attribute ids are kept in
 * step, so each custom edit attribute can be found by its position.
 */
package com.rn.sdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResIdUtil {

    /**
     * Index of each custom attribute in the array built by getCustomEditAttrIdentifers. The
     * indices follow alphabetical name order and must match that array's order.
     */
    private static Map<String, Integer> RNCUSTOMATTRS = new HashMap<>();

    static {
        RNCUSTOMATTRS.put("rn_et_hint", 0);
        RNCUSTOMATTRS.put("rn_input_type", 1);
        RNCUSTOMATTRS.put("rn_left_icon", 2);
        RNCUSTOMATTRS.put("rn_right_icon", 3);
        RNCUSTOMATTRS.put("rn_setting_icon", 4);
        RNCUSTOMATTRS.put("rn_text_color", 5);
        RNCUSTOMATTRS.put("rn_text_content", 6);
        RNCUSTOMATTRS.put("rn_title", 7);
    }

    public static int[] getCustomEditAttrIdentifers(Context context) {
        String packageName = context.getPackageName();
        int leftIconId = getAttrResId(context, packageName + ":rn_left_icon");
        int rightIconId = getAttrResId(context, packageName + ":rn_right_icon");
        int hintId = getAttrResId(context, packageName + ":rn_et_hint");
        int inputTypeId = getAttrResId(context, packageName + ":rn_input_type");
        int textColorId = getAttrResId(context, packageName + ":rn_text_color");
        int textContentId = getAttrResId(context, packageName + ":rn_text_content");
        int titleId = getAttrResId(context, packageName + ":rn_title");
        int settingId = getAttrResId(context, packageName + ":rn_setting_icon");
        // The order here matches RNCUSTOMATTRS, e.g. rn_left_icon sits at index 2 in both. An
        // attribute not defined in the package leaves 0 in its slot.
        return new int[]{
                hintId,
                inputTypeId,
                leftIconId,
                rightIconId,
                settingId,
                textColorId,
                textContentId,
                titleId
        };
    }

    public static int getCustomAttrsId(String ident) {
        // Names not in the table return -1.
        return RNCUSTOMATTRS.containsKey(ident) ? RNCUSTOMATTRS.get(ident) : -1;
    }

    public static int getLayoutResId(Context context, String resId) {
        return getResId(context, resId, "layout");
    }

    public static int getIdResId(Context context, String resId) {
        return getResId(context, resId, "id");
    }

    public static int getDrawableResId(Context context, String resId) {
        return getResId(context, resId, "drawable");
    }

    public static int getStyleResId(Context context, String resId) {
        return getResId(context, resId, "style");
    }

    public static int getStringResId(Context context, String resId) {
        return getResId(context, resId, "string");
    }

    public static int getColorResId(Context context, String resId) {
        return getResId(context, resId, "color");
    }

    public static int getAttrResId(Context context, String resId) {
        return getResId(context, resId, "attr");
    }

    private static int getResId(Context context, String resId, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // treat 0 as not found.
        return context.getResources().getIdentifier(resId, type, context.getPackageName());
    }
}
