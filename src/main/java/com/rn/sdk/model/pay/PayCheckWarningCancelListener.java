/*
 * On the left button, cancels the owning PayCheckView's warning dialog and reports cancellation
 * through its pay dialog; the right button does nothing.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.dialog.WarningDialog;

class PayCheckWarningCancelListener implements WarningDialog.WarningBtnOnClickListener {
    final PayCheckView payCheckView;

    PayCheckWarningCancelListener(PayCheckView payCheckView) {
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
