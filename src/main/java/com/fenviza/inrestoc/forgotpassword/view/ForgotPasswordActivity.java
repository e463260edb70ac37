/*
 * Lets a user ask the server to send a password reset. The address passed in as the "email" extra
 * is pre-filled, checked when the send button is pressed, and posted with the brand prefix to the
 * forgot-password endpoint. While the request runs, the progress bar shows and the button is
 * disabled. Either callback hides the progress and shows the outcome both in the message text and
 * in a Snackbar. Both callbacks first clear the stored "connect.sid" preference, and then stop if
 * the activity is finishing.
 */
package com.fenviza.inrestoc.forgotpassword.view;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the server to send a password reset to the email the sign-in screen passed in (extra
 * "email"); the address can be corrected here before sending.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Appended to FenviZaConstant.serverURL, which has no trailing slash, so the leading slash is
     * needed here.
     */
    private static final String API_FORGOT_PASSWORD = "/client/forgotPassword";

    private EditText mEmailEdittext;
    private Button mSendButton;
    private ProgressBar mProgressBar;
    private TextView mMessageText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply the custom font to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.forgot_password_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEmailEdittext = (EditText) findViewById(R.id.forgot_email);
        mSendButton = (Button) findViewById(R.id.btn_send_reset);
        mProgressBar = (ProgressBar) findViewById(R.id.forgot_progress);
        mMessageText = (TextView) findViewById(R.id.forgot_message);

        // TextUtils.isEmpty is true for a missing extra as well as an empty one, so the field is
        // left blank in both cases.
        String email = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(email)) {
            mEmailEdittext.setText(email.trim());
        }
        mSendButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_reset) {
            // Trimmed so that spaces around a valid address do not fail the check. An invalid
            // address puts an error on the field, and no request is sent.
            String email = mEmailEdittext.getText().toString().trim();
            if (!StringTools.isValidEmail(email)) {
                mEmailEdittext.setError(getString(R.string.invalid_email));
                return;
            }
            sendResetRequest(email);
        }
    }

    private void sendResetRequest(String email) {
        JSONObject jsonobj = new JSONObject();
        try {
            // The server keeps each mail id of this brand with the RestaurantUniqueID prefix, so
            // the bare address typed here is prefixed before sending.
            jsonobj.put("email", FenviZaConstant.RestaurantUniqueID + email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button is disabled until a callback calls showProgress(false), so a second tap
        // cannot send another request. An earlier outcome is hidden while this request runs.
        showProgress(true);
        mMessageText.setVisibility(View.GONE);

        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(
                FenviZaConstant.serverURL + API_FORGOT_PASSWORD, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a signed-in session may stay in the preferences.
                        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                        // Checked after the preference is cleared, so the session is dropped even
                        // when the screen is closing.
                        if (isFinishing())
                            return;
                        showProgress(false);
                        FenviZaJSONParser.AuthResponse authResponse = FenviZaJSONParser.parseAuthResponse(response);
                        String message = authResponse.mClientMessage;
                        // A message from the server is shown as it is. Without one, result code 1
                        // shows the sent text, and any other code shows the generic error.
                        if (TextUtils.isEmpty(message)) {
                            message = getString(authResponse.mResultCode == 1
                                    ? R.string.reset_password_sent : R.string.reset_password_error);
                        }
                        showMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                if (isFinishing())
                    return;
                showProgress(false);
                // Only a cause whose message contains "failed to connect" gets the
                // could-not-connect text. Every other failure is logged and goes through
                // errorMessage.
                if (error.getCause() != null && error.getCause().getMessage() != null
                        && (error.getCause().getMessage().contains("failed to connect"))) {
                    showMessage(getString(R.string.could_not_connect));
                } else {
                    Log.e("onErrorResponse", error.toString());
                    showMessage(errorMessage(error));
                }
            }
        });
        FenviZaNetworkReqManager.getInstance(this).sendRequest(jsonObjReq);
    }

    /**
     * The server's own message ("Msg") when the error answer carries one.
     */
    private String errorMessage(VolleyError error) {
        // networkResponse is null when no HTTP answer arrived. A body that is not JSON, or that
        // has no message, falls through to the generic error string.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                String message = FenviZaJSONParser.parseAuthResponse(body).mClientMessage;
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                Log.e("onErrorResponse", e.toString());
            }
        }
        return getString(R.string.reset_password_error);
    }

    private void showProgress(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The button is enabled exactly when the progress bar is hidden.
        mSendButton.setEnabled(!visible);
    }

    private void showMessage(String message) {
        mMessageText.setText(message);
        mMessageText.setVisibility(View.VISIBLE);
        // The text view keeps the message on screen after the Snackbar's long display ends.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
