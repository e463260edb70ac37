/*
 * Static input checks that return false for null or empty text before applying any pattern.
 */
package com.fenviza.inrestoc.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringTools {

    public static boolean isValidEmail(String mail) {
        if (!TextUtils.isEmpty(mail))
            return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
        else
            return false;
    }

    public static boolean isValidPhoneNo(String mob) {
        // Exactly 10 characters are required before the phone pattern runs, so an 11-character
        // number fails without being matched.
        if (!TextUtils.isEmpty(mob) && mob.length() == 10)
            return Patterns.PHONE.matcher(mob).matches();
        else
            return false;
    }

    public static boolean isValidGuestCount(String count) {
        // Any non-empty text counts as a guest count, digits or not.
        return !TextUtils.isEmpty(count);
    }
}
