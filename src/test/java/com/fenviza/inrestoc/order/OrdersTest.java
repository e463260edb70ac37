/*
 * Drives the My orders screen against the fake server from the Backend rule. Orders are placed
 * straight on the server with placeOrder, using the session cookie the signed-in app saved. The
 * first test then edits the stored orders, opens the screen from the drawer, and reads the order
 * cards, their expanded details and a pull to refresh. The second test ends the session, then
 * stops the server, and checks that each failure ends the wait and shows an error, even once the
 * screen was left.
 */
package com.fenviza.inrestoc.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25 My orders: current and previous orders, their details, pull to refresh; and its failures. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    static final String KORAMANGALA = "5a39f7e151d83df37799dfba";

    /**
     * JUnit builds a new test instance, and with it a new Backend object, for each test method.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Returns one menu line in the shape the order's menuItems array holds; callers may add
     * customization or addons to it, as the first test does for the pizza.
     */
    static JSONObject line(String id, String name, double cost, int quantity) throws Exception {
        return new JSONObject().put("vID", id).put("vTitle", name).put("iCost", cost).put("iQuantity", quantity)
                .put("pos_idine_sitemCode", 0);
    }

    /**
     * Places an order as the app's cart sends it (type 2 delivery, 3 pickup), on the session the
     * app signed in with, as another device of Asha's would; answers the server's answer.
     */
    public static JSONObject placeOrder(Backend backend, int type, double total, JSONObject... lines) throws Exception {
        // The lines keep the order they were given in, which is the order the card's summary lists
        // them.
        JSONObject order = new JSONObject().put("menuItems", new JSONArray(java.util.Arrays.asList(lines)))
                .put("discount", 0).put("loyaltyPoints", 0).put("payment_mode", 0)
                .put("username", "Asha Rao").put("email", "asha@example.com").put("mailid", "JFMM_asha@example.com")
                .put("phno", "919876543210").put("_id", "c0000000000000000000a001")
                .put("restId", KORAMANGALA).put("mrestId", KORAMANGALA).put("type", type).put("source", 1)
                .put("totalCost", total);
        // Only pickup (type 3) goes without an address. Any other type gets the Home address and a
        // delivery charge of 30, which the 366 totals include: 320 + 8 CGST + 8 SGST + 30.
        if (type != 3) {
            order.put("addr", new JSONObject().put("name", "Home").put("pincode", "560034")
                    .put("address", "12 1st Cross").put("landmark", "Koramangala").put("city", "Bengaluru")
                    .put("state", "Karnataka").put("locality", "Koramangala")).put("deliveryCharge", 30);
        }
        // Must run after AppRun.signedIn, since the cookie is read from the app's shared
        // preferences; with it the orders land in the list the app then fetches.
        String cookie = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        return new JSONObject(backend.call("POST", "/client/addOrder", cookie, order));
    }

    private static String text(View parent, String idName) {
        return ((TextView) parent.findViewById(Ui.id(idName))).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound view, so a card can
     * only be read once the list has laid it out.
     */
    private static View card(HomeScreenActivity home, String listId, int n) {
        RecyclerView list = Ui.find(home, listId);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /**
     * The drawer pick starts the fetch; Ui.pass and settle follow so that the lists are filled
     * before any assertion.
     */
    private static void openOrders(AppRun run) {
        Ui.nav(run.top(), "nav_item_user_orders");
        Ui.pass(2500);
        run.settle();
    }

    @Test
    public void myOrdersListsCurrentAndPreviousOrdersWithDetailsAndRefreshes() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        JSONObject pizza = line("m201", "Margherita Pizza", 300, 1)
                .put("customization", new JSONArray().put(new JSONObject().put("itemType", new JSONObject().put("name", "Size"))
                        .put("custItems", new JSONArray().put(new JSONObject().put("_id", "ci2012").put("menuitem", "Large")
                                .put("cost", 150).put("quantity", 1)))))
                .put("addons", new JSONArray().put(new JSONObject().put("_id", "a2011").put("menuitem", "Extra cheese")
                        .put("cost", 60).put("quantity", 1)));
        // The first placed order gets 1002, after the data file's 1001; 997.5 is 950 of items plus
        // CGST and SGST of 23.75 each.
        assertEquals("1002", placeOrder(backend, 3, 997.5, line("m101", "Paneer Tikka", 220, 2), pizza).getString("orderId"));
        placeOrder(backend, 2, 366, line("m202", "Chicken Biryani", 320, 1));
        // Index 0 is the data file's order, so index 1 is order 1002; status 3 moves it to the
        // previous list as Delivered, while 1003 stays current as Processing.
        backend.server.stored("orders").getJSONObject(1).put("status", 3);

        openOrders(run);

        assertNull("the wait is over", Ui.dialog());
        View current = card(home, "rv_order", 0);
        assertEquals("#1003", text(current, "order_id"));
        assertEquals("Processing", text(current, "order_status"));
        assertEquals("DELIVERY", text(current, "order_type"));
        assertEquals("Cash on Delivery", text(current, "paymentMode"));
        assertEquals("Chicken Biryani", text(current, "ordereditems"));
        assertEquals("₹366.00", text(current, "cost_right"));
        View previous = card(home, "rv_prev_order", 0);
        assertEquals("#1002", text(previous, "order_id"));
        assertEquals("Delivered", text(previous, "order_status"));
        assertEquals("PICK UP", text(previous, "order_type"));
        assertEquals("Cash on Pickup", text(previous, "paymentMode"));
        // A quantity shows as (x2) only when it is above 1; the pizza's size and add-on are left
        // out of this summary.
        assertEquals("Paneer Tikka (x2), Margherita Pizza", text(previous, "ordereditems"));

        previous.findViewById(Ui.id("cv")).performClick();
        run.settle();
        assertTrue(previous.findViewById(Ui.id("details_layout")).isShown());
        // 950 = 220 x 2 for the tikka + 300 for the pizza + 150 for Large + 60 for Extra cheese.
        assertEquals("₹950.00", text(previous, "subTotal"));
        LinearLayout taxes = previous.findViewById(Ui.id("taxes_layout"));
        // One row per tax, CGST first; 23.75 is 2.5% of 950.
        assertEquals(2, taxes.getChildCount());
        assertEquals(" CGST", text(taxes.getChildAt(0), "item_name"));
        assertEquals("₹23.75", text(taxes.getChildAt(0), "item_price"));
        RecyclerView lines = previous.findViewById(Ui.id("rv_ordered_items_detail"));
        assertEquals("items with their size and add-on", 4, lines.getAdapter().getItemCount());
        // the data file's delivered order follows, with its own details
        View past = card(home, "rv_prev_order", 1);
        assertEquals("#1001 Masala Omelette, Fresh Lime Soda ₹240.00", text(past, "order_id") + " "
                + text(past, "ordereditems") + " " + text(past, "cost_right"));
        past.findViewById(Ui.id("cv")).performClick();
        run.settle();
        assertEquals("₹200.00", text(past, "subTotal"));

        // Placed after the screen has loaded, so only the refresh can bring in order 1004, which
        // lists ahead of 1003.
        placeOrder(backend, 2, 366, line("m202", "Chicken Biryani", 320, 1));
        SwipeRefreshLayout refresh = Ui.find(home, "order_swipe_refresh_layout");
        Ui.pullDown(refresh);
        Ui.pass(2500);
        run.settle();
        assertEquals(2, ((RecyclerView) Ui.find(home, "rv_order")).getAdapter().getItemCount());
        assertEquals("#1004", text(card(home, "rv_order", 0), "order_id"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void ordersThatCannotBeFetchedStopTheWaitOnTheScreenOrAfterItWasLeft() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        // Gives the server an order to return, so the failed read is the only reason no list
        // shows.
        placeOrder(backend, 2, 366, line("m202", "Chicken Biryani", 320, 1));

        // the session ended elsewhere: the orders cannot be read
        backend.call("GET", "/client/logout", FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"), null);
        // With the session gone the fetch fails: the wait ends, ERROR ! shows, the orders view
        // stays hidden and the spinner is off.
        openOrders(run);
        assertNull(Ui.dialog());
        Ui.findText(home, "ERROR !");
        assertFalse(Ui.shows(home, "ordersView"));
        assertFalse(((SwipeRefreshLayout) Ui.find(home, "order_swipe_refresh_layout")).isRefreshing());

        // no connection, and the screen is left before the request goes out
        backend.server.stop();
        // The orders screen is opened and left for home at once, before Ui.pass lets the request
        // fail.
        Ui.nav(home, "nav_item_user_orders");
        run.settle();
        Ui.nav(home, "nav_item_home");
        Ui.pass(2500);
        run.settle();
        // The late failure must not bring the orders screen back or leave a dialog up, yet its
        // connection error still shows on home.
        assertEquals(home, run.top());
        assertTrue(Ui.shows(home, "home_outlet_name"));
        assertNull(Ui.dialog());
        Ui.findText(home, "Could not connect. Please check your internet connection.");
    }
}
