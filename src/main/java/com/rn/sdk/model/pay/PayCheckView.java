/*
 * Gates payment for guest accounts. initView puts an empty transparent layout into the pay dialog
 * and at once shows a two-button warning saying guest mode cannot recharge or pay and asking the
 * player to bind an account first. The bind button hides the warning and runs a bind-and-verify
 * dialog: success continues to the item query screen, a customer-service result hands off to the
 * pay dialog, and any other result shows the warning again. The ignore button cancels the warning
 * and reports cancellation. A separate query path fetches item data behind a cancellable loading
 * view and returns to the warning on success.
 */
package com.rn.sdk.model.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.FrameLayout;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.dialog.BindVerifyProcessDialog;
import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.dialog.WarningDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.QueryItemRequestData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.widget.LoadingView;

public class PayCheckView implements DialogInterface.OnCancelListener{
    /**
     * Package-private, like warningDialog, so listener classes in this package can cancel the
     * warning and report through the pay dialog.
     */
    PayDialog mDialog;
    private Context mCtx;
    private Activity mGameAct;
    private LoadingView mLoadingView;
    private TaskExecutor executor;
    WarningDialog warningDialog;

    /**
     * Set by the loading view's cancel callback and read when a request completes, so a response
     * arriving after cancellation is dropped.
     */
    private volatile boolean isCancelled;

    public PayCheckView(Activity act, PayDialog dialog) {
        this.mGameAct = act;
        this.mCtx = mGameAct.getApplicationContext();
        this.mDialog = dialog;
    }

    public void initView(){
        FrameLayout layout = new FrameLayout(mCtx);
        // Color 0 is fully transparent ARGB, so the pay dialog shows nothing of its own behind the
        // warning.
        layout.setBackgroundColor(0);
        mDialog.setContentView(layout);
        handleCheckResult();
    }

    private void query(){
        showLoadingView();
        // Reset before each request so a cancel from an earlier query does not suppress this one's
        // result.
        isCancelled = false;
        QueryItemRequestData request = new QueryItemRequestData(mCtx, null);
        executor = new TaskExecutor(request);
        executor.execute(new TaskExecutor.Callback(){
            @Override
            public void onCompleted(NetworkResponse response) {
                dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    private void handleResponse(NetworkResponse response){
        if(isCancelled){
            return;
        }
        if(response == null){
            callbackError(new Error(-404, "Network Error"));
        }else{
            if(!response.isSuccess()){
                callbackError(response.getError());
            }else{
                QueryItemResponseData data = new QueryItemResponseData(response.getResponse());
                Error error = ResponseChecker.check(data);
                if(error != null){
                    callbackError(error);
                }else{
                    handleCheckResult();
                }
            }
        }
    }

    private void handleCheckResult() {
            warningDialog = new WarningDialog(mGameAct);
            warningDialog.initTwoBtnWarningDialog("游客模式下体验游戏将无法享受充值及付费服务。如需进一步操作，请优先绑定账号哦！",
                    "立即绑定", "暂时忽略");
            warningDialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
                @Override
                public void onLeftBtnClicked() {
                    Log.e("rn", "left btn clicked");
                    // Hidden rather than cancelled so the same warning can be shown again if
                    // binding or verification fails.
                    warningDialog.hide();
                    BindVerifyProcessDialog bindVerifyProcessDialog = new BindVerifyProcessDialog(mGameAct, BindVerifyProcessDialog.OP_TYPE_BIND_AND_VERIFY);
                    bindVerifyProcessDialog.executeWithCallback(new RNCallback() {
                        @Override
                        public void onCompleted(int code, String msg, Object data) {
                            if (code == RNCode.OK) {
                                warningDialog.cancel();
                                // passed verification, just continue
                                continuePayment();
                            } else {
                                if (code == RNCode.OPEN_GM) {
                                    warningDialog.cancel();
                                    mDialog.callbackGM();
                                } else {
                                    // 无法通过验证，停留警告页面
                                    warningDialog.show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onRightBtnClicked() {
                    Log.e("rn", "right btn clicked");
                    warningDialog.cancel();
                    mDialog.callbackCancel();
                }
            });
            warningDialog.show();
    }

    private void callbackError(Error error){
        mDialog.callbackError(error);
    }

    private void continuePayment(){
        mDialog.displayQueryItemView();
    }

    public void showLoadingView() {
        dismissLoadingView();
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        if(mLoadingView != null && mLoadingView.isShowing()){
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag is set before the executor is cancelled so a completion racing this cancel is
        // ignored; executor stays null until query has run once.
        isCancelled = true;
        if(executor != null){
            executor.cancel(true);
        }
        mDialog.callbackCancel();
    }
}
