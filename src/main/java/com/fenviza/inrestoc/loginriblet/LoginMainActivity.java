/*
 * Drives sign-in and sign-up. Each click is first checked locally, then passed to LoginPresenter
 * while the progress bar shows. The presenter answers through LoginPresenter.View to switch
 * screens, fill in the OTP, show errors or open the home screen. Facebook results arrive through
 * the CallbackManager, which onActivityResult must feed. The phone number accepted on the phone
 * step is reused by the OTP and account steps. The SMS receiver exists only between
 * registerOtpReceiver and unregisterOtpReceiver.
 */
package com.fenviza.inrestoc.loginriblet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.StringTools;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in screen and the sign-up steps after it: phone number, OTP (typed or read from the SMS)
 * and the account form. Every step is one part of the same layout; LoginPresenter decides which
 * one shows.
 */
public class LoginMainActivity extends AppCompatActivity implements LoginPresenter.View, View.OnClickListener {

    /**
     * The screen constants select which of the four layouts showScreen makes visible, and mScreen
     * keeps the current one for back navigation.
     */
    private static final int SCREEN_LOGIN = 0;
    private static final int SCREEN_PHONE = 1;
    private static final int SCREEN_OTP = 2;
    private static final int SCREEN_ACCOUNT = 3;
    /**
     * Request code sent with the RECEIVE_SMS permission prompt.
     */
    private static final int REQUEST_RECEIVE_SMS = 301;
    /**
     * Takes the first standalone run of 4 to 8 digits. "Your code is 482913." yields 482913. A
     * 9-digit run such as 123456789 never matches, because no 4-to-8-digit part of it has word
     * boundaries on both sides.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4,8})\\b");

    private LoginPresenter mPresenter;
    private CallbackManager mCallbackManager;
    private BroadcastReceiver mOtpReceiver;
    /**
     * Starts on the sign-in step; only showScreen changes it.
     */
    private int mScreen = SCREEN_LOGIN;
    /**
     * Set when Get OTP passes validation, and then reused for the OTP title, verifyOTP and
     * registerAccount.
     */
    private String mPhoneNumber;

    private View mLoginLayout;
    private View mPhoneLayout;
    private View mOtpLayout;
    private View mAccountLayout;
    private ProgressBar mProgressBar;

    private EditText mEmailEdittext;
    private EditText mPasswordEdittext;
    private Button mSignInButton;
    private Button mFacebookButton;

    private TextView mPhoneTitle;
    private EditText mPhoneEdittext;
    private Button mGetOtpButton;

    private TextView mOtpTitle;
    private EditText mOtpEdittext;
    private Button mVerifyOtpButton;

    private EditText mAccountNameEdittext;
    private EditText mAccountEmailEdittext;
    private EditText mAccountPasswordEdittext;
    private Button mCreateAccountButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // The manager must exist before registerCallback. It delivers Facebook results only when
        // onActivityResult forwards them.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                showProgressBar(true);
                // mPresenter is assigned later in onCreate. A result arrives only after a login
                // started from a click, by which point the presenter is set.
                mPresenter.onFacebookLoginSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancel and an error both show the same failure snackbar.
                onFacebookLoginFailed();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookLoginFailed();
            }
        });

        // The presenter is created last, after the views are bound, so every View callback it
        // makes finds them in place.
        mPresenter = new LoginPresenter(this);
        mPresenter.onCreate();
    }

    private void initViews() {
        mLoginLayout = findViewById(R.id.layout_login);
        mPhoneLayout = findViewById(R.id.layout_phone);
        mOtpLayout = findViewById(R.id.layout_otp);
        mAccountLayout = findViewById(R.id.layout_account);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress);

        mEmailEdittext = (EditText) findViewById(R.id.login_email);
        mPasswordEdittext = (EditText) findViewById(R.id.login_password);
        mSignInButton = (Button) findViewById(R.id.btn_sign_in);
        mFacebookButton = (Button) findViewById(R.id.btn_facebook_login);

        mPhoneTitle = (TextView) findViewById(R.id.phone_title);
        mPhoneEdittext = (EditText) findViewById(R.id.edit_phone_no);
        mGetOtpButton = (Button) findViewById(R.id.btn_get_otp);

        mOtpTitle = (TextView) findViewById(R.id.otp_title);
        mOtpEdittext = (EditText) findViewById(R.id.edit_otp);
        mVerifyOtpButton = (Button) findViewById(R.id.btn_verify_otp);

        mAccountNameEdittext = (EditText) findViewById(R.id.edit_account_name);
        mAccountEmailEdittext = (EditText) findViewById(R.id.edit_account_email);
        mAccountPasswordEdittext = (EditText) findViewById(R.id.edit_account_password);
        mCreateAccountButton = (Button) findViewById(R.id.btn_create_account);

        mSignInButton.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);
        findViewById(R.id.txt_forgot_password).setOnClickListener(this);
        findViewById(R.id.txt_sign_up).setOnClickListener(this);
        mGetOtpButton.setOnClickListener(this);
        mVerifyOtpButton.setOnClickListener(this);
        mCreateAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                onSignInClicked();
                break;
            case R.id.btn_facebook_login:
                // Requests the public profile and email permissions; the result returns through
                // the callback registered in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.txt_forgot_password:
                // The trimmed email typed so far is passed on to the forgot-password screen.
                IntentTools.startForgotScreen(this, mEmailEdittext.getText().toString().trim());
                break;
            case R.id.txt_sign_up:
                // The plain title is set again because displayGetPhoneNoScreen may have replaced
                // it with the Facebook name.
                mPhoneTitle.setText(R.string.sign_up_phone_title);
                showScreen(SCREEN_PHONE);
                break;
            case R.id.btn_get_otp:
                onGetOtpClicked();
                break;
            case R.id.btn_verify_otp:
                onVerifyOtpClicked();
                break;
            case R.id.btn_create_account:
                onCreateAccountClicked();
                break;
        }
    }

    private void onSignInClicked() {
        String email = mEmailEdittext.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so its spaces count.
        String password = mPasswordEdittext.getText().toString();
        // Checking stops at the first bad field, which gets an inline error, and no request is
        // sent.
        if (!StringTools.isValidEmail(email)) {
            mEmailEdittext.setError(getString(R.string.invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordEdittext.setError(getString(R.string.empty_password));
            return;
        }
        // Showing progress first disables every action button while the request is pending.
        showProgressBar(true);
        mPresenter.handleLogin(email, password);
    }

    private void onGetOtpClicked() {
        String phone = mPhoneEdittext.getText().toString().trim();
        if (!StringTools.isValidPhoneNo(phone)) {
            mPhoneEdittext.setError(getString(R.string.invalid_phone_no));
            return;
        }
        // Only a number that validates is kept for the later steps.
        mPhoneNumber = phone;
        showProgressBar(true);
        // The country code from BuildConfig is sent as a separate argument beside the number.
        mPresenter.getOTP(phone, BuildConfig.COUNTRY_CODE);
    }

    private void onVerifyOtpClicked() {
        String otp = mOtpEdittext.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            mOtpEdittext.setError(getString(R.string.empty_otp));
            return;
        }
        showProgressBar(true);
        mPresenter.verifyOTP(mPhoneNumber, otp);
    }

    private void onCreateAccountClicked() {
        String name = mAccountNameEdittext.getText().toString().trim();
        String email = mAccountEmailEdittext.getText().toString().trim();
        String password = mAccountPasswordEdittext.getText().toString();
        // Checks run in order name, email, password, and each stops at the first failure.
        if (TextUtils.isEmpty(name)) {
            mAccountNameEdittext.setError(getString(R.string.empty_name));
            return;
        }
        if (!StringTools.isValidEmail(email)) {
            mAccountEmailEdittext.setError(getString(R.string.invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mAccountPasswordEdittext.setError(getString(R.string.empty_password));
            return;
        }
        showProgressBar(true);
        mPresenter.registerAccount(name, email, mPhoneNumber, password);
    }

    /**
     * Exactly one layout is visible after each switch. Each switch also hides the progress bar and
     * enables all the action buttons again.
     */
    private void showScreen(int screen) {
        mScreen = screen;
        mLoginLayout.setVisibility(screen == SCREEN_LOGIN ? View.VISIBLE : View.GONE);
        mPhoneLayout.setVisibility(screen == SCREEN_PHONE ? View.VISIBLE : View.GONE);
        mOtpLayout.setVisibility(screen == SCREEN_OTP ? View.VISIBLE : View.GONE);
        mAccountLayout.setVisibility(screen == SCREEN_ACCOUNT ? View.VISIBLE : View.GONE);
        showProgressBar(false);
    }

    /**
     * Any snackbar ends the progress state of the pending request.
     */
    private void showSnackbar(String message) {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back from the OTP step returns to the phone step, back from the account step returns to
        // sign-in, and back from sign-in leaves the activity.
        switch (mScreen) {
            case SCREEN_PHONE:
                // A Facebook sign-in stays unfinished until the phone is verified.
                if (mPresenter.isForFacebookLogin())
                    super.onBackPressed();
                else
                    showScreen(SCREEN_LOGIN);
                break;
            case SCREEN_OTP:
                // The SMS receiver is removed when leaving the OTP step.
                unregisterOtpReceiver();
                showScreen(SCREEN_PHONE);
                break;
            case SCREEN_ACCOUNT:
                showScreen(SCREEN_LOGIN);
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook callback registered in onCreate never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops any receiver still registered before the activity goes away.
        unregisterOtpReceiver();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showNetworkError() {
        showSnackbar(getString(R.string.could_not_connect));
    }

    @Override
    public void otherError() {
        showSnackbar(getString(R.string.something_went_wrong));
    }

    @Override
    public void onConfigReceived() {
        showProgressBar(false);
    }

    @Override
    public void showLoginScreen() {
        showScreen(SCREEN_LOGIN);
    }

    @Override
    public void finishAndStartHomeScreen() {
        IntentTools.startHomeScreen(this);
        // Finishing means back from the home screen does not return to sign-in.
        finish();
    }

    @Override
    public void displayHomeScreen() {
        // Unlike finishAndStartHomeScreen, this path also removes the SMS receiver and hides the
        // progress bar.
        unregisterOtpReceiver();
        showProgressBar(false);
        IntentTools.startHomeScreen(this);
        finish();
    }

    @Override
    public void setOtp(String otp) {
        mOtpEdittext.setText(otp);
        // Puts the cursor after the last digit.
        mOtpEdittext.setSelection(otp.length());
    }

    /**
     * Reads the OTP out of the incoming SMS; without the SMS permission the code is typed.
     */
    @Override
    public void registerOtpReceiver() {
        // A second call while a receiver is registered does nothing, so at most one exists.
        if (mOtpReceiver != null)
            return;
        // The permission prompt runs asynchronously. The receiver is registered either way, but
        // SMS broadcasts reach it only once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_RECEIVE_SMS);
        }
        mOtpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast can hold several message parts; they are scanned in order until
                // one yields a code.
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (messages == null)
                    return;
                for (SmsMessage message : messages) {
                    if (message == null || message.getMessageBody() == null)
                        continue;
                    Matcher matcher = OTP_PATTERN.matcher(message.getMessageBody());
                    if (matcher.find()) {
                        // Only the first match is passed on, and the remaining parts are ignored.
                        mPresenter.onOtpReceived(matcher.group(1));
                        return;
                    }
                }
            }
        };
        // Registered at runtime on this activity, so the receiver lives only until
        // unregisterOtpReceiver or onDestroy.
        registerReceiver(mOtpReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    public void unregisterOtpReceiver() {
        // The null check allows repeated calls, and clearing the field lets registerOtpReceiver
        // register again.
        if (mOtpReceiver != null) {
            unregisterReceiver(mOtpReceiver);
            mOtpReceiver = null;
        }
    }

    @Override
    public void onLoginAttemptFailed() {
        showSnackbar(getString(R.string.invalid_login));
    }

    @Override
    public void displayVerifyOtpScreen() {
        // The field is emptied so a code from an earlier attempt does not remain. With country
        // code 1 and number 5550100, the title gets "+1 5550100".
        mOtpEdittext.setText("");
        mOtpTitle.setText(getString(R.string.otp_title, "+" + BuildConfig.COUNTRY_CODE + " " + mPhoneNumber));
        showScreen(SCREEN_OTP);
    }

    @Override
    public void displayRegistrationError() {
        showSnackbar(getString(R.string.registration_error));
    }

    @Override
    public void enableRegisterButton() {
        // Enables only the Get OTP button; the other buttons keep their current state.
        mGetOtpButton.setEnabled(true);
    }

    @Override
    public void showAlreadyRegisteredError() {
        showSnackbar(getString(R.string.already_registered));
    }

    @Override
    public void displaySetPasswordScreen() {
        // Leaving the OTP step, so the SMS receiver is no longer needed.
        unregisterOtpReceiver();
        showScreen(SCREEN_ACCOUNT);
    }

    @Override
    public void showOtpRequestError() {
        showSnackbar(getString(R.string.otp_request_error));
    }

    @Override
    public void displayOTPExpired(String message) {
        // The server's message is shown when present. The generic expired text is used when that
        // message is null or empty.
        showSnackbar(TextUtils.isEmpty(message) ? getString(R.string.otp_expired) : message);
    }

    @Override
    public void showProgressBar(boolean visibility) {
        // One flag drives the indicator and all five action buttons, so no second request can be
        // started from these buttons while one is pending.
        mProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mSignInButton.setEnabled(!visibility);
        mFacebookButton.setEnabled(!visibility);
        mGetOtpButton.setEnabled(!visibility);
        mVerifyOtpButton.setEnabled(!visibility);
        mCreateAccountButton.setEnabled(!visibility);
    }

    @Override
    public void onFacebookLoginFailed() {
        showSnackbar(getString(R.string.facebook_login_failed));
    }

    @Override
    public void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData fb_data) {
        // Null data or a blank name falls back to the plain sign-up title.
        String name = fb_data != null ? fb_data.name : null;
        if (TextUtils.isEmpty(name))
            mPhoneTitle.setText(R.string.sign_up_phone_title);
        else
            mPhoneTitle.setText(getString(R.string.facebook_phone_title, name));
        showScreen(SCREEN_PHONE);
    }
}
