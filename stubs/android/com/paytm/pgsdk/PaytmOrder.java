/*
 * Stand-in for the Paytm PG SDK's PaytmOrder (the Paytm SDK is not served here): the order
 * parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...) of one transaction.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    final Map<String, String> mParams;

    public PaytmOrder(Map<String, String> params) {
        mParams = new HashMap<>(params);
    }
}
