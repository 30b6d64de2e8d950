/*
 * Shows one product's details inside the pay dialog and lets the user pay for it with WeChat or
 * Alipay. initView must run first, because it fills the layout and the view fields that the click
 * handlers and showUserName use. A payment tap records the channel and asks the presenter to place
 * an order. The order response is handed back to the presenter to start the payment. On success, a
 * purchase may be tracked on a separate thread, and the result is reported through the dialog,
 * using the channel recorded at the tap.
 */
package com.rn.sdk.model.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.PlaceOrderResponseData;
import com.rn.sdk.util.AppUtil;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.util.TypeUtil;
import com.rn.sdk.widget.LoadingView;

/**
 * 商品详情的界面
 */
public class PayItemView implements PayItemContract.View, DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * The application context serves resource and utility lookups, while the activity is kept for
     * building the loading view.
     */
    private Context mCtx;
    private Activity mGameAct;
    private int mLayoutId;
    /**
     * Resource ids start at 0, meaning not yet resolved, and initView looks each one up by name
     * only while it is still 0.
     */
    private int mBackId;
    private int mPriceId;
    private int mAppIconId;
    private int mAppNameId;
    private int mDescId;
    private int mAccountId;
    private int mWeChatId;
    private int mAliId;
    
    private PayDialog mDialog;
    private PayItemPresent mPresent;
    private volatile RNPayData mPayData;
    private volatile Product mProduct;
    private LoadingView mLoadingView;
    
    private View mBackView;
    private TextView mPriceView;
    private ImageView mAppIconView;
    private TextView mAppNameView;
    private TextView mDescView;
    private TextView mAccountView;
    private View mWeChatView;
    private View mAliView;
    
    /**
     * Set on each payment tap before the order is placed. It is read later in onPaySuccess and in
     * the tracking thread, so it reports the last channel tapped.
     */
    private volatile String currentPayChannel;
    
    /**
     * Only stores its arguments and creates the presenter; no widgets exist until initView runs.
     */
    public PayItemView(Activity gameAct, PayDialog dlg, Product product,
            RNPayData data) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dlg;
        mProduct = product;
        mPayData = data;
        mPresent = new PayItemPresent(mGameAct, this);
    }

    @Override
    public void initView() {
        Logger.d("PayItemView init() called");
        if (mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_pay");
        }
        // The layout must be set before the findViewById calls below, which search the dialog's
        // current content.
        mDialog.setContentView(mLayoutId);
        
        if (mBackId == 0) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_pay_back_iv");
        }
        if (mPriceId == 0) {
            mPriceId = ResIdUtil.getIdResId(mCtx, "rn_pay_price_tv");
        }
        if (mAppIconId == 0) {
            mAppIconId = ResIdUtil.getIdResId(mCtx, "rn_pay_icon_iv");
        }
        if (mAppNameId == 0) {
            mAppNameId = ResIdUtil.getIdResId(mCtx, "rn_pay_app_name_tv");
        }
        if (mDescId == 0) {
            mDescId = ResIdUtil.getIdResId(mCtx, "rn_pay_product_tv");
        }
        if (mAccountId == 0) {
            mAccountId = ResIdUtil.getIdResId(mCtx, "rn_pay_account_tv");
        }
        if (mWeChatId == 0) {
            mWeChatId = ResIdUtil.getIdResId(mCtx, "rn_pay_wechat");
        }
        if (mAliId == 0) {
            mAliId = ResIdUtil.getIdResId(mCtx, "rn_pay_ali");
        }
        
        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);
        
        mPriceView = (TextView) mDialog.findViewById(mPriceId);
        // The price text is the currency string resource followed directly by the product's charge
        // string, with no separator.
        mPriceView.setText(mCtx.getString(ResIdUtil.getStringResId(mCtx, "rn_pay_currency_code")) + mProduct.getCharge());
        
        mAppIconView = (ImageView) mDialog.findViewById(mAppIconId);
        mAppIconView.setImageDrawable(AppUtil.getAppIcon(mCtx));
        
        mAppNameView = (TextView) mDialog.findViewById(mAppNameId);
        mAppNameView.setText(AppUtil.getAppName(mCtx));
        
        mDescView = (TextView) mDialog.findViewById(mDescId);
        mDescView.setText(mProduct.getName());
        
        mAccountView = (TextView) mDialog.findViewById(mAccountId);

        mWeChatView = mDialog.findViewById(mWeChatId);
        mWeChatView.setOnClickListener(this);
        
        mAliView = mDialog.findViewById(mAliId);
        mAliView.setOnClickListener(this);
        
        // Runs last because it writes into mAccountView, which is assigned just above.
        showUserName();
    }
    
    private void showUserName() {
        // The guest prefix is added only when the user type is exactly "guest".
        User user = CurrentLoginUserUtil.getUser(mCtx);
        
        String tip = "";
        if ("guest".equals(user.getType())) {
            // 游客用户名前加游客前缀
            tip = mCtx.getString(ResIdUtil.getStringResId(mCtx, "rn_pay_guest_type"));
        }
        
        String name;
        
        name = tip + user.getName();
        
        // A null or empty user name, whatever the prefix, falls back to the role name.
        if (TextUtils.isEmpty(user.getName()) || "null".equalsIgnoreCase(user.getName())) {
            name = mPayData.rolename;
        }
        
        mAccountView.setText(name);
    }

    @Override
    public void showError(Error error) {
        Logger.e("PayItemView showError() called");
        if (error == null) {
            return;
        }
        ToastUtil.showErrorContent(mCtx, error);
    }

    @Override
    public void showLoadingView() {
        // Any loading view still showing is dismissed first, so at most one is on screen;
        // cancelling it reaches onCancel.
        dismissLoadingView();
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }
    
    @Override
    public void onCancel(DialogInterface dia) {
        // Cancelling the loading view stops the presenter's pending work but leaves the pay dialog
        // open.
        if (mPresent != null) {
            mPresent.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored whenever CommonUtil.canDoing() returns false.
        if (!CommonUtil.canDoing()) {
            return;
        }
        
        // Matched by identity against the views stored in initView; a tap from any other view does
        // nothing.
        if (mWeChatView == view) {
            doWeChatPayPlaceOrder();
        } else if (mAliView == view) {
            doAliPayPlaceOrder();
        } else if (mBackView == view) {
            doBack();
        }
    }
    
    private void doWeChatPayPlaceOrder() {
        Logger.d("doWeChatPayPlaceOrder() called");
        currentPayChannel = "wechat";
        mPresent.placeOrder(mPayData, currentPayChannel);
    }
    
    private void doAliPayPlaceOrder() {
        Logger.d("doAliPayPlaceOrder() called");
        currentPayChannel = "alipay";
        mPresent.placeOrder(mPayData, currentPayChannel);
    }
    
    private void doBack() {
        Logger.d("PayItemView doBack() called");
        // Leaving the screen reports a cancel through the dialog rather than just dismissing it.
        mDialog.callbackCancel();
    }

    @Override
    public void onPlaceOrderSuccess(PlaceOrderResponseData data) {
        Logger.d("PayItemView PlaceOrderResponseData() called");
        doPay(data);
    }
    
    /**
     * Starts payment with the order number and paydata from the order response, for "alipay" or
     * "wechat" only. If the channel is any other value, or the paydata is null or empty, nothing
     * is started and no callback is made from here.
     */
    private void doPay(PlaceOrderResponseData data) {
        Logger.d("PayItemView doPay() called");
        String cno;
        String payData;
        String channel;
        cno = data.getCno();
        channel = data.getChannel();
        
        if ("alipay".equals(channel)) {
            payData = data.getPaydata();
            if (!TextUtils.isEmpty(payData)) {
                mPresent.pay(payData, cno, channel);
            }
        } else if ("wechat".equals(channel)) {
            Logger.d("start to do the offical wechat payment");
            payData = data.getPaydata();
            if (!TextUtils.isEmpty(payData)) {
                mPresent.pay(payData, cno, channel);
            }
        }
    }

    @Override
    public void onPayCancel() {
        Logger.e("PayItemView onPayCancel() called");
    }

    @Override
    public void onPaySuccess(final String cno) {
        Logger.d("PayItemView onPaySuccess() called");
        // 清单文件中配置为"0"时不上报购买
        String containLog = MetadataUtil.getContainsLog(mCtx);
        // Tracking runs for any value other than "0", including a missing one.
        if(!"0".equals(containLog))
        {
            trackPurchase(mCtx, cno);
        }
        // Success is reported at once and does not wait for the tracking thread.
        mDialog.callbackSuccess(new PayResponseData(cno, currentPayChannel, mProduct));
    }
    
    private void trackPurchase(final Context context, final String cno) {
        Logger.d("PayItemView trackPurchase() called");
        // The work runs on a new thread. It reads mProduct and currentPayChannel when it runs,
        // converts the charge with TypeUtil.str2int (for example, "6" becomes 6) and sends the
        // order with type "inapp".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String productName = mProduct.getName();
                String productId = mProduct.getId();
                int price = TypeUtil.str2int(mProduct.getCharge());
                QueryOrder order = new QueryOrder(cno, currentPayChannel, "inapp", 
                        productName, productId, price);
                AdAPI.trackPurchase(context, order);
            }
        }).start();
    }
}
