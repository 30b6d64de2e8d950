/*
 * Shows the current user's payment orders. onCreate reads the uid, role id and server id from
 * shared preferences and resolves layout, string and view ids by name through ResIdUtil. The first
 * onResume sends a TaskExecutor request behind a cancellable loading dialog. On success,
 * handleResponse starts a background thread that turns the JSON array into RnPayOrder objects in
 * payOrders, then initListView attaches the adapter and the total on the UI thread. payOrders is
 * shared by the parsing thread, the adapter and closeME, which sets it to null; tapping a row's
 * contact view passes that order's number to UserCenterActivity.CALLBACK.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.Constants;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RnPayOrder;
import com.rn.sdk.entity.request.GetPayOrdersRequestData;
import com.rn.sdk.entity.response.GetOrdersResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.LoadingView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnPayOrderActivity extends Activity {

    private ImageView backIv;
    private TextView serverIdTv;
    private TextView userIdTv;
    private TextView totalAmountTv;
    private ListView payorderLv;
    private LayoutInflater layoutInflater;

    private String uid = "";
    private String roleid = "";
    private String serverid = "";

    private String userIdResStr;
    private String totalAmountResStr;
    private String productNameResStr;
    private String cnoResStr;
    private String createTimeResStr;
    private String amountResStr;
    private String serverIdResStr;

    /**
     * Volatile so a swap to null by closeME is seen across threads; the list is filled on the
     * parsing thread and read by the adapter only after initListView posts to the UI thread.
     */
    private volatile ArrayList<RnPayOrder> payOrders = new ArrayList<RnPayOrder>();

    /**
     * Resource ids for the row layout and its child views are resolved once in onCreate, so
     * getView only inflates and binds.
     */
    private int payOrderItemViewId;
    private int productNameTvId;
    private int cnoTvId;
    private int createTimeTvId;
    private int amountTvId;
    private int contactTvId;
    private int payorderLvId;

    /**
     * Kept as a field because initListView reads the total amount from it after the parsing thread
     * finishes; it is set before that thread starts.
     */
    private GetOrdersResponseData responseData;

    /**
     * Makes the request run once per activity instance instead of on every return to the
     * foreground.
     */
    private volatile boolean isLoadingCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIdUtil.getLayoutResId(getBaseContext(),
                "rn_payorder_activity"));
        uid = SharedPreferenceUtil.getUserCenterUid(getBaseContext());
        roleid = SharedPreferenceUtil.getUserCenterRoleId(getBaseContext());
        serverid = SharedPreferenceUtil.getUserCenterServerId(getBaseContext());

        layoutInflater = LayoutInflater.from(getBaseContext());

        backIv = (ImageView) findViewById
                (ResIdUtil.getIdResId(getBaseContext(), "rn_payorder_back_iv"));
        backIv.setClickable(true);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeME();
            }
        });
        userIdResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_user_id"));
        userIdTv = (TextView) findViewById
                (ResIdUtil.getIdResId(getBaseContext(), "rn_payorder_uid_tv"));
        userIdTv.setText(String.format(userIdResStr, uid));

        serverIdResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_server_id"));
        serverIdTv = (TextView) findViewById
                (ResIdUtil.getIdResId(getBaseContext(), "rn_payorder_serverid_tv"));
        serverIdTv.setText(String.format(serverIdResStr, serverid));


        totalAmountResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_total_amount"));
        totalAmountTv = (TextView) findViewById
                (ResIdUtil.getIdResId(getBaseContext(), "rn_payorder_total_amount_tv"));
        // The total shows a blank placeholder until the response arrives.
        totalAmountTv.setText(String.format(totalAmountResStr, " "));


        payorderLvId = ResIdUtil.getIdResId(getBaseContext(), "rn_payorder_listview");
        payorderLv = (ListView) findViewById
                (payorderLvId);
        // The list stays hidden unless initListView finds at least one valid order.
        payorderLv.setVisibility(View.GONE);

        productNameResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_item_pname"));
        cnoResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_item_cno"));
        createTimeResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_item_time"));
        amountResStr = getResources().getString(ResIdUtil.getStringResId(getBaseContext(),
                "rn_pay_orders_item_money"));
        payOrderItemViewId = ResIdUtil.getLayoutResId(getBaseContext(),
                "rn_pay_order_item_view");
        productNameTvId = ResIdUtil.getIdResId(getBaseContext(),
                "rn_pay_order_product_name_tv");
        cnoTvId = ResIdUtil.getIdResId(getBaseContext(), "rn_pay_order_cno_tv");
        createTimeTvId = ResIdUtil.getIdResId(getBaseContext(), "rn_pay_order_create_time_tv");
        amountTvId = ResIdUtil.getIdResId(getBaseContext(), "rn_pay_order_amount_tv");
        contactTvId = ResIdUtil.getIdResId(getBaseContext(), "rn_pay_order_contact_tv");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: after returning from the screen opened by the contact callback, onResume runs
        // again, but the flag is already true, so no second request is sent.
        if (!isLoadingCalled) {
            isLoadingCalled = true;
            loadingPayOrders();
        }
    }

    private TaskExecutor.Callback exeCallback = new TaskExecutor.Callback() {
        @Override
        public void onCompleted(NetworkResponse response) {
            handleResponse(response);
        }
    };

    private void loadingPayOrders() {
        // The dialog is shown before the request is sent, so cancelling it goes through
        // cancelListener, which sets loadingCancelled and finishes the screen.
        showLoadingView();
        TaskExecutor executor = new TaskExecutor(new GetPayOrdersRequestData
                (getBaseContext(), uid, roleid, serverid));
        executor.execute(exeCallback);
    }

    private void handleResponse(NetworkResponse response) {
        // After a cancel, a late response is dropped: the dialog is not dismissed, no toast is
        // shown and nothing is parsed.
        if (loadingCancelled) {
            Log.e("rn", "The Loading Process Is Already Cancelled");
            return;
        }
        dismissLoadingView();
        payOrders.clear();
        // A null response is reported as error -404, and the list stays hidden.
        if (response == null) {
            ToastUtil.showError(this, new com.rn.sdk.entity.Error(-404, "Network Error"));
            return;
        }
        responseData = new GetOrdersResponseData(response.getResponse());
        // Only the success code leads to parsing. Any other code shows the server's code and
        // message, and the total keeps its blank placeholder.
        if (responseData.code == Constants.RESPONSE_CONTENT_SUCCESS) {
            //success
            handleLoadingPayOrders(responseData.getOrdersInJsonArrayString());
        } else {
            ToastUtil.showError(this, new com.rn.sdk.entity.Error(responseData.code, responseData.msg));
        }
    }

    private void handleLoadingPayOrders(final String ordersData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once: closing the screen sets the field to null while this thread parses.
                ArrayList<RnPayOrder> orders = payOrders;
                // A null or empty order string skips parsing, but initListView still runs and
                // shows the no-orders toast and the total.
                if (orders != null && ordersData != null && !TextUtils.isEmpty(ordersData)) {
                    try {
                        JSONArray ordersArray = new JSONArray(ordersData);
                        int ordersCount = ordersArray.length();
                        Log.e("rn", "count of the orders = " + ordersCount);
                        // Entries that are not objects, or that fail buildFromJsonObject or
                        // isValid, are skipped. Example: three entries with one invalid give two
                        // rows.
                        for (int i = 0; i < ordersCount; i++) {
                            JSONObject orderJsonObj = ordersArray.optJSONObject(i);
                            RnPayOrder payOrder = RnPayOrder.buildFromJsonObject(orderJsonObj);
                            if (payOrder != null && payOrder.isValid()) {
                                orders.add(payOrder);
                            }
                        }
                    } catch (JSONException e) {
                        // Parsing stops at the exception; orders already added are still shown.
                        Log.e("rn", "JSONException: " + e);
                        e.printStackTrace();
                    }
                }
                // Called whether or not parsing succeeded, so the UI always leaves its loading
                // state.
                initListView();
            }
        }).start();
    }

    private volatile boolean loadingCancelled = false;

    private void initListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is attached only when at least one order was parsed; otherwise a
                // toast says there are no orders.
                if (payOrders != null && payOrders.size() > 0) {
                    payorderLv.setVisibility(View.VISIBLE);
                    payorderLv.setAdapter(listViewAdapter);
                } else {
                    ToastUtil.show(getBaseContext(), "暂无订单");
                }
                // The total is concatenated with "" to turn it into a string for the format
                // placeholder.
                totalAmountTv.setText(String.format(totalAmountResStr,
                        responseData.getTotalAmount() + ""));
            }
        });
    }

    /**
     * Reads payOrders directly, so the row count follows the list; the null checks cover the list
     * after closeME.
     */
    private BaseAdapter listViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return payOrders == null ? 0 : payOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return payOrders == null ? null : payOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; there are no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            final ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; recycled
            // rows reuse the holder instead of calling findViewById again.
            if (convertView == null) {
                Log.i("rn", "--- build the new view ---");
                holder = new ViewHolder();
                view = layoutInflater.inflate(payOrderItemViewId, null);
                holder.productNameTv = (TextView) view.findViewById(productNameTvId);
                holder.cnoTv = (TextView) view.findViewById(cnoTvId);
                holder.createTimeTv = (TextView) view.findViewById(createTimeTvId);
                holder.amountTv = (TextView) view.findViewById(amountTvId);
                holder.contactTv = (TextView) view.findViewById(contactTvId);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            RnPayOrder order = payOrders.get(position);
            holder.productNameTv.setText(String.format(productNameResStr, order.productName));
            holder.cnoTv.setText(String.format(cnoResStr, order.cno));
            holder.createTimeTv.setText(String.format(createTimeResStr, order.createTime));
            holder.amountTv.setText(String.format(amountResStr, order.amount));
            // The position is stored as a string tag so the shared click listener knows which
            // order was tapped. It is reset on every bind because a recycled row moves to a new
            // position.
            holder.contactTv.setTag(position + "");
            holder.contactTv.setOnClickListener(cusBtnClickListener);

            return view;
        }
    };

    /**
     * Caches one row's child views so binding avoids repeated lookups.
     */
    static class ViewHolder {

        TextView productNameTv;
        TextView cnoTv;
        TextView createTimeTv;
        TextView amountTv;
        TextView contactTv;
    }


    private View.OnClickListener cusBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turns the tag set in getView back into the row position; a view without a tag is
            // ignored.
            String objTag = (String) v.getTag();
            if (objTag != null) {
                int clickBtnIndex = Integer.parseInt(objTag);
                clickBtnAtPosition(clickBtnIndex);
            }
        }
    };

    private void clickBtnAtPosition(int index) {
        Log.i("rn", "-- btn at " + index + " clicked --");
        // The index is the adapter position, so it maps to the same payOrders entry that the row
        // displays.
        String cno = payOrders.get(index).cno;
        String msg = "订单号：" + cno;
        // The callback is a static on UserCenterActivity. When it is null, a tap is only logged;
        // otherwise it receives OPEN_GM, a message with the order number, and this activity.
        if (UserCenterActivity.CALLBACK != null) {
            UserCenterActivity.CALLBACK.onCompleted(RNCode.OPEN_GM,
                    msg, RnPayOrderActivity.this);
        }
    }

    /**
     * Runs when the user cancels the loading dialog.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            //cancel the loading process
            loadingCancelled();
        }
    };

    LoadingView mLoadingView;

    private void showLoadingView() {
        // A new dialog is created on each call, and mLoadingView points at the latest one.
        mLoadingView = new LoadingView(this);
        mLoadingView.setOnCancelListener(cancelListener);
        mLoadingView.show();
    }

    private void dismissLoadingView() {
        // Dismisses only a dialog that is showing, so repeated calls do nothing.
        if (mLoadingView != null && mLoadingView.isShowing())
            mLoadingView.dismiss();
    }

    private void loadingCancelled() {
        Log.e("rn", "loading orders is cancelled");
        // The flag is set before finish, so a response that arrives later is ignored by
        // handleResponse.
        loadingCancelled = true;
        this.finish();
    }

    /**
     * Back button path: the list is cleared and the field set to null; the parsing thread works on
     * its local copy, and the adapter's null checks return zero rows.
     */
    private void closeME() {
        payOrders.clear();
        payOrders = null;
        this.finish();
    }

}
