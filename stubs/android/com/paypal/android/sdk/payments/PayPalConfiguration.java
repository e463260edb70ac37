/*
 * Stand-in for the PayPal Android SDK's PayPalConfiguration (the PayPal SDK is not served here):
 * the environment handed to PaymentActivity.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    String mEnvironment;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the environment is kept and parceled; the SDK's configuration also carries settings
        // such as the client id.
        dest.writeString(mEnvironment);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel source) {
            return new PayPalConfiguration().environment(source.readString());
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
