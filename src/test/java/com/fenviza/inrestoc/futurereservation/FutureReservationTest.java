/*
 * Exercises the upcoming-reservations screen, opened from the drawer, against reservations stored
 * on the stub backend. Each test seeds reservations through store, signs in, navigates there, and
 * calls settle before reading the list. The first test checks which reservations are listed and
 * cancels one with a comment. The second rotates the device, stops the server and expects the
 * connection error on screen.
 */
package com.fenviza.inrestoc.futurereservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J29 upcoming reservations and cancelling one with a comment, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FutureReservationTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Builds a time relative to now. The day moves by daysAhead, where a negative value goes into
     * the past and month ends roll over. The hour is set and the minutes are zeroed, while seconds
     * and milliseconds stay those of now.
     */
    private static Calendar at(int daysAhead, int hour) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, daysAhead);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        return at;
    }

    /**
     * Appends one reservation to the stub server's reservations collection, all for the same
     * outlet. The order of calls sets each reservation's index, which the cancel test reads back
     * by position.
     */
    private void store(String id, String phone, Calendar at, int guests, int status) throws Exception {
        backend.server.stored("reservations").put(new JSONObject().put("_id", id)
                .put("restId", "5a39f7e151d83df37799dfba").put("guestname", "Asha Rao").put("guestphoneno", phone)
                .put("guestcount", guests).put("reservedTime", at.getTimeInMillis()).put("rsrvStatus", status));
    }

    @Test
    public void upcomingReservationsListedAndOneCancelledWithAComment() throws Exception {
        store("later", "919876543210", at(6, 20), 2, 1);
        store("sooner", "919876543210", at(2, 13), 4, 0);
        store("past", "919876543210", at(-2, 13), 3, 0);
        store("cancelled", "919876543210", at(3, 19), 5, -1);
        store("someone-else", "919800000001", at(3, 19), 6, 0);
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_future_reservations");
        run.settle();

        Activity home = run.top();
        ListView list = Ui.find(home, "future_list");
        // Five are stored but only two show: the past one, the one with status -1 and the one for
        // another phone are left out.
        assertEquals(2, list.getAdapter().getCount());
        // The day label is the date as dd MMM in US English, upper-cased; a reservation on 5 March
        // gives "05 MAR".
        String soonerDay = new SimpleDateFormat("dd MMM", Locale.US).format(at(2, 13).getTime()).toUpperCase();
        Ui.findText(home, soonerDay);
        // Status 0 reads Pending and status 1 reads Confirmed.
        Ui.findText(home, "4 guests · Pending");
        Ui.findText(home, "2 guests · Confirmed");

        // The first row is the sooner reservation, as the check on stored index 1 and the row left
        // over below both show.
        list.getChildAt(0).findViewById(Ui.id("future_cancel")).performClick();
        run.settle();
        Ui.type(home, "future_cancel_comment", "Plans changed");
        Ui.clickText(home, "Cancel reservation");
        run.settle();

        // Index 1 is "sooner", the second reservation stored.
        JSONObject sooner = backend.server.stored("reservations").getJSONObject(1);
        assertEquals(-1, sooner.getInt("rsrvStatus"));
        // The typed comment is appended after " : " to whatever precedes it, and the full stored
        // comment serves as the failure message.
        assertTrue(sooner.getString("guestcomment"), sooner.getString("guestcomment").endsWith(" : Plans changed"));
        assertTrue(Ui.toasts().contains("Your reservation has been cancelled."));
        assertEquals("the cancelled one is gone", 1, list.getAdapter().getCount());
        Ui.findText(home, "2 guests · Confirmed");
    }

    @Test
    public void afterTheDeviceTurnsACancelThatFailsSaysSoOnTheScreen() throws Exception {
        store("sooner", "919876543210", at(2, 13), 4, 0);
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_future_reservations");
        run.settle();
        // Rotating before the cancel makes it run on the recreated activity, so home is read only
        // after the rotation.
        run.rotate();
        Activity home = run.top();
        Ui.findText(home, "4 guests · Pending");

        // With the server stopped, the cancel request cannot connect.
        backend.server.stop();
        ((ListView) Ui.find(home, "future_list")).getChildAt(0).findViewById(Ui.id("future_cancel")).performClick();
        run.settle();
        Ui.clickText(home, "Cancel reservation");
        run.settle();
        Ui.findText(home, "Could not connect. Please check your internet connection.");
    }
}
