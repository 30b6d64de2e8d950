/*
 * Left button cancels the PayCheckView's warning dialog and sends a cancel callback through its
 * pay dialog; right button is ignored.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.dialog.WarningDialog;

class PayCheckWarningCancelListener2 implements WarningDialog.WarningBtnOnClickListener {
    final PayCheckView payCheckView;

    PayCheckWarningCancelListener2(PayCheckView payCheckView) {
        this.payCheckView = payCheckView;
    }

    @Override
    public void onLeftBtnClicked() {
        payCheckView.warningDialog.cancel();
        payCheckView.mDialog.callbackCancel();
    }

    @Override
    public void onRightBtnClicked() {

    }
}
