/*
 * Declares empty view and presenter interfaces for phone input.
 */
package com.rn.sdk.model.phoneinput;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

public interface PhoneInputContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
    }
}
