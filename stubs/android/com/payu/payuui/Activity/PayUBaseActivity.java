/*
 * Stand-in for PayU's payment screen PayUBaseActivity (the PayU SDK is not served here, and paying
 * needs PayU's servers). It shows the payment it was given and never takes it: "Pay" answers with
 * a PayU response whose status is "failure", back or "Cancel" answers cancelled without data. Only
 * tests may set answerForTests, the response fields "Pay" then answers with (the app's paid path).
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUBaseActivity extends Activity {

    /** Set only by tests: the response fields "Pay" then answers with, as RESULT_OK. */
    public static JSONObject answerForTests = null;

    private static final String[] PARAMS = {"txnid", "amount", "firstname", "productinfo", "email", "phone"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("PayU");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView note = new TextView(this);
        note.setText("PayU stand-in: no payment is taken here.");
        layout.addView(note);

        TextView amount = new TextView(this);
        amount.setText("Amount: " + getIntent().getStringExtra("amount"));
        layout.addView(amount);

        TextView payer = new TextView(this);
        payer.setText(getIntent().getStringExtra("firstname") + ", " + getIntent().getStringExtra("email")
                + ", " + getIntent().getStringExtra("phone"));
        layout.addView(payer);

        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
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

    private void answer() {
        boolean answered = answerForTests != null;
        JSONObject response = new JSONObject();
        try {
            for (String param : PARAMS) {
                response.put(param, getIntent().getStringExtra(param));
            }
            if (answered) {
                for (java.util.Iterator<String> keys = answerForTests.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    response.put(key, answerForTests.get(key));
                }
            } else {
                response.put("status", "failure");
                response.put("error_Message", "Payment not taken (stand-in)");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent data = new Intent();
        data.putExtra("payu_response", response.toString());
        data.putExtra("result", response.toString());
        setResult(answered ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
