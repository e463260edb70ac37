package com.fenviza.inrestoc.loginriblet;

/**
 * Keeps the step the sign-in is at, and the object that step carries (the Facebook data while
 * the phone number of a Facebook sign-in is verified).
 */
public class LoginRouter {

    public enum LOGIN_STATE {
        FACEBOOK_SIGN_IN,
        NORMAL_SIGNIN,
        LOGIN_COMPETE,
        SIGN_UP
    }

    private LOGIN_STATE mState;
    private Object mStateObject;

    public void setLoginState(LOGIN_STATE state) {
        mState = state;
    }

    public LOGIN_STATE getCurrentState() {
        return mState;
    }

    public void setStateObject(Object stateObject) {
        mStateObject = stateObject;
    }

    public Object getStateObject() {
        return mStateObject;
    }
}
