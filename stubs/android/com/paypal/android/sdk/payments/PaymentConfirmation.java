/*
 * Stand-in for the PayPal Android SDK's PaymentConfirmation (the PayPal SDK is not served here).
 * Only tests make one, for the stand-in PaymentActivity to answer a paid sale with.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final String mJson;

    public PaymentConfirmation(JSONObject json) {
        mJson = json.toString();
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            try {
                return new PaymentConfirmation(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new PaymentConfirmation(new JSONObject());
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
