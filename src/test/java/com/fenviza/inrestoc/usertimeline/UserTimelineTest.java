/*
 * Robolectric tests of the user timeline screen, each run against its own Backend rule and a
 * signed-in AppRun. A test first seeds data in one of three ways: through backend calls carrying
 * the app's session cookie, through OrdersTest.placeOrder, or by writing straight into the fake
 * server's stored collections. It then opens the timeline from the navigation drawer and lets the
 * run settle. The rows helper reads the whole list by scrolling to every adapter position and
 * idling the main looper, so each row is bound before its text is read; row, text and badge read a
 * single row that is already bound.
 */
package com.fenviza.inrestoc.usertimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.fenviza.inrestoc.order.OrdersTest;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** J26 the timeline: reservations, walk-ins, orders and feedback by year, the filters; and its failures. */
@RunWith(RobolectricTestRunner.class)
public class UserTimelineTest {
    /**
     * Outlet id under which the seeded reservation and review are filed.
     */
    private static final String KORAMANGALA = "5a39f7e151d83df37799dfba";

    /**
     * JUnit builds a new instance of the class for each test method, so each test gets a fresh
     * Backend; the tests both call it and read its server's stored collections and received
     * requests.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Session cookie the signed-in app keeps under "connect.sid"; passing it to backend.call makes
     * those calls act as the signed-in user.
     */
    private static String cookie() {
        return FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
    }

    /** Each row of the timeline: its year header, else its type label. */
    private static List<String> rows(HomeScreenActivity home) {
        RecyclerView list = Ui.find(home, "user_timeline_list");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling the main looper makes the list lay out and bind position
            // i; findViewHolderForAdapterPosition gives null for a position that is not laid out,
            // and the next line would then throw.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A row whose year layout is visible is read as a year header and yields its year; any
            // other row yields its type label.
            String id = row.findViewById(Ui.id("timeline_year_layout")).getVisibility() == View.VISIBLE
                    ? "timeline_year" : "timeline_type_text";
            rows.add(((TextView) row.findViewById(Ui.id(id))).getText().toString());
        }
        return rows;
    }

    @Test
    public void timelineShowsVisitsOrdersAndFeedbackByYearAndFilters() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        // Tomorrow at exactly 20:00:00.000 local time, so the reservation is always in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 20);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        backend.call("POST", "/admin/addRsrvExt", cookie(), new JSONObject().put("guestname", "Asha Rao")
                .put("guestphoneno", "919876543210").put("guestcount", 4).put("reservedTime", tomorrow.getTimeInMillis())
                .put("guestcomment", "Window table").put("regTime", System.currentTimeMillis()).put("src", 3)
                .put("restId", KORAMANGALA));
        OrdersTest.placeOrder(backend, 3, 483, new JSONObject().put("vID", "m101").put("vTitle", "Paneer Tikka")
                .put("iCost", 220).put("iQuantity", 2));
        // The formatter is set to UTC so the literal 'Z' it prints is correct; the review is dated
        // one minute in the past.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The review goes straight into the server's "reviews" store rather than through any
        // request.
        backend.server.stored("reviews").put(new JSONObject().put("restId", KORAMANGALA).put("name", "Asha Rao")
                .put("phNo", 919876543210L).put("regtime", iso.format(System.currentTimeMillis() - 60000))
                .put("cmt", "Lovely evening").put("overallRating", 4).put("ratings", new JSONObject()));

        Ui.nav(home, "nav_item_user_timeline");
        run.settle();

        List<String> rows = rows(home);
        List<String> entries = new ArrayList<>(rows);
        // Drops the four-digit year headers, so only the entries' type labels are compared;
        // rows.toString() is the failure message, showing the full list with headers.
        entries.removeIf(row -> row.matches("\\d{4}"));
        assertEquals(rows.toString(), Arrays.asList("RESERVATION", "TAKEAWAY", "FEEDBACK", "HOME DELIVERY", "WALK-IN"),
                entries.subList(entries.size() - 5, entries.size()));
        // The row before the last is the "2025" header, so the walk-in is the last row and sits
        // under that header.
        assertEquals("2025", rows.get(rows.size() - 2));
        RecyclerView list = Ui.find(home, "user_timeline_list");
        // rows() ended by scrolling to the last position, so this holder is still bound.
        View walkin = list.findViewHolderForAdapterPosition(rows.size() - 1).itemView;
        assertEquals("Pax: 3", ((TextView) walkin.findViewById(Ui.id("timeline_pax_count"))).getText().toString());
        assertEquals("T2", ((TextView) walkin.findViewById(Ui.id("timeline_table_number"))).getText().toString());
        assertEquals("InResto Koramangala - Bengaluru",
                ((TextView) walkin.findViewById(Ui.id("timeline_outlet_name"))).getText().toString());
        // The list was scrolled to the end, so it has to scroll back and idle before the takeaway
        // row has a holder again.
        list.scrollToPosition(rows.indexOf("TAKEAWAY"));
        shadowOf(Looper.getMainLooper()).idle();
        View order = list.findViewHolderForAdapterPosition(rows.indexOf("TAKEAWAY")).itemView;
        order.performClick();
        Ui.pass(500);
        ViewGroup items = order.findViewById(Ui.id("order_items_layout"));
        assertTrue(items.isShown());
        // The first child of the expanded items layout is the ordered dish.
        assertEquals("Paneer Tikka", ((TextView) items.getChildAt(0).findViewById(Ui.id("menu_item_name"))).getText().toString());

        Ui.click(home, "rsrv_button_filter");
        // With only the reservation filter on, position 0 is a year header; subList(1, ...) skips
        // it and leaves the single reservation.
        assertEquals(Arrays.asList("RESERVATION"), rows(home).subList(1, rows(home).size()));
        Ui.click(home, "walkin_button_filter");
        assertTrue(rows(home).containsAll(Arrays.asList("RESERVATION", "WALK-IN")));
        // Two filters together show both kinds, four rows in all with year headers counted.
        assertEquals(4, rows(home).size());
        // Clicking the reservation and walk-in filters again turns them off, so feedback is the
        // only filter left on.
        Ui.click(home, "rsrv_button_filter");
        Ui.click(home, "walkin_button_filter");
        Ui.click(home, "fb_button_filter");
        assertEquals(Arrays.asList("FEEDBACK"), rows(home).subList(1, rows(home).size()));
    }

    /**
     * Returns the row at position n. It works only for a position that is already laid out;
     * otherwise the holder is null.
     */
    private static View row(HomeScreenActivity home, int n) {
        return ((RecyclerView) Ui.find(home, "user_timeline_list")).findViewHolderForAdapterPosition(n).itemView;
    }

    private static String text(View row, String idName) {
        return ((TextView) row.findViewById(Ui.id(idName))).getText().toString();
    }

    /** The color of a row's type badge. */
    private static int badge(View row) {
        // The badge is the type text's GradientDrawable background; its fill color is read from
        // the ColorStateList default.
        return ((GradientDrawable) row.findViewById(Ui.id("timeline_type_text")).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aRowShownAgainForAnotherEntryShowsThatEntrysColorsTotalAndComment() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        JSONObject tikka = new JSONObject().put("vID", "m101").put("vTitle", "Paneer Tikka").put("iCost", 220).put("iQuantity", 1);
        OrdersTest.placeOrder(backend, 3, 231, tikka);
        // Puts a comment on the stored order at index 1. The test expects to see that comment on
        // the row at position 1, the first row under the year header.
        backend.server.stored("orders").getJSONObject(1).put("comments", "Ring the bell");
        Ui.nav(home, "nav_item_user_timeline");
        run.settle();
        View takeaway = row(home, 1);
        assertEquals("Ring the bell", text(takeaway, "timeline_comments"));
        takeaway.performClick();
        Ui.pass(500);
        assertTrue(takeaway.findViewById(Ui.id("timeline_total_cost_layout")).isShown());

        // a newer order, cancelled and not charged, is shown in that row
        OrdersTest.placeOrder(backend, 3, 231, tikka);
        backend.server.stored("orders").getJSONObject(2).put("status", 4).put("totalCost", 0);
        // After the refresh the newer order takes position 1, so the same row view is bound to a
        // different entry. The old comment and the total-cost layout must not carry over.
        Ui.pullDown(Ui.find(home, "user_timeline_refresh_layout"));
        run.settle();
        View cancelled = row(home, 1);
        assertEquals("", text(cancelled, "timeline_comments"));
        assertFalse(cancelled.findViewById(Ui.id("timeline_total_cost_layout")).isShown());
        cancelled.performClick();
        Ui.pass(500);
        // Expanding the row still shows the total, formatted with the rupee sign and two decimals:
        // 0 gives "₹0.00".
        assertEquals("₹0.00", text(cancelled, "timeline_total_cost"));

        // each row's badge keeps its own type's color, though the walk-in is bound last
        List<String> rows = rows(home);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getColor(R.color.walk_in_color), badge(row(home, rows.indexOf("WALK-IN"))));
        assertEquals(app.getColor(R.color.del_color), badge(row(home, rows.indexOf("HOME DELIVERY"))));
    }

    @Test
    public void withoutAConnectionTheTimelineSaysSoAndAnEndedSessionLeadsToSignIn() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later; setting null makes the app see
        // no active connection.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Ui.nav(home, "nav_item_user_timeline");
        run.settle();
        assertEquals("Could not connect. Please check your internet connection.",
                ((TextView) Ui.find(home, "timeline_progress_text")).getText().toString());
        // No timeline request reached the server, so the app checked for a connection before
        // calling.
        assertTrue(backend.server.received().stream().noneMatch(r -> r.uri.startsWith("/admin/Appusertimelinewithfb")));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Logging out through the backend ends the session tied to the cookie, so the next refresh
        // meets a signed-out session.
        backend.call("GET", "/client/logout", cookie(), null);
        Ui.pullDown(Ui.find(home, "user_timeline_refresh_layout"));
        run.settle();
        // The ended session closes the home screen and brings up the sign-in screen with its email
        // field.
        assertTrue(home.isFinishing());
        assertTrue(Ui.shows(run.top(LoginMainActivity.class), "login_email"));
    }
}
