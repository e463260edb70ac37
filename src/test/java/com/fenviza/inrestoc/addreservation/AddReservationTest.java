/*
 * Tests the reservation screen reached from the drawer against the stub backend: one booking with
 * a pre-order, and three refusals based on reservations seeded into the server. day builds times
 * relative to now, stored seeds server records, pick drives both pickers, and reserve submits and
 * waits for the result. The server arrays are read and changed in place, so a test can seed data
 * before signing in and check the same array afterwards. day, stored and reserve are
 * package-visible, so other tests in this package can reuse them.
 */
package com.fenviza.inrestoc.addreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** J28 reserve a table, from the drawer against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AddReservationTest {
    @Rule
    public final Backend backend = new Backend();

    /** A day some days ahead, at this time of day. */
    static Calendar day(int daysAhead, int hour, int minute) {
        // Calendar.add rolls into the next month when needed. Seconds and milliseconds are zeroed
        // so that reservedTime compares exactly with the time the app builds from the pickers.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** A reservation the server already holds (made elsewhere) at the Koramangala outlet. */
    static JSONObject stored(JSONArray reservations, String phone, Calendar at, int guests, int status) throws Exception {
        // Ids run r0, r1 and so on from the array's length, so they stay distinct while records
        // are only added. A status of -1 marks covers the app does not count.
        JSONObject r = new JSONObject().put("_id", "r" + reservations.length()).put("restId", "5a39f7e151d83df37799dfba")
                .put("guestname", "Guest").put("guestphoneno", phone).put("guestcount", guests)
                .put("reservedTime", at.getTimeInMillis()).put("rsrvStatus", status);
        reservations.put(r);
        return r;
    }

    /** Opens the screen and picks the date and the time in its pickers. */
    private static Activity pick(AppRun run, Calendar at) {
        // The pickers are fragments of the top activity, so the same activity is returned for
        // reading and filling the form.
        Activity home = run.top();
        Ui.click(home, "rsrv_date");
        run.settle();
        DatePickerDialog date = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("RSRV_DATE_PICKER");
        // The day is selected through the dialog's own callback and confirmed with its OK button;
        // the month goes in as Calendar's value.
        date.onDayOfMonthSelected(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        Ui.click(home, "mdtp_ok");
        run.settle();
        Ui.click(home, "rsrv_time");
        run.settle();
        TimePickerDialog time = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("RSRV_TIME_PICKER");
        // The time dialog's listener is called directly with seconds 0, so the dialog has to be
        // dismissed by hand.
        time.getOnTimeSetListener().onTimeSet(time, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0);
        time.dismiss();
        run.settle();
        return home;
    }

    /**
     * Taps Reserve and waits for the outcome: the check and the add go out from a coroutine,
     * which settle does not see.
     */
    static void reserve(AppRun run, Activity home) {
        Ui.click(home, "rsrv_submit");
        // Polls for up to 10 seconds of wall-clock time; if no result appears, the loop just ends
        // and the caller's assertions fail.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The do-while settles at least once; if rsrv_result is already showing from an
            // earlier submit, that single settle is all the wait.
            run.settle();
        } while (!Ui.shows(home, "rsrv_result") && System.currentTimeMillis() < end);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) Ui.find(activity, id)).getText().toString();
    }

    @Test
    public void reserveATableWithAPreOrder() throws Exception {
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_reserve");
        run.settle();
        // The name and phone are filled in from the signed-in account.
        assertEquals("Asha Rao", text(run.top(), "rsrv_name"));
        assertEquals("919876543210", text(run.top(), "rsrv_phone"));

        Activity home = pick(run, day(3, 20, 0));
        // The slot holds 20 covers and nothing is booked three days ahead.
        assertEquals("20 covers left at 8:00 PM", text(home, "rsrv_slot_info"));
        Ui.type(home, "rsrv_guests", "4");
        Ui.type(home, "rsrv_comments", "Window table");
        Ui.click(home, "rsrv_preorder");
        run.settle();
        // The dish row is the parent of the label showing the dish title; pressing its plus button
        // twice sets the quantity to 2.
        View dish = (View) Ui.findText(home, "Paneer Tikka (₹ 220.00)").getParent();
        dish.findViewById(Ui.id("preorder_item_plus")).performClick();
        dish.findViewById(Ui.id("preorder_item_plus")).performClick();
        reserve(run, home);

        assertTrue(text(home, "rsrv_result"), text(home, "rsrv_result").startsWith("Thank you! Your table for 4 on"));
        JSONArray stored = backend.server.stored("reservations");
        assertEquals(1, stored.length());
        JSONObject r = stored.getJSONObject(0);
        assertEquals("919876543210", r.getString("guestphoneno"));
        assertEquals(4, r.getInt("guestcount"));
        assertEquals(day(3, 20, 0).getTimeInMillis(), r.getLong("reservedTime"));
        assertEquals("Window table", r.getString("guestcomment"));
        JSONObject preOrder = r.getJSONObject("preOrderDetails");
        assertEquals("Paneer Tikka", preOrder.getJSONArray("items").getJSONObject(0).getString("menuitem"));
        assertEquals(2, preOrder.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        // 2 × 220 = 440, plus 5% tax of 22, gives 462.
        assertEquals(462.0, preOrder.getDouble("totalBill"), 0.001);
        // A successful booking clears the guest count.
        assertEquals("the form is cleared", "", text(home, "rsrv_guests"));
    }

    @Test
    public void aFullSlotATimeWithoutSlotAndASecondReservationThatDayAreRefused() throws Exception {
        // The seeding happens before sign-in, so the app sees these records when it asks for the
        // slot.
        JSONArray reservations = backend.server.stored("reservations");
        Calendar eight = day(4, 20, 0);
        stored(reservations, "919800000001", eight, 12, 0);
        stored(reservations, "919800000002", eight, 6, 0);
        stored(reservations, "919800000003", eight, 10, -1);
        stored(reservations, "919876543210", day(5, 13, 0), 2, 0);
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_reserve");
        run.settle();

        Activity home = pick(run, eight);
        // 20 − (12 + 6) = 2; the 10 covers with status -1 are not counted.
        assertEquals("the cancelled covers are free", "2 covers left at 8:00 PM", text(home, "rsrv_slot_info"));
        Ui.type(home, "rsrv_guests", "3");
        reserve(run, home);
        // 3 guests against 2 covers left, so the booking is refused.
        assertEquals("Only 2 covers are left at 8:00 PM", text(home, "rsrv_result"));

        // The same form is reused; only the date and time change before each submit.
        pick(run, day(5, 17, 30));
        reserve(run, home);
        assertEquals("Tables are not reserved at 5:30 PM", text(home, "rsrv_result"));

        pick(run, day(5, 20, 0));
        reserve(run, home);
        // The phone matches the signed-in guest's booking at 1 PM on that same day, so a second
        // booking that day is refused.
        assertEquals("You already have a reservation on that day", text(home, "rsrv_result"));
        // The three refusals added nothing to the four seeded records.
        assertEquals("nothing was added", 4, reservations.length());
    }
}
