/*
 * Declares a generic view contract: initialise the view and display an Error.
 */
package com.rn.sdk;

import com.rn.sdk.entity.Error;

public interface BaseView <T> {
    void initView();
    void showError(Error error);
}
