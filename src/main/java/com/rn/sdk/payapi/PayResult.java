/*
 * Copies the resultStatus and result entries out of the answer map once, at construction; a key
 * the map lacks leaves its field null.
 */
package com.rn.sdk.payapi;

import java.util.Map;

/**
 * The map Alipay's PayTask.payV2 answers with.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
