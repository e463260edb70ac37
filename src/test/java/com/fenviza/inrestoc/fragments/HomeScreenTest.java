/*
 * Tests the home screen and drawer against the stub backend. Every screen entry in the drawer
 * replaces the content fragment, directions compare the outlet with the device fix, and call and
 * maps go out as intents to other apps. The outlet chosen in the drawer becomes the one that later
 * requests and calls use. A push id is created at home, sent with requests, cleared at logout and
 * made again at the next sign-in. Intents sent to other apps are read from the end of
 * run.external, the latest one.
 */
package com.fenviza.inrestoc.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;
import com.fenviza.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J2 home and drawer, J4 directions, J5 call, J6 push registration, and the outlet choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The second outlet's id, expected in FenviZaConstant.RestaurantID and in requests once the
     * second city is picked.
     */
    private static final String BANDRA = "5a39f7e151d83df37799dfbb";

    @Rule
    public final Backend backend = new Backend();

    private static void openDrawer(AppRun run) {
        Ui.openDrawer(run.top());
        run.settle();
    }

    private static String text(HomeScreenActivity home, String idName) {
        return ((TextView) Ui.find(home, idName)).getText().toString();
    }

    @Test
    public void homeShowsTheCustomerTheOutletChoiceAndPhotosAndTheDrawerReachesEachScreen() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);

        assertEquals("InResto Koramangala", text(home, "home_outlet_name"));
        assertEquals("Koramangala, Bengaluru", text(home, "home_outlet_locality"));
        assertTrue(((ViewPager) Ui.find(home, "home_photo_pager")).getAdapter().getCount() > 0);
        openDrawer(run);
        assertEquals("Asha Rao", text(home, "nav_header_name"));
        assertEquals("asha@example.com", text(home, "nav_header_email"));
        Spinner cities = Ui.find(home, "city_spinner");
        // Two cities are offered; index 1 is the second one.
        assertEquals(2, cities.getCount());
        assertEquals("Mumbai", ((com.fenviza.inrestoc.leftpanespinner.SpinnerItem) cities.getItemAtPosition(1)).getName());
        Ui.findText(home, "InResto Koramangala - Koramangala");

        Menu drawer = ((NavigationView) Ui.find(home, "nav_view")).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            MenuItem item = drawer.getItem(i);
            // Entries in the actions group are skipped; each other entry must keep home on top,
            // put a new visible fragment in content_frame and become checked.
            if (item.getGroupId() == R.id.nav_group_actions) {
                continue;
            }
            Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The entry's id is turned back into its resource name because Ui.nav takes names.
            Ui.nav(home, home.getResources().getResourceEntryName(item.getItemId()));
            run.settle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(item.getTitle() + " opens its screen", home, run.top());
            assertTrue(item.getTitle() + " shows", shown != before && shown.isVisible() && item.isChecked());
        }
    }

    @Test
    public void directionsShowTheOutletAgainstTheDeviceLocationAndOpenTheMapsApp() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        // The device fix is set before directions open, so the screen can show the distance.
        Ui.locate(12.9716, 77.5946);
        run.settle();

        Ui.nav(home, "nav_item_directions");
        run.settle();

        assertEquals("InResto Koramangala", text(home, "map_outlet_name"));
        assertEquals("Outlet at 12.93520, 77.62450", text(home, "map_outlet_place"));
        assertEquals("You are at 12.97160, 77.59460", text(home, "map_my_location"));
        // Outlet 12.9352, 77.6245 against 12.9716, 77.5946: 0.0364° of latitude is about 4.05 km
        // and 0.0299° of longitude is about 3.24 km at that latitude, giving √(16.4 + 10.5) ≈ 5.2
        // km. The outlet is further south and further east, hence SE.
        assertEquals("5.2 km to the SE", text(home, "map_distance"));
        Ui.click(home, "map_btn_open");
        run.settle();
        Intent maps = run.external.get(run.external.size() - 1);
        // A geo: URI with the outlet's coordinates as both the point and the query.
        assertEquals("geo:12.9352,77.6245?q=12.9352,77.6245", maps.getDataString());
    }

    @Test
    public void callUsDialsTheChosenOutlet() {
        AppRun run = AppRun.signedIn();

        Ui.nav(run.top(), "nav_item_call");
        run.settle();

        Intent dial = run.external.get(run.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The first outlet's number is dialed.
        assertEquals("tel:+918041234567", dial.getDataString());
    }

    @Test
    public void theOutletChosenInTheDrawerIsTheOneLaterRequestsAndCallsUse() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        openDrawer(run);

        // Picking index 1 in the city spinner switches to that city's outlet.
        Ui.pick(home, "city_spinner", 1);
        run.settle();

        Ui.findText(home, "InResto Bandra - Bandra");
        // The choice is held in the static FenviZaConstant.RestaurantID, which later requests
        // read.
        assertEquals(BANDRA, FenviZaConstant.RestaurantID);
        assertEquals("InResto Bandra", text(home, "home_outlet_name"));
        Ui.nav(home, "nav_item_order_online");
        run.settle();
        List<StubServer.Received> received = backend.server.received();
        assertTrue(received.toString(), received.stream()
                .anyMatch(r -> r.uri.equals("/client/getRestroConfig?restId=" + BANDRA)));
        Ui.nav(home, "nav_item_call");
        run.settle();
        // Call us now dials the second outlet's number.
        assertEquals("tel:+912226001234", run.external.get(run.external.size() - 1).getDataString());
    }

    @Test
    public void pushIdIsMadeAtHomeSentWithRequestsAndDroppedAtLogout() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        String pushId = home.getSharedPreferences("FenviZaApplication", Context.MODE_PRIVATE)
                .getString(HomeScreenActivity.GCM_ID_KEY, "");
        assertFalse(pushId.isEmpty());

        Ui.nav(home, "nav_item_order_online");
        run.settle();
        List<StubServer.Received> received = backend.server.received();
        // The most recent request carries the stored push id.
        assertEquals(pushId, received.get(received.size() - 1).pushId);

        Ui.nav(home, "nav_item_logout");
        run.settle();
        LoginMainActivity login = run.top(LoginMainActivity.class);
        assertEquals("", login.getSharedPreferences("FenviZaApplication", Context.MODE_PRIVATE)
                .getString(HomeScreenActivity.GCM_ID_KEY, null));
        Ui.type(login, "login_email", "asha@example.com");
        Ui.type(login, "login_password", "secret123");
        Ui.click(login, "btn_sign_in");
        run.settle();
        String next = run.top(HomeScreenActivity.class).getSharedPreferences("FenviZaApplication",
                Context.MODE_PRIVATE).getString(HomeScreenActivity.GCM_ID_KEY, "");
        assertFalse(next.isEmpty());
        // Signing in again stores a new, different id.
        assertNotEquals("a new registration after logout", pushId, next);
    }
}
