/*
 * Activates the device with the server once. If ActivateFlagUtil reports no saved flag, a
 * background thread sends an ActivateRequestData. On success, or on error code 502, it saves the
 * flag and a timestamp so later calls return early. The stored timestamp is the last second of the
 * day the activation finished, in seconds. One instance is shared per process and keeps the
 * Context it was first built with.
 */
package com.rn.sdk.handler;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.ActivateRequestData;
import com.rn.sdk.entity.response.ActivateResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.util.ActivateFlagUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.NetworkUtil;
import com.rn.sdk.util.SharedPreferenceUtil;

import java.util.Calendar;
import java.util.Date;

//负责进行激活
public class ActivateFlagHandler {

    private static volatile ActivateFlagHandler SINGLETON;

    private Context mCtx;

    //构造单例对象
    private ActivateFlagHandler(Context context) {
        this.mCtx = context;
    }

    /**单例模型实现*/
    public static ActivateFlagHandler getInstance(Context ctx) {

        /**双重锁定*/
        if (SINGLETON == null) {
            synchronized (ActivateFlagHandler.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance; contexts passed on later calls are ignored.
                if (SINGLETON == null) {
                    SINGLETON = new ActivateFlagHandler(ctx);
                }
            }
        }

        return SINGLETON;
    }

    public void activate() {

        //检查是否已经激活，如果已经激活直接返回，否则执行步骤
        if (ActivateFlagUtil.isActivated(mCtx)) {

            Logger.d("device was already activated");

            return;
        }

        Logger.d("start to activate the device..");

        // Returns at once; the flag is saved later by this thread, so activate calls made before
        // it finishes start their own request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }).start();
    }

    /**
     * Runs the request on the calling thread and blocks until it finishes; activate calls it on a
     * new thread.
     */
    public void work() {

        //step1,发起网络请求，进行激活
        ActivateRequestData requestData = new ActivateRequestData(mCtx);
        NetworkResponse response = NetworkUtil.doRequest(requestData);

        //step2,处理服务器端返回的响应。标记设备已经激活，记录时间戳等
        handleResponse(response);
    }

    private void handleResponse(NetworkResponse response) {

        boolean succeeded = false;

        if (response.isSuccess()) {

            ActivateResponseData responseData = new ActivateResponseData(response.getResponse());

            com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);

            if (error != null) {

                // 502 is saved like a success so activation is not retried. Any other error leaves
                // the flag unset, so the next activate tries again.
                if (502 == error.getCode()) {

                    //设备不存在且无法被激活，同样保存标志，不再重复激活
                    Logger.e("the device is not valid and cannot be activated");

                    succeeded = true;

                } else {

                    //do nothing here
                }
            } else {//激活成功

                succeeded = true;
            }
        }

        if (succeeded) {
            //激活成功，保存标志
            Logger.d("device activate successfully");

            ActivateFlagUtil.saveFlag(mCtx);

            //记录激活结束时的当天午夜时间戳
            saveActivateMidnightTimestamp(mCtx);

        } else {

            Logger.e("device activate failed");
        }
    }

    public static void saveActivateMidnightTimestamp(Context ctx) {
        long ts = getTimestampOfMidnight(ctx);
        SharedPreferenceUtil.putLong(ctx, "activatemidnighttimestamp", ts);
    }

    public static long getActivateMidnightTimestamp(Context ctx) {
        return SharedPreferenceUtil.getLong(ctx, "activatemidnighttimestamp");
    }

    /**
     * Takes today's date in the default time zone and sets the clock to 23:59:59. For example, an
     * activation at 10:15 gives 23:59:59 of that same day. Calendar.set leaves the current
     * milliseconds in place, and the integer division by 1000 drops them, giving whole seconds.
     */
    private static long getTimestampOfMidnight(Context ctx) {
        //获取现在的时间
        Calendar systemTime = Calendar.getInstance();
        Date cutoffDate = new Date();
        systemTime.setTime(cutoffDate);

        //设置为当天的23:59:59
        Calendar calendar = Calendar.getInstance();
        calendar.set(systemTime.get(Calendar.YEAR), systemTime.get(Calendar.MONTH),
                systemTime.get(Calendar.DATE), 23, 59, 59);

        long ms = calendar.getTime().getTime();

        return ms / 1000;
    }
}
