/*
 * Delivers analytics events to the track URL, using EventDBHandler as a queue that survives
 * failures. track builds an Event, stores it, tries one upload on a single-threaded executor and
 * deletes the stored row on success; on failure it calls work to start a background drain. working
 * repeatedly reads all stored events, uploads each one and deletes those accepted. If any failed,
 * it sleeps a minute and starts over, stopping once a pass has no failures or the table is empty.
 * The isWorking flag marks a drain in progress, and work skips starting a thread while it is set.
 */
package com.rn.sdk.handler;

import android.content.Context;
import android.os.SystemClock;

import com.rn.sdk.Constants;
import com.rn.sdk.RequestUrl;
import com.rn.sdk.entity.Event;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.request.EventRequestData;
import com.rn.sdk.entity.response.EventResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件统计上传业务类。用于发送所有事件到RN服务器。
 */
public class EventUploadHandler {

    private static volatile EventUploadHandler SINGLETON;

    private Context appContext;

    private EventDBHandler mDBHelper;

    private List<Event> mRNEvents;

    private volatile boolean isWorking;

    private ExecutorService mExecutorService;

    private EventUploadHandler(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an Activity
        // passed in by a caller.
        this.appContext = context.getApplicationContext();
        this.mDBHelper = new EventDBHandler(appContext);
        // One worker thread, so track tasks run one at a time in the order they were submitted.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public static EventUploadHandler getInstance(Context context) {

        /**双重锁定*/
        if (SINGLETON == null) {
            synchronized (EventUploadHandler.class) {
                if (SINGLETON == null) {
                    SINGLETON = new EventUploadHandler(context);
                }
            }
        }

        return SINGLETON;
    }

    /**
     * 为了防止多线程的同时进入，对方法进行同步锁
     */
    private synchronized void working() {

        Logger.d("EventUploadHandler working() called");

        if (isWorking) {
            Logger.e("THREAD FOR UPLOAD EVENTS IS ALREADY RUNNING");

            return;
        }

        isWorking = true;

        boolean needAgain = false;

        do {

            mRNEvents = mDBHelper.getAllEvents();

            if (mRNEvents == null || mRNEvents.size() < 1) {
                //no event in the db, stop here

                Logger.d("no event in the db, so stop");
                needAgain = false;

                break;
            }

            Logger.d("some events in the db, so upload sdk server");

            // Cleared at the start of each pass, so only failures in the current pass trigger
            // another one.
            needAgain = false;

            // Every event is tried once per pass; a failed upload does not stop the pass, and the
            // remaining events are still sent.
            for (Event rnEvent : mRNEvents) {

                boolean succeeded = uploadSDKServer(rnEvent);

                if (succeeded) {

                    /**如果当前事件已经上传到RN服务器，则把数据库中的该事件移除*/
                    mDBHelper.deleteEvent(rnEvent);
                } else {

                    needAgain = true;
                }
            }

            if (needAgain) {

                //should not retry immediately, should sleep a while
                SystemClock.sleep(60 * 1000);
            }

        } while (needAgain);

        isWorking = false;
    }

    public void work() {

        // Skips creating a thread while a drain is marked as running, so repeated failures in
        // track do not each start a new drain.
        if (isWorking) {
            Logger.d("EventUploadHandler is working");

            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                working();
            }
        }).start();
    }

    /**
     * 把事件通知服务器
     */
    private boolean uploadSDKServer(Event rnEvent) {

        // An unsuccessful response is a failure, as is any error other than
        // Constants.RESPONSE_EVENT_UPLOAD_REPEAT. That repeat code counts as delivered, so the
        // stored copy is deleted rather than sent again.
        boolean succeeded = false;

        /**通知服务器接口*/
        String url = RequestUrl.TRACK_URL(appContext);
        NetworkResponse response = NetworkUtil.doPostRequest(url, rnEvent.getRequest());

        if (response.isSuccess()) {
            EventResponseData responseData = new EventResponseData(response.getResponse());
            com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);

            if (error == null) {
                succeeded = true;
                Logger.d("upload event successfully");

            } else if (error.getCode() == Constants.RESPONSE_EVENT_UPLOAD_REPEAT) {
                succeeded = true;
                Logger.d("upload event repeat");

            } else {
                Logger.e("upload event error, error : " + error);

                succeeded = false;
            }
        }

        return succeeded;
    }

    /**
     * 把事件通知服务器，统计事件
     */
    public void track(final Context context, RNEventData rnEventData) {

        // The request parameters are built on the caller's thread from the given context; only
        // storage and upload run on the executor.
        final EventRequestData eventRequestData = new EventRequestData(context, rnEventData);
        final Event rnEvent = new Event(eventRequestData.getRequestParams());
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (null == mDBHelper) {
                    mDBHelper = new EventDBHandler(appContext);
                }
                // Stored before uploading so the event is kept if the upload fails or the process
                // stops mid-request.
                mDBHelper.insertEvent(rnEvent);
                // 上报成功就删除
                boolean feedsucc = uploadSDKServer(rnEvent);
                if (feedsucc) {
                    mDBHelper.deleteEvent(rnEvent);
                } else {
                    // 本次上报失败，但之前失败的事件记录也需要上报
                    work();
                }
            }
        });
    }
}
