/*
 * Converts between density-independent pixels and physical pixels using the default display's
 * density factor, rounding to the nearest int.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DimensionUtil {

    /** 把dip转换成对应的px*/
    @SuppressWarnings("deprecation")
    public static int dip2px(Context context, int dpvalue)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm= new DisplayMetrics();
        display.getMetrics(dm);
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28. Negative inputs truncate toward zero instead.
        return (int)(dpvalue * dm.density + 0.5f);
    }
    /** 把px转换成对应的dip*/
    @SuppressWarnings("deprecation")
    public static int px2dip(Context context, int pxvalue)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm= new DisplayMetrics();
        display.getMetrics(dm);
        // The same rounding in reverse: 28 px at density 2.75 is about 10.18, and adding 0.5 then
        // casting gives 10.
        return (int)(pxvalue / dm.density + 0.5f);
    }
}
