/*
 * Static helpers that each build an Intent and start it from the given context: three open app
 * screens and one opens the phone dialer.
 */
package com.fenviza.inrestoc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

public class IntentTools {

    public static void startHomeScreen(Context context) {
        Intent intent = new Intent(context, HomeScreenActivity.class);
        context.startActivity(intent);
    }

    public static void startCallScreen(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A plus sign is always prefixed, so "441234567" becomes tel:+441234567. ACTION_DIAL only
        // fills in the dialer and does not place the call.
        intent.setData(Uri.parse("tel:+" + number));
        context.startActivity(intent);
    }

    public static void startLoginScreen(Context context) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        context.startActivity(intent);
    }

    public static void startForgotScreen(Context context, String email) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        // The address travels under the extra key "email", which the receiving screen must read.
        intent.putExtra("email", email);
        context.startActivity(intent);
    }
}
