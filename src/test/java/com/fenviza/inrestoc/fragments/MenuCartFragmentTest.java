/*
 * Tests the cart and orders, and provides public helpers that other tests import. openCart opens
 * the menu, adds items and opens the cart; card, tap and text reach views by title and id; bill
 * reads the bill rows. order and send call addOrder directly on the app's session to check the
 * server's own rules. Tests that change stored data (addresses, menu add-ons) do so before
 * AppRun.signedIn, so the app loads the changed data. Prices work out as item totals plus 5% tax
 * split into CGST and SGST, plus a delivery charge below the area's threshold.
 */
package com.fenviza.inrestoc.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.MenuTest;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J19 the cart, J23 a cash order then My orders, and the rules the order rests on. */
@RunWith(RobolectricTestRunner.class)
public class MenuCartFragmentTest {
    /**
     * Key of the signed-in customer's account on the stub server; other tests import it.
     */
    public static final String ASHA = "JFMM_asha@example.com";

    @Rule
    public final Backend backend = new Backend();

    /** Asha has this address saved on the server (the menu fetches it into the device's table). */
    public static void saveAddress(Backend backend, String address, String landmark) throws Exception {
        // Replaces the account's addresses with a single entry with id ad1; it must run before
        // sign-in for the menu to fetch it.
        backend.server.account(ASHA).put("addresses", new JSONArray().put(new JSONObject().put("_id", "ad1")
                .put("name", "Home").put("address", address).put("landmark", landmark).put("city", "Bengaluru")
                .put("state", "Karnataka").put("pincode", "560095").put("phno", "919876543210")));
    }

    /** The shown card (menu or cart line) that holds this title. */
    public static View card(Activity activity, String title) {
        View view = Ui.findText(activity, title);
        // Walks up from the title until it reaches a view with id cv; the title must sit inside
        // such a card, or the cast fails once the walk passes the view tree.
        while (view.getId() != Ui.id("cv")) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void tap(AppRun run, View parent, String idName) {
        parent.findViewById(Ui.id(idName)).performClick();
        run.settle();
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) Ui.find(activity, idName)).getText().toString();
    }

    /**
     * Orders at Koramangala for home delivery in the locality (pickup when null), adds one of each
     * item (without options) from the menu's first pages and opens the cart from the cart bar.
     */
    public static HomeScreenActivity openCart(AppRun run, String locality, String... items) {
        HomeScreenActivity home = MenuTest.openMenu(run, locality);
        for (String item : items) {
            // Each item is found by its title, so it must be on a page the menu is showing; an
            // empty items list adds nothing.
            tap(run, card(home, item), "add_button");
        }
        // Tapping the bottom bar opens the cart.
        Ui.click(home, "bottom_layout");
        run.settle();
        return home;
    }

    /** The bill: "name amount" of each row, then the grand total. */
    public static String bill(Activity activity) {
        ViewGroup rows = Ui.find(activity, "billing_layout");
        StringBuilder bill = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row gives "CGST ₹19.25, " and so on, and the total comes last: "CGST ₹19.25,
            // SGST ₹19.25, total ₹808.50".
            bill.append(((TextView) row.findViewById(Ui.id("item_name"))).getText().toString().trim()).append(' ')
                    .append(((TextView) row.findViewById(Ui.id("item_price"))).getText()).append(", ");
        }
        return bill.append("total ").append(text(activity, "grand_total_val")).toString();
    }

    /** An order for Koramangala of one line, as the cart sends it. */
    public static JSONObject order(int type, String item, double cost, int quantity) throws Exception {
        // A single line with item id m1. The tests send type 2 together with an address, and type
        // 3 with no address, which is the type the app's own pickup order stores.
        return new JSONObject().put("menuItems", new JSONArray().put(new JSONObject().put("vID", "m1").put("vTitle", item)
                .put("iCost", cost).put("iQuantity", quantity))).put("restId", "5a39f7e151d83df37799dfba").put("type", type);
    }

    /** Sends the order to addOrder on the app's session: the answer, or the error status. */
    public static String send(Backend backend, JSONObject order) throws Exception {
        try {
            // Sends the connect.sid the app saved at sign-in, so the call runs as the signed-in
            // customer.
            return backend.call("POST", "/client/addOrder",
                    FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"), order);
        } catch (AssertionError e) {
            // An error status reaches the caller as backend.call's AssertionError message, such as
            // "POST /client/addOrder answered 400".
            return e.getMessage();
        }
    }

    private static int rows(String table) {
        // Counts the rows of a table in the app's local database; the cursor is closed by the
        // try-with-resources block.
        try (Cursor c = DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication()).query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void cartShowsLinesWithOptionsTaxesAndChargesAndEditingALineRetotals() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = MenuTest.openMenu(run, "Koramangala");
        tap(run, card(home, "Paneer Tikka"), "add_button");
        tap(run, card(home, "Margherita Pizza"), "add_button");
        // Picks the options in the add-on dialog, then confirms them with accept_but.
        Ui.clickText(home, "Large");
        Ui.clickText(home, "Olives");
        Ui.clickText(home, "Extra cheese");
        Ui.click(home, "accept_but");
        run.settle();
        Ui.click(home, "bottom_layout");
        run.settle();

        View pizza = card(home, "Margherita Pizza");
        // 300 + Large 150 + Olives 40 + Extra cheese 60 = 550.
        assertEquals("₹550.00", ((TextView) pizza.findViewById(Ui.id("price"))).getText().toString());
        assertEquals("Large ₹150.00\nOlives ₹40.00\nExtra cheese (Qty:1) ₹60.00\n",
                ((TextView) pizza.findViewById(Ui.id("otherItems"))).getText().toString());
        // 550 + 220 = 770.
        assertEquals("₹770.00", text(home, "sub_total_val"));
        // 5% taxes; 770 reaches the area's delivery threshold of 400, so no delivery charge
        assertEquals("CGST ₹19.25, SGST ₹19.25, total ₹808.50", bill(home));

        // the pizza made regular: 300 + 40 + 60
        tap(run, pizza, "edit_addon");
        // Editing the line reopens its options, with Regular chosen in place of Large.
        Ui.clickText(home, "Regular");
        Ui.click(home, "accept_but");
        run.settle();
        assertEquals("₹400.00", ((TextView) card(home, "Margherita Pizza").findViewById(Ui.id("price"))).getText().toString());
        tap(run, card(home, "Paneer Tikka"), "add_menu");
        // The paneer line's plus makes it 2 × 220 = 440; 400 + 440 = 840, and 5% is 42, split 21
        // and 21, giving 882.
        assertEquals("CGST ₹21.00, SGST ₹21.00, total ₹882.00", bill(home));

        tap(run, card(home, "Margherita Pizza"), "minus_menu");
        // With the pizza line removed, 440 plus 22 tax gives 462.
        assertEquals("CGST ₹11.00, SGST ₹11.00, total ₹462.00", bill(home));
        // below the threshold the area's delivery charge of 30 comes back
        tap(run, card(home, "Paneer Tikka"), "minus_menu");
        // 220 + 11 tax + 30 delivery = 261.
        assertEquals("CGST ₹5.50, SGST ₹5.50, Delivery Charge ₹30.00, total ₹261.00", bill(home));
        tap(run, card(home, "Paneer Tikka"), "minus_menu");
        // an emptied cart goes back to the menu
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT_TAG"));
    }

    @Test
    public void addOnsWithAMinimumAndNoMaximumAreTakenInTheMenuAndWhenALineIsEdited() throws Exception {
        // the biryani's sides: at least one, and a maximum of 0, shown as none
        JSONArray menu = backend.server.stored("menu");
        // Changes the stored menu before sign-in so the app loads item m202 with both side add-ons
        // set to a maximum of 0.
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("_id").equals("m202")) {
                JSONArray sides = menu.getJSONObject(i).getJSONArray("addons");
                sides.getJSONObject(0).put("addonsMax", 0);
                sides.getJSONObject(1).put("addonsMax", 0);
            }
        }
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = MenuTest.openMenu(run, "Koramangala");
        ((TabLayout) Ui.find(home, "tab_layout")).getTabAt(2).select();
        Ui.pass(500);
        tap(run, card(home, "Chicken Biryani"), "add_button");
        Ui.clickText(home, "Boiled egg");
        Ui.clickText(home, "Salan");
        Ui.click(home, "accept_but");
        run.settle();
        Ui.click(home, "bottom_layout");
        run.settle();
        View biryani = card(home, "Chicken Biryani");
        assertEquals("₹370.00", ((TextView) biryani.findViewById(Ui.id("price"))).getText().toString());

        tap(run, biryani, "edit_addon");
        Ui.clickText(home, "Boiled egg");
        Ui.click(home, "accept_but");
        run.settle();
        // Removing one side still meets the minimum of one, so the dialog closes.
        assertNull(Ui.dialog());
        // 370 − 350 shows the boiled egg added 20.
        assertEquals("₹350.00", ((TextView) card(home, "Chicken Biryani").findViewById(Ui.id("price"))).getText().toString());
    }

    @Test
    public void aCustomizationFirstChosenWhenALineIsEditedIsKept() throws Exception {
        // the pizza's size made optional: a pizza with only extra cheese has no customization
        JSONArray menu = backend.server.stored("menu");
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("_id").equals("m201")) {
                // Makes the first customization of item m201 (the size) optional.
                menu.getJSONObject(i).getJSONArray("customization").getJSONObject(0).put("isMandatory", 0);
            }
        }
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = MenuTest.openMenu(run, "Koramangala");
        tap(run, card(home, "Margherita Pizza"), "add_button");
        Ui.clickText(home, "Extra cheese");
        Ui.click(home, "accept_but");
        run.settle();
        Ui.click(home, "bottom_layout");
        run.settle();

        tap(run, card(home, "Margherita Pizza"), "edit_addon");
        // Large is chosen for the first time only when the line is edited.
        Ui.clickText(home, "Large");
        Ui.click(home, "accept_but");
        run.settle();
        // 300 + 150 + 60
        assertEquals("₹510.00", ((TextView) card(home, "Margherita Pizza").findViewById(Ui.id("price"))).getText().toString());
    }

    @Test
    public void aCashOrderIsStoredForTheCustomerAndMyOrdersFollow() throws Exception {
        saveAddress(backend, "4 Hosur Road", "Forum");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka", "Chicken 65");

        Ui.click(home, "place_order");
        run.settle();
        // Placing an order without a chosen address only shows a toast.
        assertEquals("Please Select a Delivery Address to Proceed", ShadowToast.getTextOfLatestToast());
        Ui.pick(home, "address_list", 0);
        run.settle();
        Ui.type(home, "comments", "Ring the bell");
        Ui.click(home, "place_order");
        run.settle();

        JSONArray orders = backend.server.stored("orders");
        // One order already existed on the server, so the new one is at index 1.
        assertEquals(2, orders.length());
        JSONObject order = orders.getJSONObject(1);
        // Payment mode 0 is the one My orders shows as Cash on Delivery.
        assertEquals(0, order.getInt("payment_mode"));
        assertEquals("ad1", order.getString("addr_id"));
        assertEquals("4 Hosur Road", order.getJSONObject("addr").getString("address"));
        assertEquals("Ring the bell", order.getString("comments"));
        // 220 + 260 = 480, which is over the area's threshold of 400, so there is no delivery
        // charge; 5% of 480 is 24, giving 504.
        assertEquals(504.0, order.getDouble("totalCost"), 0.001);
        // The order empties the local cart table.
        assertEquals(0, rows("menucart_table"));

        Ui.findText(home, "Order Success !");
        Ui.clickText(home, "OK");
        // My orders opens only after the OK and this wait.
        Ui.pass(2500);
        assertEquals("My orders", home.getSupportActionBar().getTitle().toString());
        assertEquals("#1002", text(home, "order_id"));
        assertEquals("Cash on Delivery", text(home, "paymentMode"));
    }

    @Test
    public void deliveryNeedsTheAreasMinimumOrderAndPickupNoAddress() throws Exception {
        saveAddress(backend, "27th Main, HSR Layout", "BDA Complex");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openCart(run, "HSR Layout", "Paneer Tikka");

        Ui.click(home, "place_order");
        run.settle();
        // 220 is below the HSR Layout minimum of 300, so the order is refused and nothing is
        // stored.
        assertEquals("We don't accept orders below ₹300.00", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.server.stored("orders").length());
        // the server holds to the same minimum for an address in that area
        JSONObject order = order(2, "Paneer Tikka", 220, 1)
                .put("addr", backend.server.account(ASHA).getJSONArray("addresses").getJSONObject(0));
        assertEquals("POST /client/addOrder answered 400", send(backend, order));
        // JSONObject.put with a null value removes the key, so this pickup order has no addr; the
        // server accepts it and it becomes orders[1].
        assertTrue(send(backend, order.put("type", 3).put("addr", null)).contains("orderId"));

        // A null locality means pickup, and no items are added; the cart still holds the paneer
        // from before.
        openCart(run, null);
        assertFalse(Ui.shows(home, "address_list"));
        assertEquals("Cash on Pickup", text(home, "cod_text"));
        // 220 + 11 tax = 231; pickup has no delivery charge.
        assertEquals("CGST ₹5.50, SGST ₹5.50, total ₹231.00", bill(home));
        Ui.click(home, "place_order");
        run.settle();
        // Index 2 is the app's pickup, after the seeded order and the direct send.
        JSONObject pickup = backend.server.stored("orders").getJSONObject(2);
        assertEquals(3, pickup.getInt("type"));
        assertFalse(pickup.has("addr"));
        Ui.findText(home, "Order Success !");
    }
}
