/*
 * Stand-in for the PayPal Android SDK's PayPalPayment (the PayPal SDK is not served here): the
 * amount, currency, description and intent of one payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    final BigDecimal mAmount;
    final String mCurrencyCode;
    final String mShortDescription;
    final String mPaymentIntent;

    /**
     * The values are stored without any check; the SDK's PayPalPayment offers isProcessable() to
     * check them, which this stub does not have.
     */
    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        mAmount = amount;
        mCurrencyCode = currencyCode;
        mShortDescription = shortDescription;
        mPaymentIntent = paymentIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAmount == null ? null : mAmount.toPlainString());
        dest.writeString(mCurrencyCode);
        dest.writeString(mShortDescription);
        dest.writeString(mPaymentIntent);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel source) {
            String amount = source.readString();
            return new PayPalPayment(amount == null ? null : new BigDecimal(amount), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
