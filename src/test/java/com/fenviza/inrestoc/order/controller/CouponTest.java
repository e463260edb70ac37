/*
 * Exercises coupons in the cart against the fake server. A listed offer is picked, a code is typed
 * and applied, and the order placed carries the coupon and its discount. The second test checks
 * the refusals the app shows for unknown, out-of-date, used and under-minimum coupons. It then
 * sends orders straight to the server to check that the server refuses the same cases and stores
 * none of them.
 */
package com.fenviza.inrestoc.order.controller;

import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.bill;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.openCart;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.order;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.saveAddress;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.send;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.text;
import static org.junit.Assert.assertEquals;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20 coupons: a saved coupon picked, a code typed and applied; and the coupon's rules. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * The verdict on a code comes back as a toast, so the latest toast after settling is returned.
     */
    private static String apply(AppRun run, HomeScreenActivity home, String code) {
        Ui.type(home, "coupon_code", code);
        Ui.click(home, "apply_code");
        run.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSavedCouponIsPickedOrACodeTypedAndTheOrderCarriesIt() throws Exception {
        // Saved before sign-in, so the cart has an address to pick at index 0.
        saveAddress(backend, "4 Hosur Road", "Forum");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka", "Chicken 65");
        Ui.findText(home, "10% off on bills above ₹200");

        // FLAT50: 50 off the 480 before taxes
        Ui.pick(home, "multiple_offers_list", 1);
        run.settle();
        assertEquals("Offer Applied!", ShadowToast.getTextOfLatestToast());
        // 480 - 50 = 430; CGST and SGST are 2.5% of 430, 10.75 each; 430 + 21.50 = 451.50.
        assertEquals("CGST ₹10.75, SGST ₹10.75, Discount - ₹50.00, total ₹451.50", bill(home));

        // WELCOME10 typed: 10% of 480
        assertEquals("Offer Applied!", apply(run, home, "welcome10"));
        assertEquals("Applied!", text(home, "apply_code"));
        // The typed code replaces the picked offer: 48 off leaves 432, taxed 10.80 twice, 453.60
        // in all.
        assertEquals("CGST ₹10.80, SGST ₹10.80, Discount - ₹48.00, total ₹453.60", bill(home));

        Ui.pick(home, "address_list", 0);
        run.settle();
        Ui.click(home, "place_order");
        run.settle();
        // Index 0 is the data file's order, so the placed one is at 1; the code is stored as
        // typed, in lower case.
        JSONObject order = backend.server.stored("orders").getJSONObject(1);
        assertEquals("welcome10", order.getString("couponCode"));
        assertEquals(48.0, order.getDouble("discount"), 0.001);
        assertEquals(453.6, order.getDouble("totalCost"), 0.001);
    }

    @Test
    public void couponsAreRefusedOutsideTheirDatesMinimumBillAndUses() throws Exception {
        AppRun run = AppRun.signedIn();
        // Asha used WELCOME10 once already
        send(backend, order(3, "Paneer Tikka", 220, 2).put("couponCode", "WELCOME10").put("discount", 44));
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka");

        assertEquals("This promo code is not valid.", apply(run, home, "NOPE"));
        assertEquals("This offer is not valid today.", apply(run, home, "DIWALI20"));
        assertEquals("You have already used this offer.", apply(run, home, "WELCOME10"));
        // FLAT50 needs a bill of 400, and one Paneer Tikka is 220, so the bill stays 220 + 5.50 +
        // 5.50 + 30 delivery = 261.
        Ui.pick(home, "multiple_offers_list", 1);
        run.settle();
        assertEquals("Minimum Bill Amount to avail this offer should be ₹400.00", ShadowToast.getTextOfLatestToast());
        assertEquals("CGST ₹5.50, SGST ₹5.50, Delivery Charge ₹30.00, total ₹261.00", bill(home));

        // the server holds to the same rules when the order comes
        String refused = "POST /client/addOrder answered 400";
        // Refused in turn: a 220 bill under FLAT50's 400 minimum, a discount of 60 where FLAT50
        // gives 50, and DIWALI20 outside its dates.
        assertEquals(refused, send(backend, order(3, "Paneer Tikka", 220, 1).put("couponCode", "FLAT50").put("discount", 50)));
        assertEquals(refused, send(backend, order(3, "Paneer Tikka", 220, 2).put("couponCode", "FLAT50").put("discount", 60)));
        assertEquals(refused, send(backend, order(3, "Paneer Tikka", 220, 2).put("couponCode", "DIWALI20").put("discount", 88)));
        // Only the data file's order and the earlier WELCOME10 order are stored.
        assertEquals(2, backend.server.stored("orders").length());
    }
}
