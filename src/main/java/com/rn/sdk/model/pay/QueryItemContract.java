/*
 * Pairs a view with a presenter for looking up products by id. query shows loading, then hides it
 * and reports either an error through the base view or the result through onQueryItemSuccess.
 * cancel stops the pending request.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.QueryItemResponseData;

import java.util.List;

/**
 * 查询商品信息
 */
public interface QueryItemContract {

    interface View extends BaseView<Presenter> {
        /**
         * 显示加载界面
         */
        void showLoadingView();
        
        /**
         * 隐藏加载界面
         */
        void dismissLoadingView();
        
        /**
         * 返回商品列表
         */
        void onQueryItemSuccess(QueryItemResponseData data);
    }
    
    interface Presenter extends BasePresenter {
        /**
         * 查询商品信息
         */
        void query(List<String> productIds);
        
        /**
         * 网络请求可取消
         */
        void cancel();
    }
}
