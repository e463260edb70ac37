/*
 * Drives one outlet's online-order menu: category tabs, item cards, add and remove buttons, the
 * options dialog, search, and the cart bar with its count badge and total. openMenu walks from
 * home to the menu for delivery or pickup and is public so other tests can reuse it. The helpers
 * row, text, tap, total and badge then read and press views by resource name, and tap settles
 * after each click. Totals follow one rule throughout: the item sum plus 5% taxes, plus the area's
 * delivery charge only when delivering and the sum is below the area's threshold. Outlet config
 * and menu data are changed on the stub server before signing in.
 */
package com.fenviza.inrestoc.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.SearchActivity;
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

import java.util.Calendar;

/** J15 the menu, J16 adding and removing, J17 search, and the rules the cart bar's total rests on. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The outlet id whose stored config the offline tests change.
     */
    static final String KORAMANGALA = "5a39f7e151d83df37799dfba";

    @Rule
    public final Backend backend = new Backend();

    /** Opens Koramangala's menu for home delivery in the locality, or for pickup when it is null. */
    public static HomeScreenActivity openMenu(AppRun run, String locality) {
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        Ui.nav(home, "nav_item_order_online");
        run.settle();
        // A locality means home delivery in that area, picked from the list after choosing home
        // delivery.
        if (locality != null) {
            Ui.click(home, "homedel");
            Ui.pass(1000);
            Ui.clickText(home, locality);
            run.settle();
        } else {
            Ui.click(home, "pickup");
            Ui.pass(1000);
        }
        // Both paths end by choosing the same outlet, whose menu then loads.
        Ui.clickText(home, "InResto Koramangala");
        run.settle();
        return home;
    }

    /** The card of the menu item with this title (on the first page that shows it). */
    static View row(Activity activity, String title) {
        View view = Ui.findText(activity, title);
        // Climbs from the title's text view to its card, the ancestor with id cv. The title must
        // sit inside such a card, or the walk leaves the view tree and fails.
        while (view.getId() != Ui.id("cv")) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String text(View parent, String idName) {
        return ((TextView) parent.findViewById(Ui.id(idName))).getText().toString();
    }

    static void tap(AppRun run, View parent, String idName) {
        parent.findViewById(Ui.id(idName)).performClick();
        run.settle();
    }

    static String total(Activity activity) {
        // Reading from the window's decor view lets total and badge work on the home screen and
        // the search screen alike.
        return text(activity.getWindow().getDecorView(), "total_cart_cost_frg");
    }

    static String badge(Activity activity) {
        return text(activity.getWindow().getDecorView(), "cartBadge_frg");
    }

    /** Opens the search screen from the menu and types the text. */
    static SearchActivity search(AppRun run, Activity home, String text) {
        Ui.nav(home, "action_search_menu");
        run.settle();
        SearchActivity search = run.top(SearchActivity.class);
        // search_src_text is the search view's text field, and the results load on settle.
        Ui.type(search, "search_src_text", text);
        run.settle();
        return search;
    }

    @Test
    public void menuShowsCategoryTabsItemsAndFetchesCouponsAndAddresses() throws Exception {
        // Gives the signed-in account one saved address on the server before sign-in, so the
        // menu's address fetch has something to store.
        backend.server.account("JFMM_asha@example.com").put("addresses", new JSONArray().put(new JSONObject()
                .put("_id", "ad1").put("name", "Asha Rao").put("address", "4 Hosur Road").put("landmark", "Forum")
                .put("city", "Bengaluru").put("state", "Karnataka").put("pincode", "560095").put("phno", "919876543210")));
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");

        TabLayout tabs = Ui.find(home, "tab_layout");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        // Each title is followed by a space, hence the trailing one.
        assertEquals("RECOMMENDED Starters Mains Desserts Beverages ", titles.toString());
        View paneer = row(home, "Paneer Tikka");
        assertEquals("₹220.00", text(paneer, "price"));
        assertTrue(paneer.findViewById(Ui.id("item_image")).isShown());
        // An item without options shows its plain price, so there is no onwards label.
        assertFalse(paneer.findViewById(Ui.id("onwards")).isShown());
        // the list price of an item with options holds its mandatory choice and minimum add-ons
        assertEquals("₹300.00", text(row(home, "Margherita Pizza"), "price"));
        tabs.getTabAt(2).select();
        Ui.pass(500);
        assertEquals("₹340.00", text(row(home, "Chicken Biryani"), "price"));
        assertFalse(row(home, "Dal Makhani").findViewById(Ui.id("item_image")).isShown());

        String coupons = FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE);
        // Only two of the server's coupons are kept in the stored response; DIWALI20 is not.
        assertTrue(coupons.contains("WELCOME10") && coupons.contains("FLAT50") && !coupons.contains("DIWALI20"));
        // The address seeded on the server account is copied into the local table together with
        // its server id.
        try (Cursor c = DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication())
                .query("deliveryaddress_table", null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("4 Hosur Road", c.getString(c.getColumnIndex("vAddress")));
            assertEquals("ad1", c.getString(c.getColumnIndex("vID")));
        }
    }

    @Test
    public void offlineOutletShowsTheNoticeAndTakesNoItems() throws Exception {
        // Marking the outlet offline on the server before sign-in makes the menu load in that
        // state.
        backend.server.outlet(KORAMANGALA).getJSONObject("config").put("isOffline", true);
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");

        Ui.findText(home, "We are currently unavailable for delivery.");
        View paneer = row(home, "Paneer Tikka");
        assertFalse(paneer.findViewById(Ui.id("add_button")).isEnabled());
        // Tapping the disabled button changes nothing: the count stays 0 and the cart bar stays
        // hidden.
        tap(run, paneer, "add_button");
        assertEquals("0", text(paneer, "count"));
        assertFalse(Ui.shows(home, "bottom_layout"));
    }

    @Test
    public void addingAndRemovingMoveTheBadgeAndTotalAndTheBarOpensTheCart() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");
        View paneer = row(home, "Paneer Tikka");

        tap(run, paneer, "add_button");
        assertEquals("1", text(paneer, "count"));
        assertEquals("1", badge(home));
        // 220 + 5% taxes + the area's delivery charge of 30 (below its threshold of 400)
        assertEquals("Total: ₹261.00", total(home));

        // the pizza, large, with olives and extra cheese: 300 + 150 + 40 + 60 = 550
        tap(run, row(home, "Margherita Pizza"), "add_button");
        Ui.clickText(home, "Large");
        Ui.clickText(home, "Olives");
        Ui.clickText(home, "Extra cheese");
        // The dialog's cost is read from the dialog's own window.
        assertEquals("Cost: ₹550.00", text(Ui.dialog().getWindow().getDecorView(), "menu_cost"));
        Ui.click(home, "accept_but");
        run.settle();
        assertEquals("1", text(row(home, "Margherita Pizza"), "count"));
        assertEquals("2", badge(home));
        // Paneer and pizza come to 770, above the 400 threshold, so the total is 770 + 38.50 taxes
        // with no delivery charge.
        assertEquals("Total: ₹808.50", total(home));

        tap(run, paneer, "minus_menu");
        assertEquals("0", text(paneer, "count"));
        assertEquals("1", badge(home));
        // With the paneer gone, 550 remains, still above 400, so the total is 550 + 27.50 taxes.
        assertEquals("Total: ₹577.50", total(home));

        Ui.click(home, "bottom_layout");
        run.settle();
        // The bar opens the cart fragment on the same activity.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("MENUCART_FRAGMENT_TAG"));
    }

    @Test
    public void leavingTheMenuBeforeItsTotalIsShownKeepsTheAddedItem() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");

        // back at once, while the add and the total are still being worked out
        row(home, "Paneer Tikka").findViewById(Ui.id("add_button")).performClick();
        // The click was made without settle, so this back press lands while the add is still
        // pending.
        run.back();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG"));
        // The item still reaches the cart table after the menu is left.
        assertEquals(1, DatabaseWrapper.getInstance(home).getCartCount());
    }

    @Test
    public void deliveryChargeAppliesBelowTheAreasThresholdAndNotForPickup() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "HSR Layout");
        View paneer = row(home, "Paneer Tikka");

        tap(run, paneer, "add_button");
        // add_menu raises the count by one, giving 2 × 220 = 440.
        tap(run, paneer, "add_menu");
        // 440 is below HSR Layout's threshold of 600: 440 + 22 taxes + 50
        assertEquals("Total: ₹512.00", total(home));
        tap(run, paneer, "add_menu");
        // 660 reaches it: 660 + 33 taxes, no delivery charge
        assertEquals("Total: ₹693.00", total(home));

        // Switching to pickup keeps the cart of three paneer; one minus leaves two, worth 440.
        openMenu(run, null);
        tap(run, row(home, "Paneer Tikka"), "minus_menu");
        // pickup: 440 + 22 taxes and never a delivery charge
        assertEquals("Total: ₹462.00", total(home));
    }

    @Test
    public void anItemsMinimumQuantityIsItsFirstAndLastStep() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");
        ((TabLayout) Ui.find(home, "tab_layout")).getTabAt(3).select();
        Ui.pass(500);
        View jamun = row(home, "Gulab Jamun");

        // Gulab Jamun's minimum is 2, so the first add jumps from 0 straight to 2.
        tap(run, jamun, "add_button");
        assertEquals("2", text(jamun, "count"));
        tap(run, jamun, "add_menu");
        assertEquals("3", text(jamun, "count"));
        tap(run, jamun, "minus_menu");
        // From 3, one minus goes to 2, and a minus at the minimum drops straight to 0, so the bar
        // hides and the badge reads 0.
        tap(run, jamun, "minus_menu");
        assertEquals("0", text(jamun, "count"));
        assertFalse(Ui.shows(home, "bottom_layout"));
        assertEquals("0", badge(home));
    }

    @Test
    public void optionsDialogNeedsTheMandatoryChoiceAndKeepsAddOnsWithinTheirRange() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");

        tap(run, row(home, "Margherita Pizza"), "add_button");
        Ui.clickText(home, "Regular");
        // Accepting while the mandatory choice is still unmet is refused with a toast.
        Ui.click(home, "accept_but");
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        Ui.clickText(home, "Extra cheese");
        Ui.clickText(home, "Garlic dip");
        // A third extra is refused by the group's limit of two, and the cost still counts only the
        // two accepted.
        Ui.clickText(home, "Chilli flakes");
        assertEquals("Extras allows at most 2", ShadowToast.getTextOfLatestToast());
        assertEquals("Cost: ₹390.00", text(Ui.dialog().getWindow().getDecorView(), "menu_cost"));
        Ui.click(home, "cancel_but");
        run.settle();

        ((TabLayout) Ui.find(home, "tab_layout")).getTabAt(2).select();
        Ui.pass(500);
        tap(run, row(home, "Chicken Biryani"), "add_button");
        Ui.click(home, "accept_but");
        // Sides needs at least one pick, so the dialog stays open until Salan is chosen.
        assertEquals("Sides range is (Min. 1 - Max. 2)", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.dialog() != null);
        Ui.clickText(home, "Salan");
        Ui.click(home, "accept_but");
        run.settle();
        assertEquals("1", badge(home));
        // 320 + 30 + 5% taxes + 30 delivery charge
        assertEquals("Total: ₹397.50", total(home));
    }

    @Test
    public void searchFindsItemsByNameAndAddsFromTheResults() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");

        SearchActivity search = search(run, home, "CHI");
        Ui.findText(search, "Chicken 65");
        Ui.findText(search, "Chicken Biryani");
        assertEquals(2, ((RecyclerView) Ui.find(search, "search_list")).getAdapter().getItemCount());

        tap(run, row(search, "Chicken 65"), "add_button");
        assertEquals("1", text(row(search, "Chicken 65"), "count"));
        assertEquals("1", badge(search));
        // This fits an item price of 260: 260 + 13 taxes + 30 delivery charge.
        assertEquals("Total: ₹303.00", total(search));

        // After returning, the menu shows the same count, badge and total.
        run.back();
        run.top(HomeScreenActivity.class);
        assertEquals("1", badge(home));
        assertEquals("Total: ₹303.00", total(home));
        assertEquals("1", text(row(home, "Chicken 65"), "count"));
    }

    @Test
    public void anItemWhoseIdIsPartOfAnothersCountsAndListsOnlyItsOwnCartLines() throws Exception {
        // "m20" is part of the ids of the mains m201 to m203
        backend.server.stored("menu").put(new JSONObject().put("_id", "m20").put("menuitem", "Veg Biryani")
                .put("categoryName", "Mains").put("categoryRating", 2).put("foodType", 1).put("cost", 200)
                .put("minQuantity", 1).put("index", 4).put("addons", new JSONArray().put(new JSONObject()
                        .put("_id", "a901").put("menuitem", "Raita").put("cost", 25).put("quantity", 0)
                        .put("categoryName", "Dips").put("addonsMin", 0).put("addonsMax", 1))));
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");
        // BIRYANI matches both biryanis, so both cards can be found on the search screen.
        SearchActivity search = search(run, home, "BIRYANI");

        tap(run, row(search, "Chicken Biryani"), "add_button");
        Ui.clickText(search, "Salan");
        Ui.click(search, "accept_but");
        run.settle();
        // With Chicken Biryani in the cart, Veg Biryani still counts 0, because its count matches
        // only its own id and not ids that contain it.
        assertEquals("0", text(row(search, "Veg Biryani"), "count"));
        tap(run, row(search, "Veg Biryani"), "add_button");
        Ui.click(search, "accept_but");
        run.settle();
        assertEquals("1", text(row(search, "Veg Biryani"), "count"));
        tap(run, row(search, "Veg Biryani"), "minus_menu");
        // Pressing minus here lists the item's cart lines to pick from, and only Veg Biryani's own
        // line appears.
        assertEquals(1, ((RecyclerView) Ui.find(search, "minusCartListview")).getAdapter().getItemCount());
        run.back(); // the dialog
        run.back(); // the search screen: the menu counts and lists the same way
        ((TabLayout) Ui.find(home, "tab_layout")).getTabAt(2).select();
        Ui.pass(500);
        // The menu's card and its minus list keep the same separation as the search screen.
        assertEquals("1", text(row(home, "Veg Biryani"), "count"));
        tap(run, row(home, "Veg Biryani"), "minus_menu");
        assertEquals(1, ((RecyclerView) Ui.find(home, "minusCartListview")).getAdapter().getItemCount());
    }

    @Test
    public void searchingAnOfflineOutletAgainAfterOrderingForLaterWasTakenBack() throws Exception {
        // The outlet is marked offline before sign-in, as in the offline test above.
        backend.server.outlet(KORAMANGALA).getJSONObject("config").put("isOffline", true);
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openMenu(run, "Koramangala");
        // an order for later, on a Sunday at least two days ahead at 19:15, is taken while offline
        Ui.nav(home, "action_order_for_later");
        run.settle();
        Ui.click(home, "order_for_later");
        Ui.click(home, "dateselection");
        Calendar sunday = com.fenviza.inrestoc.preorder.OrderForLaterTest.sundayTwoDaysAhead();
        // Calendar months count from zero, while the date picker's months count from one.
        Ui.date(home, sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH) + 1, sunday.get(Calendar.DAY_OF_MONTH));
        run.settle();
        Ui.click(home, "timeselection");
        Ui.time(home, 19, 15);
        run.settle();
        Ui.click(home, "confirm");
        run.settle();
        // Opens and leaves search while the order for later is in effect.
        search(run, home, "CHI");
        run.back();

        // ordering now again: the outlet is offline once more
        Ui.nav(home, "action_order_for_later");
        run.settle();
        // Switching back to ordering now restores the outlet's offline state.
        Ui.click(home, "order_now");
        run.settle();
        SearchActivity search = search(run, home, "CHI");
        // The searched item therefore cannot be added.
        assertFalse(row(search, "Chicken 65").findViewById(Ui.id("add_button")).isEnabled());
    }
}
