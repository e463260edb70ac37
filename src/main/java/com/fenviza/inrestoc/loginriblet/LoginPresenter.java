/*
 * Coordinates the login screens: it takes user actions from the View, starts the matching
 * interactor, and turns each interactor callback into a View call. LoginRouter holds the current
 * login state and, for the Facebook path, the FacebookData waiting for a phone number.
 * onLoginSuccess and onAccountCreated, which the OTP-verified Facebook path and fbLoginSuccess
 * with a phone number both reach, set LOGIN_COMPETE and fetch the app config, so onConfigReceived
 * then opens the home screen; in any other state a config arrival only readies the login screen.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;

public class LoginPresenter implements AppConfigInteractor.Callback, FacebookLoginInteractor.Callback,
        LoginInteractor.Callback, UserRegistrationInteractor.Callback {

    private static final String TAG = "LoginPresenter";
    private View mView;
    private LoginRouter mRouter;

    public LoginPresenter(View view) {
        this.mView = view;
        mRouter = new LoginRouter();
    }

    /**
     * Call once when the screen starts; the choice rests on the stored connect.sid cookie and the
     * current Facebook access token.
     */
    public void onCreate() {
        String sessionCookie = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        // A session and a Facebook token with the Facebook login not complete resume the phone
        // number step: the FacebookData is rebuilt from the fbusername preference saved in
        // fbLoginSuccess and the vUserName of the first customer_table row.
        if (sessionCookie != null && AccessToken.getCurrentAccessToken() != null && !FenviZaApplication.isFBLoginComplete()) {
            FenviZaJSONParser.FacebookData fbData = new FenviZaJSONParser.FacebookData();
            fbData.name = FenviZaApplication.getInstance().getSharedPreferenceItem("fbusername");
            Cursor cursor = DatabaseWrapper.getInstance(getContext()).query("customer_table", null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                fbData.email = cursor.getString(cursor.getColumnIndex("vUserName"));
            }
            if (cursor != null)
                cursor.close();

            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
            mRouter.setStateObject(fbData);
            mView.displayGetPhoneNoScreen(fbData);
        } else if (sessionCookie != null) {
            mView.finishAndStartHomeScreen();
        } else {
            mView.showLoginScreen();
            // The config is fetched while the login screen shows; unless a login has completed by
            // then, its arrival only clears the cookie and notifies the view.
            new AppConfigInteractor(this).getAppConfig();
        }

    }

    public void handleLogin(String username, String password) {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.NORMAL_SIGNIN);
        // Trims only non-empty input; TextUtils.isEmpty is true for null too, so a null username
        // is passed through as is.
        new LoginInteractor(this).handleLogin(TextUtils.isEmpty(username) ? username : username.trim(), password);
    }

    @Override
    public void onConfigReceived() {
        // LOGIN_COMPETE is set by onLoginSuccess and onAccountCreated just before they fetch the
        // config.
        if (mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.LOGIN_COMPETE) {
            mView.displayHomeScreen();
        } else {
            // Outside a completed login, any stored session cookie is cleared before the view is
            // told.
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            mView.onConfigReceived();
        }
    }

    public void getOTP(String phoneNumber, String countryCode) {
        new UserRegistrationInteractor(this).getAuthCodeFromServer(null, phoneNumber);
    }

    @Override
    public void onOtpRequested() {
        mView.displayVerifyOtpScreen();
    }

    @Override
    public void alreadyRegistered() {
        mView.showAlreadyRegisteredError();
    }

    @Override
    public void onRegistrationError() {
        mView.enableRegisterButton();
    }

    @Override
    public void otpServerError() {
        mView.showOtpRequestError();
    }

    @Override
    public void otpExpired(String message) {
        mView.displayOTPExpired(message);
    }

    @Override
    public void onOtpVerificationSuccess(String phoneNumber) {
        // After Facebook sign-in, the verified number completes the account: the parked
        // FacebookData plus this number go to customer_table and the saved fbusername preference
        // is cleared.
        if (mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN) {
            UserRegistrationInteractor interactor = new UserRegistrationInteractor(this);
            FenviZaJSONParser.FacebookData fb_data = (FenviZaJSONParser.FacebookData) mRouter.getStateObject();
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", null);
            interactor.storeCustomerDataToDB(fb_data.email, fb_data.name, phoneNumber);
            onAccountCreated();
        } else {
            // In any other state the next screen is password setup.
            mView.displaySetPasswordScreen();
        }
    }

    @Override
    public void onAccountCreated() {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.LOGIN_COMPETE);
        new AppConfigInteractor(this).getAppConfig();
    }

    @Override
    public void onFacebookLoginFailed() {
        mView.onFacebookLoginFailed();
    }

    @Override
    public void fbLoginSuccess(FenviZaJSONParser.FacebookData fb_data) {
        // A null result is treated as a failed Facebook login.
        if (fb_data == null) {
            Log.i(TAG, "fbLoginSuccess, result is null");
            onFacebookLoginFailed();
            return;
        }

        // With a phone number already known, the account is stored and finished at once; otherwise
        // the name is saved and the FacebookData parked in the router until
        // onOtpVerificationSuccess gets a verified number.
        if (fb_data.phoneNumber != null && !TextUtils.isEmpty(fb_data.phoneNumber)) {
            new UserRegistrationInteractor(this).storeCustomerDataToDB(fb_data.email, fb_data.name, fb_data.phoneNumber);
            onAccountCreated();
        } else {
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", fb_data.name);
            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
            mRouter.setStateObject(fb_data);
            mView.displayGetPhoneNoScreen(fb_data);
        }

    }

    @Override
    public void registerError() {
        mView.displayRegistrationError();
    }

    @Override
    public void onOtpReceived(String otp) {
        mView.setOtp(otp);
    }

    @Override
    public void registerOtpReceiver() {
        mView.registerOtpReceiver();
    }

    public void verifyOTP(String phoneNumber, String otp) {
        new UserRegistrationInteractor(this).verifyOTP(otp, phoneNumber);
    }

    public void registerAccount(String name, String email, String phoneNumber, String password) {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.SIGN_UP);
        new UserRegistrationInteractor(this).registerAccount(email, password, phoneNumber, name);
    }

    public void onFacebookLoginSuccess(String userAccessToken) {
        new FacebookLoginInteractor(this).onFacebookLogin(userAccessToken);
    }

    /**
     * True while the router is in FACEBOOK_SIGN_IN, set by onCreate and fbLoginSuccess when a
     * phone number is still needed.
     */
    public boolean isForFacebookLogin() {
        return mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN;
    }

    @Override
    public void onLoginSuccess() {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.LOGIN_COMPETE);
        new AppConfigInteractor(this).getAppConfig();
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public void invalidLogin() {
        mView.onLoginAttemptFailed();
    }

    @Override
    public void networkError() {
        mView.showNetworkError();
    }

    @Override
    public void otherError() {
        mView.otherError();
    }

    @Override
    public void onErrorReceived() {
        mView.showProgressBar(false);
    }

    /**
     * Screen-side operations the presenter drives; getContext also backs the interactors' network
     * requests and database access.
     */
    interface View {
        Context getContext();

        void showNetworkError();

        void otherError();

        void onConfigReceived();

        void showLoginScreen();

        void finishAndStartHomeScreen();

        void displayHomeScreen();

        void setOtp(String otp);

        void registerOtpReceiver();

        void unregisterOtpReceiver();

        void onLoginAttemptFailed();

        void displayVerifyOtpScreen();

        void displayRegistrationError();

        void enableRegisterButton();

        void showAlreadyRegisteredError();

        void displaySetPasswordScreen();

        void showOtpRequestError();

        void displayOTPExpired(String message);

        void showProgressBar(boolean visibility);

        void onFacebookLoginFailed();

        void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData fb_data);
    }
}
