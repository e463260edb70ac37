package com.fenviza.inrestoc.paypal;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * PayPal settings handed to PaymentActivity with every payment.
 */
public class PayPalConfig {

    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX);
}
