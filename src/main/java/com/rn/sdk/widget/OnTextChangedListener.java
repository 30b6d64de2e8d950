/*
 * Callback that reports a widget's full new text along with its source view.
 */
package com.rn.sdk.widget;

import android.view.View;

public interface OnTextChangedListener {
    void onTextChanged(View v, String text);
}
