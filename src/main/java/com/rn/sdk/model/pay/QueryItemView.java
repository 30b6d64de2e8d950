/*
 * First step of the pay flow: it looks up the one requested product id, with a transparent
 * placeholder as the dialog's content. On exactly one match it asks the dialog to show the product
 * screen. A query error, a wrong number of products or a cancel ends the flow through the dialog's
 * error or cancel callback.
 */
package com.rn.sdk.model.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询商品信息
 */
public class QueryItemView implements QueryItemContract.View, DialogInterface.OnCancelListener {
    private Context mCtx;
    private Activity mGameAct;
    private QueryItemPresent mPresenter;
    private PayDialog mDialog;
    private LoadingView mLoadingView;
    private String productId;
    
    public QueryItemView(Activity gameAct, PayDialog dlg, RNPayData data) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dlg;
        productId = data.getProductid();
    }
    
    @Override
    public void initView() {
        // A transparent empty frame gives the dialog content while only the loading view is
        // visible.
        FrameLayout layoutView = new FrameLayout(mCtx);
        layoutView.setBackgroundColor(Color.TRANSPARENT);
        mDialog.setContentView(layoutView);
        
        queryItem();
    }
    
    private void queryItem() {
        // A new presenter is created for each query; its id list always holds just the one product
        // id.
        mPresenter = new QueryItemPresent(mCtx, this);
        List<String> productIds = new ArrayList<String>();
        productIds.add(productId);
        mPresenter.query(productIds);
    }

    @Override
    public void showError(Error error) {
        Logger.e("QueryItemView showError() called, error : " + error);
        // Every error, including a product not being found, ends the flow through the dialog's
        // error callback.
        mDialog.callbackError(error);
    }

    @Override
    public void showLoadingView() {
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onQueryItemSuccess(QueryItemResponseData data) {
        Logger.e("QueryItemView onQueryItemSuccess() called");
        List<Product> productList = data.getProductList();
        // Exactly one product must come back. A null, empty or larger list ends the pay flow
        // through the dialog's error callback.
        if (productList != null && productList.size() == 1) {
            mDialog.displayPayItemView(productList.get(0));
        } else {
            showError(new Error(10000, "product not found: " + productId));
        }
    }

    @Override
    public void onCancel(DialogInterface dia) {
        Logger.e("QueryItemView onCancel() called");
        if (mPresenter != null) {
            mPresenter.cancel();
        }
        mDialog.callbackCancel();
    }
}
