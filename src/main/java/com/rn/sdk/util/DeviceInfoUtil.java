/*
 * Collects device and app properties: app version code, OS release, language, model, device id,
 * screen metrics and a network hardware address. Each getter is independent. Several fall back to
 * "" or -1 instead of throwing, while the screen getters use the window service without a null
 * check.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * 获取设备信息
 */
public class DeviceInfoUtil {

    public static String getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // -1 stays as the result if the package lookup fails, and is returned as the string "-1".
        int versionCode = -1;
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode + "";
    }

    public static String getOsVersion() {
        String version;
        try
        {
            version = Build.VERSION.RELEASE;
        }
        catch (Exception e)
        {
            version = "";
            e.printStackTrace();
        }
        return version;
    }

    public static String getLang()
    {
        Locale locale = Locale.getDefault();
        // Gives the language code of the default locale only, such as "en", without the country.
        return locale.getLanguage();
    }

    public static String getBrand()
    {
        String brand;
        try {
            // The value is Build.MODEL, the device model string.
            brand = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            brand = "";
        }

        return brand;
    }

    public static String getDeviceId(Context context) {
        // May fall through to the file-backed UUID, which can create and write files on first use.
        return DeviceIdUtil.getDeviceId(context);
    }

    /**
     * Width in pixels of the default display as reported by getMetrics; it changes with
     * orientation, as does the height below.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    static public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
    static public int getScreenDensityDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // densityDpi is a dots-per-inch bucket value, such as 480 on an xxhdpi screen.
        return metrics.densityDpi;
    }

    public static String getMac()
    {
        String mac;
        StringBuffer macString = new StringBuffer();
        try
        {
            // "eth1" is looked up first and "wlan0" is the fallback; if neither exists the method
            // returns "" at once.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if(null == networkInterface)
                networkInterface = NetworkInterface.getByName("wlan0");
            if (null == networkInterface)
            {
                return "";
            }
            byte[] addrBytes;
            addrBytes = networkInterface.getHardwareAddress();
            // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A, 0x1B give
            // "0A:1B:", and the trailing colon is then removed. A null hardware address makes the
            // loop throw, and the catch returns "".
            for (byte b : addrBytes)
            {
                macString.append(String.format("%02X:", b));
            }
            if (macString.length() > 0)
            {
                macString.deleteCharAt(macString.length() - 1);
            }
            mac = macString.toString();
            Logger.d("mac address : " + mac);

            // placeholder address reported by newer systems
            if ("02:00:00:00:00:00".equals(mac))
            {
                mac = "";
            }
        }
        catch (Exception exception)
        {
            mac = "";
            exception.printStackTrace();
        }

        return mac;
    }
}
