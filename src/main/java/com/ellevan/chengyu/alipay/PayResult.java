/*
 * Copies the three entries out of a payment result map once, at construction, and an absent key
 * leaves its field null. Only memo has a getter, and toString renders all three, with a null
 * printed as the text null.
 */
package com.ellevan.chengyu.alipay;

import java.util.Map;

/**
 * An Alipay result map: resultStatus, result and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
