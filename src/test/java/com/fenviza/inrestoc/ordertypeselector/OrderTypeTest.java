/*
 * Covers the Order online screen of the signed-in app. It checks which order types the outlet's
 * config lets it show, the billing rows that config writes into the local billing_table, and the
 * charges a picked locality stores in shared preferences. Later tests walk from city to locality
 * to outlet, which opens the menu fragment with that outlet's id. They also check that a failed
 * city request ends the loading, and turn on the static catering flag to see catering offered with
 * its own menu tab.
 */
package com.fenviza.inrestoc.ordertypeselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.design.widget.TabLayout;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuBaseFragment;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * J13 the order type as the outlet's config allows (catering only in a build that enables it), J14
 * the city, locality and outlet lists.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTypeTest {
    @Rule
    public final Backend backend = new Backend();

    private static FenviZaApplication app() {
        return FenviZaApplication.getInstance();
    }

    /** billing_table as the config left it: name -> value, in the order stored. */
    private static Map<String, Double> billing() {
        // A LinkedHashMap keeps the cursor's row order, so its toString can be compared with a
        // fixed string; the cursor is closed when the read ends or throws.
        Map<String, Double> rows = new LinkedHashMap<>();
        try (Cursor c = DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication())
                .query("billing_table", null, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(c.getColumnIndex("vName")), c.getDouble(c.getColumnIndex("iValue")));
            }
        }
        return rows;
    }

    /** Signs in and opens Order online from the drawer. */
    private static AppRun openOrderOnline() {
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(HomeScreenActivity.class), "nav_item_order_online");
        run.settle();
        return run;
    }

    @Test
    public void orderOnlineOffersTheTypesTheOutletsConfigAllowsAndStoresItsBilling() {
        AppRun run = openOrderOnline();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);

        assertFalse(Ui.shows(home, "loading"));
        assertTrue(Ui.shows(home, "homedel"));
        assertTrue(Ui.shows(home, "pickup"));
        // Catering stays hidden because this test does not set FenviZaConstant.isCateringEnabled.
        assertFalse(Ui.shows(home, "catering"));
        assertEquals("{CGST=2.5, SGST=2.5, DeliveryChargeThreshold=500.0, Delivery Charge=40.0}", billing().toString());
        assertEquals(1, app().getSharedPreferenceInt("orderForLater"));

        // the drawer's other outlet: Bandra takes pickup orders only
        home.setOutletSpinnerSelected(1);
        run.settle();

        assertEquals("5a39f7e151d83df37799dfbb", FenviZaConstant.RestaurantID);
        assertFalse(Ui.shows(home, "homedel"));
        assertTrue(Ui.shows(home, "pickup"));
        // Bandra's rows replace Koramangala's rather than adding to them, and orderForLater drops
        // from 1 to 0.
        assertEquals("{GST=5.0, Packaging Charge=20.0}", billing().toString());
        assertEquals(0, app().getSharedPreferenceInt("orderForLater"));
    }

    @Test
    public void aConfigWithoutBillingRowsStillShowsTheOrderTypes() throws Exception {
        // Koramangala is given an empty billing array, and the screen must still finish loading
        // and show both types.
        backend.server.outlet("5a39f7e151d83df37799dfba").put("billing", new JSONArray());
        AppRun run = openOrderOnline();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);

        assertFalse(Ui.shows(home, "loading"));
        assertTrue(Ui.shows(home, "homedel"));
        assertTrue(Ui.shows(home, "pickup"));
    }

    @Test
    public void aLocalityStoresItsChargesAndTheChosenOutletOpensItsMenu() {
        AppRun run = openOrderOnline();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        Ui.click(home, "homedel");
        Ui.pass(1000);

        Ui.findText(home, "Bengaluru");
        Ui.findText(home, "BTM Layout");
        Ui.clickText(home, "HSR Layout");
        run.settle();
        // HSR Layout turns on the delivery charge check and stores its charge, threshold and
        // minimum as strings with two decimals.
        assertTrue(app().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK));
        assertEquals("50.00", app().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
        assertEquals("600.00", app().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
        assertEquals("300.00", app().getSharedPreferenceItem(FenviZaConstant.MDA_COST));

        // another city: Mumbai's areas carry no minimum order and no delivery charge
        Ui.clickText(home, "Bengaluru");
        Ui.pass(500);
        Ui.clickText(home, "Mumbai");
        Ui.pass(500);
        Ui.clickText(home, "Khar");
        run.settle();
        // A locality without charges clears what the last one stored, so HSR Layout's 50.00 does
        // not carry over.
        assertFalse(app().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK));
        assertFalse(app().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK));
        assertNull(app().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));

        Ui.clickText(home, "InResto Bandra");
        run.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT_TAG") instanceof MenuBaseFragment);
        // The menu opens with Bandra's id and the status set by starting from homedel.
        assertEquals("5a39f7e151d83df37799dfbb", MenuBaseUI.restId);
        assertEquals(2, MenuBaseUI.status);
        // The subtitle is the outlet name, then the locality.
        assertEquals("InResto Bandra, Khar", home.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aFailedCityRequestEndsTheLoading() {
        AppRun run = openOrderOnline();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        // The server is stopped after the screen has loaded, so only the city request made by
        // homedel fails.
        backend.server.stop();

        Ui.click(home, "homedel");
        Ui.pass(1000);
        assertFalse(Ui.shows(home, "loading"));
    }

    @Test
    public void aCateringBuildOffersCateringAndItsMenuHoldsTheCateringItems() {
        // The static flag is set before the screen opens, so the type check sees it.
        FenviZaConstant.isCateringEnabled = true;
        AppRun run = openOrderOnline();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);

        Ui.click(home, "catering");
        Ui.pass(1000);
        Ui.clickText(home, "Koramangala");
        run.settle();
        Ui.clickText(home, "InResto Koramangala");
        run.settle();

        // Starting from catering gives status 4, where homedel gave 2.
        assertEquals(4, MenuBaseUI.status);
        TabLayout tabs = Ui.find(home, "tab_layout");
        // The catering items get their own tab, the last one.
        assertEquals("Catering", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        Ui.pass(500);
        Ui.findText(home, "Party Veg Thali (serves 10)");
    }
}
