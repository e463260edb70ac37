/*
 * Stateless helpers used across screens. Some read application-wide state, namely the config and
 * the chosen outlet on FenviZaApplication. The add-on checks both test counts and tell the user
 * through a toast when a limit is broken. The two view animations work as a pair that shows and
 * hides a panel by animating its layout height; the rest are small pure functions or
 * system-service calls.
 */
package com.fenviza.inrestoc.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * A missing connectivity service answers false instead of throwing; a network that is still
     * connecting also counts as offline.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Pay-and-reserve is switched on per outlet in the app config; the chosen outlet decides.
     */
    public static boolean isPayAndReserveEnabledOutlet() {
        // Before the config has loaded, either the config or its list can be absent; that, or an
        // outlet index outside the list such as -1, reads as disabled. Example: payReserveEnable
        // [0, 1] with placeSpinner 1 gives true, and with placeSpinner 0 gives false.
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int outlet = FenviZaApplication.placeSpinner;
        return config != null && config.payReserveEnable != null && outlet >= 0
                && outlet < config.payReserveEnable.size() && config.payReserveEnable.get(outlet) == 1;
    }

    public static int dpToPx(Resources resources, int dp) {
        // Rounds rather than truncates: 16 dp at density 2.0 gives 32 px, and 3 dp at density 1.5
        // gives 4.5, which rounds to 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Why a reservation was cancelled: 0 by the guest, 1 by the restaurant, 2 a no-show at the
     * reserved time; the comment left with the cancellation follows.
     */
    public static String getDeleteReason(int delType, String seatDateText, String seatTimeText, String comments) {
        // Only delType 2 uses the seat texts; unknown codes get the bare default text.
        String reason;
        switch (delType) {
            case 0:
                reason = "Cancelled by you";
                break;
            case 1:
                reason = "Cancelled by the restaurant";
                break;
            case 2:
                reason = "No show on " + seatDateText + " at " + seatTimeText;
                break;
            default:
                reason = "Cancelled";
        }
        // Blank or whitespace-only comments are dropped and others are trimmed: delType 2, "05
        // MAR", "7:35 PM" and comment " late " give "No show on 05 MAR at 7:35 PM: late".
        if (comments != null && !comments.trim().isEmpty()) {
            reason += ": " + comments.trim();
        }
        return reason;
    }

    /** Shows the view, growing it from no height to its own. */
    public static void expandView(final View view) {
        // Measures at the parent's exact width with unbounded height to find the height the
        // content wants; the parent must already be laid out, or its width reads as 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is forced small before the view becomes visible, so it does not show at full
        // size for a frame before the animation starts.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT so later content changes
                // can resize the view; in between it scales with interpolatedTime, e.g. 0.5 of a
                // 200 px target is 100 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // One millisecond per dp of height: 300 px at density 2.0 lasts 150 ms. The floor of 1
        // keeps a zero-height view from getting a zero duration.
        animation.setDuration(Math.max(1, (int) (targetHeight / view.getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    /** Hides the view, shrinking it to no height. */
    public static void collapseView(final View view) {
        // Uses the last measured height, so the view must have been laid out; a view that was
        // never measured starts at 0 and simply vanishes on the last frame.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height is reset to WRAP_CONTENT once the view is GONE, so a later expandView
                // measures the real content height again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Example: 200 px at interpolatedTime 0.25 gives 200 - 50 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(Math.max(1, (int) (initialHeight / view.getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    /**
     * Takes the service from the given activity; a null view is ignored rather than dereferenced.
     */
    public static void hideKeyPad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Takes the service from the view's own context, so the view must not be null here.
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The outlet's locality is named in the address the device was located at. */
    public static boolean checkForLocality(String locality, String address) {
        if (locality == null || address == null || locality.trim().isEmpty()) {
            return false;
        }
        // Case-insensitive substring test on the trimmed locality: " Park " matches "12 park
        // street"; a blank locality never matches.
        return address.toLowerCase(Locale.ENGLISH).contains(locality.trim().toLowerCase(Locale.ENGLISH));
    }

    /**
     * May one more add-on of the candidate's category be ticked? Only while fewer than its
     * category's maximum are ticked; a maximum of 0 means no limit.
     */
    public static boolean checkAddonCount(LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory,
                                          ArrayList<String> selectedAddonIds, MenuAddons candidate) {
        // The limit is read from the candidate itself; a category that is not in the map allows
        // the tick.
        ArrayList<MenuAddons> category = addonsByCategory.get(candidate.categoryName);
        if (category == null || candidate.addonsMax == 0) {
            return true;
        }
        int selected = countSelected(category, selectedAddonIds);
        // Counts what is ticked now: with a maximum of 2, one ticked allows another, while two
        // ticked refuse it and show the toast.
        if (selected >= candidate.addonsMax) {
            FenviZaApplication.getInstance().showToast(candidate.categoryName + " allows at most " + candidate.addonsMax);
            return false;
        }
        return true;
    }

    /**
     * Every add-on category with a minimum or maximum has between the two ticked (both
     * inclusive, a maximum of 0 meaning none); the first that has not is named in a toast.
     */
    public static boolean checkAddonCount(LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory,
                                          Menu menu, ArrayList<String> selectedAddonIds) {
        // A menu with no add-ons passes without looking at the map.
        if (menu.addons == null || menu.addons.length == 0) {
            return true;
        }
        for (Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
            // Limits come from the first add-on of each category, so each list must be non-empty;
            // categories are checked in the map's insertion order, which decides which one the
            // toast names.
            int min = entry.getValue().get(0).addonsMin;
            int max = entry.getValue().get(0).addonsMax;
            if (min != 0 || max != 0) {
                int selected = countSelected(entry.getValue(), selectedAddonIds);
                // && binds tighter than ||, so this reads as selected < min, or a set max with
                // selected > max. Example: min 1, max 2 fails for 0 or 3 ticked; min 1, max 0
                // passes any count from 1 up.
                if (selected < min || max != 0 && selected > max) {
                    FenviZaApplication.getInstance().showToast(entry.getKey() + " range is (Min. " + min + " - Max. " + max + ")");
                    return false;
                }
            }
        }
        return true;
    }

    private static int countSelected(ArrayList<MenuAddons> category, ArrayList<String> selectedAddonIds) {
        int selected = 0;
        for (MenuAddons addon : category) {
            for (String id : selectedAddonIds) {
                // Ids match case-insensitively, one count per match, so an id listed twice in
                // selectedAddonIds counts twice.
                if (addon.mId.equalsIgnoreCase(id)) {
                    selected++;
                }
            }
        }
        return selected;
    }

    /** Each mandatory customization has one of its items chosen. */
    public static boolean checkMandatoryFields(ArrayList<String> selectedParentIds, ArrayList<String> mandatoryIds) {
        // An empty mandatory list passes; contains uses equals, so the ids must match
        // case-sensitively.
        for (String mandatory : mandatoryIds) {
            if (!selectedParentIds.contains(mandatory)) {
                return false;
            }
        }
        return true;
    }

    /** A cart line id such as "menuId_2" holds the separator that marks an extra customized copy. */
    public static boolean hasSeparator(char separator, String id) {
        // With '_', "menuId" gives false, and a null id also gives false.
        return id != null && id.indexOf(separator) >= 0;
    }
}
