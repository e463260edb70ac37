/*
 * Stand-in for the PayPal Android SDK's PaymentActivity (the PayPal SDK is not served here, and
 * paying needs PayPal's servers). It shows the payment it was given and never takes it: "Pay",
 * "Cancel" or back answers RESULT_CANCELED; a missing payment or configuration answers
 * RESULT_EXTRAS_INVALID. Only tests may set answerForTests, the confirmation "Pay" then answers
 * with as RESULT_OK (the app's paid path).
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    /** Set only by tests: the confirmation "Pay" then answers with, as RESULT_OK. */
    public static PaymentConfirmation answerForTests = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        PayPalConfiguration config = getIntent().getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
        if (payment == null || config == null) {
            setResult(RESULT_EXTRAS_INVALID);
            finish();
            return;
        }
        setTitle("PayPal");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView note = new TextView(this);
        note.setText("PayPal stand-in: no payment is taken here.");
        layout.addView(note);

        TextView amount = new TextView(this);
        amount.setText(payment.mShortDescription + " " + payment.mAmount.toPlainString() + " " + payment.mCurrencyCode);
        layout.addView(amount);

        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerForTests != null) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, answerForTests));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        layout.addView(pay);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}
