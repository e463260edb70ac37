/*
 * Stand-in for the Paytm PG SDK's PaytmPGService (the Paytm SDK is not served here, and paying
 * needs Paytm's servers). A transaction is never paid: startPaymentTransaction answers, on the
 * main thread, with a response whose STATUS is TXN_FAILURE. Only tests may set answerForTests, the
 * response fields a test wants answered instead (its paid path).
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    /** Set only by tests: the response fields transactions then answer with. */
    public static Bundle answerForTests = null;

    private PaytmOrder mOrder;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        mOrder = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (mOrder != null) {
            response.putString("ORDERID", mOrder.mParams.get("ORDER_ID"));
            response.putString("MID", mOrder.mParams.get("MID"));
            response.putString("TXNAMOUNT", mOrder.mParams.get("TXN_AMOUNT"));
        }
        if (answerForTests != null) {
            response.putAll(answerForTests);
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment not taken (stand-in)");
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
