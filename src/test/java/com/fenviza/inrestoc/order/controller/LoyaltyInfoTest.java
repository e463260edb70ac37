/*
 * Checks loyalty points in the cart. A delivered order of 5000 is stored on the server to earn
 * points, and then the popup, the redeem checkbox and the bill are read as the cart grows. A
 * coupon is tried against the points, and the order placed carries the points redeemed; the
 * server's balance and its refusals are then checked by direct calls. Two smaller tests check that
 * the popup sits in the menu screen's window before and after a rotation, and that a config
 * without maxRedeem lets no points be redeemed.
 */
package com.fenviza.inrestoc.order.controller;

import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.bill;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.card;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.openCart;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.order;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.saveAddress;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.send;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.tap;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.MenuTest;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21 loyalty points: earned from past orders, seen, redeemed within the rules. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyInfoTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void pointsEarnedFromPastOrdersAreShownAndRedeemedWithinTheRules() throws Exception {
        // 5 points for each 250 of a paid order (none for the data file's order of 240); at most 20% of
        // the cart, from a cart of 250
        backend.server.outlet("5a39f7e151d83df37799dfba").getJSONObject("config").getJSONObject("loyaltyInfo")
                .put("minAmt", 250);
        // A delivered order for the signed-in customer: 5000 / 250 = 20 steps of 5 points, 100 in
        // all.
        backend.server.stored("orders").put(new JSONObject().put("userId", "c0000000000000000000a001")
                .put("orderId", "900").put("totalCost", 5000).put("time", System.currentTimeMillis()).put("status", 3));
        saveAddress(backend, "4 Hosur Road", "Forum");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka");
        // The popup is reached through the LoyaltyInfo singleton, not through the activity's
        // views.
        assertEquals("You have 100 loyalty points", ((TextView) LoyaltyInfo.getInstance().popupWindow.getContentView()
                .findViewById(Ui.id("loyalty_value"))).getText().toString());

        CheckBox redeem = Ui.find(home, "apply_loyalty_points");
        // One Paneer Tikka is 220, under the 250 minimum, so the box starts disabled.
        assertEquals("Add items worth ₹250 or more to redeem your points", text(home, "redeem_error"));
        assertFalse(redeem.isEnabled());
        tap(run, card(home, "Paneer Tikka"), "add_menu");
        // Two tikkas make 440, and 20% of 440 is 88 of the 100 points.
        assertEquals("Redeem 88 of your 100 points", text(home, "loyalty_text"));
        assertFalse(Ui.shows(home, "redeem_error"));
        Ui.click(home, "loyalty_layout");
        run.settle();
        // 440 - 88 = 352; 2.5% of 352 is 8.80 each for CGST and SGST; 352 + 17.60 = 369.60.
        assertEquals("CGST ₹8.80, SGST ₹8.80, Loyalty Points - ₹88.00, total ₹369.60", bill(home));

        // a coupon and points exclude each other here
        Ui.pick(home, "multiple_offers_list", 0);
        run.settle();
        // Picking an offer unticks the points; ticking them again drops the offer, so the bill
        // returns to the points-only one.
        assertFalse(redeem.isChecked());
        Ui.click(home, "loyalty_layout");
        run.settle();
        assertTrue(redeem.isChecked());
        assertEquals("Apply Code", text(home, "apply_code"));
        assertEquals("CGST ₹8.80, SGST ₹8.80, Loyalty Points - ₹88.00, total ₹369.60", bill(home));

        Ui.pick(home, "address_list", 0);
        run.settle();
        Ui.click(home, "place_order");
        run.settle();
        // Index 2 comes after the data file's order and the 5000 order added above.
        assertEquals(88, backend.server.stored("orders").getJSONObject(2).getInt("loyaltyPoints"));
        // 100 - 88 + 5 for the new order's 369.60
        String session = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        assertEquals(17, new JSONObject(backend.call("GET", "/client/getUserLoyalty?restId=5a39f7e151d83df37799dfba"
                + "&phoneNo=919876543210", session, null)).getInt("points"));
        // the server redeems no more than the customer holds, nor below the cart minimum
        assertEquals("POST /client/addOrder answered 400", send(backend, order(3, "Paneer Tikka", 220, 2).put("loyaltyPoints", 18)));
        assertEquals("POST /client/addOrder answered 400", send(backend, order(3, "Paneer Tikka", 220, 1).put("loyaltyPoints", 10)));
        assertTrue(send(backend, order(3, "Paneer Tikka", 220, 2).put("loyaltyPoints", 17)).contains("orderId"));
    }

    /**
     * The same delivered order as in the first test, for tests that only need points to exist.
     */
    private void earnPoints() throws Exception {
        backend.server.stored("orders").put(new JSONObject().put("userId", "c0000000000000000000a001")
                .put("orderId", "900").put("totalCost", 5000).put("time", System.currentTimeMillis()).put("status", 3));
    }

    /** The points popup shows, in the window of this screen. */
    private static void assertPopupOn(Activity screen) {
        PopupWindow popup = LoyaltyInfo.getInstance().popupWindow;
        assertTrue(popup.isShowing());
        // The tokens match only when the popup was attached to that activity's window.
        assertEquals(screen.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
    }

    @Test
    public void thePointsPopupIsShownOnTheMenuScreenAlsoAfterTheDeviceTurns() throws Exception {
        earnPoints();
        AppRun run = AppRun.signedIn();
        assertPopupOn(MenuTest.openMenu(run, "Koramangala"));
        // run.top() is read again after the turn, so the popup is checked against whichever screen
        // is on top then.
        run.rotate();
        assertPopupOn(run.top());
    }

    @Test
    public void rulesWithoutARedeemLimitLetNoPointsBeRedeemed() throws Exception {
        backend.server.outlet("5a39f7e151d83df37799dfba").getJSONObject("config").getJSONObject("loyaltyInfo")
                .remove("maxRedeem");
        earnPoints();
        HomeScreenActivity home = openCart(AppRun.signedIn(), "Koramangala", "Paneer Tikka");
        // With maxRedeem removed, the points are still counted and shown, but none can be
        // redeemed.
        assertEquals("Redeem 0 of your 260 points", text(home, "loyalty_text"));
    }
}
