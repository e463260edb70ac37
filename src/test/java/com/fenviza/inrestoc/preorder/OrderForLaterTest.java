/*
 * Sets a date and time for a later order from the menu screen's order-for-later option and checks
 * them against the outlet's hours. pickTime opens the time picker, sets a 24-hour time and
 * confirms it. A refused time leaves the time view empty and toasts the day's opening slots. An
 * accepted time is shown in 12-hour form and, on confirm, stored in MenuBaseUI.sOrderForLater,
 * which Backend clears before each test.
 */
package com.fenviza.inrestoc.preorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.MenuTest;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J18 ordering for later: a day and a time inside the outlet's ordering slots, from the menu screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderForLaterTest {
    @Rule
    public final Backend backend = new Backend();

    private static void pickTime(AppRun run, HomeScreenActivity home, int hour, int minute) {
        Ui.click(home, "timeselection");
        // Ui.dialog returns the dialog now showing, which the click on timeselection must have
        // opened as a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) Ui.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
    }

    /** The first Sunday at least two days ahead. */
    public static Calendar sundayTwoDaysAhead() {
        Calendar sunday = Calendar.getInstance();
        // Starting two days ahead skips today and tomorrow even when either is a Sunday. From a
        // Friday, +2 lands on Sunday and the loop stops. From a Saturday, +2 is Monday and the
        // loop walks on to the Sunday 8 days away.
        sunday.add(Calendar.DATE, 2);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DATE, 1);
        }
        return sunday;
    }

    @Test
    public void aTimeOutsideTheDaysSlotsIsRefusedAndOneInsideReachesTheMenu() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = MenuTest.openMenu(run, "Koramangala");
        Toolbar toolbar = Ui.find(home, "toolbar");
        // The toolbar only offers ordering for later where this item is visible.
        assertTrue(toolbar.getMenu().findItem(Ui.id("action_order_for_later")).isVisible());

        Ui.nav(home, "action_order_for_later");
        run.settle();
        Ui.click(home, "order_for_later");
        Ui.click(home, "dateselection");
        // a Sunday at least two days ahead: open 11:00 to 15:30 and 18:30 to 23:00
        Calendar sunday = sundayTwoDaysAhead();
        DatePickerDialog datePicker = (DatePickerDialog) Ui.dialog();
        // DatePickerDialog.updateDate takes a zero-based month, so Calendar.MONTH passes straight
        // through. Ui.date in the next test is given MONTH + 1 instead.
        datePicker.updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();

        // 16:00 falls in the gap between 15:30 and 18:30, so it is refused.
        pickTime(run, home, 16, 0);
        // The double spaces are part of the app's message text.
        assertEquals("Restaurant is open between  from 11:00 AM to 3:30 PM and  from 6:30 PM to 11:00 PM",
                ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) Ui.find(home, "timeview")).getText().toString());
        Ui.click(home, "confirm");
        // Confirming with no accepted time stores nothing.
        assertEquals(null, MenuBaseUI.sOrderForLater);

        pickTime(run, home, 19, 15);
        // 19:15 lies in the evening slot and shows as 07:15 PM.
        assertEquals("07:15 PM", ((TextView) Ui.find(home, "timeview")).getText().toString());
        Ui.click(home, "confirm");
        run.settle();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        sunday.set(Calendar.HOUR_OF_DAY, 19);
        sunday.set(Calendar.MINUTE, 15);
        // Both sides are formatted to the minute, so seconds and milliseconds on either date do
        // not matter.
        assertEquals(format.format(sunday.getTime()), format.format(MenuBaseUI.sOrderForLater));
        // A confirmed time closes the order-for-later dialog.
        assertEquals(null, Ui.dialog());
    }

    @Test
    public void todayChosenAfterALateTimeOnAnotherDayKeepsTodaysHours() throws Exception {
        // the device's clock, by which the dialog knows today, shows the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // each day opens at its own hour (Sunday 10:00 to Saturday 16:00) and closes at 23:30
        JSONObject hours = backend.server.outlet("5a39f7e151d83df37799dfba").getJSONObject("hours");
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // Each day maps to a list of [open, close] pairs, here a single pair per day.
        for (int i = 0; i < 7; i++) {
            hours.put(days[i], new JSONArray().put(new JSONArray().put((10 + i) + ":00").put("23:30")));
        }
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = MenuTest.openMenu(run, "Koramangala");
        Ui.nav(home, "action_order_for_later");
        run.settle();
        Ui.click(home, "order_for_later");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        Ui.click(home, "dateselection");
        Ui.date(home, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        run.settle();
        // 23:30 equals tomorrow's closing time and is accepted.
        pickTime(run, home, 23, 30);
        assertEquals("11:30 PM", ((TextView) Ui.find(home, "timeview")).getText().toString());

        Calendar today = Calendar.getInstance();
        Ui.click(home, "dateselection");
        // Switching the date to today after the late time was accepted for tomorrow is the case
        // under test.
        Ui.date(home, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        run.settle();
        // a time after closing is refused with the hours of the day the order is for: today
        pickTime(run, home, 23, 59);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the opening hour is 10 + (day - 1).
        // A Wednesday gives 9 + 4 = 13.
        int opens = 9 + today.get(Calendar.DAY_OF_WEEK);
        // Converts to 12-hour form. 13 becomes "1:00 PM", and 12 (Tuesday) stays "12:00 PM"
        // because only hours below 12 get AM.
        assertEquals("Restaurant is open between  from " + (opens > 12 ? opens - 12 : opens) + ":00 "
                + (opens < 12 ? "AM" : "PM") + " to 11:30 PM", ShadowToast.getTextOfLatestToast());
    }
}
