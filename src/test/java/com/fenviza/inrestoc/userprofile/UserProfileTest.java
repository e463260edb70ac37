/*
 * Tests the profile screen inside the home activity end to end against the stub backend. Each test
 * signs in through AppRun and opens the profile from the drawer. It then puts the form into edit
 * mode with the submit button and checks what the server's account, the local customer table, the
 * screen and toasts show. The server is made to fail, stopped, or replaced between steps to model
 * failed saves, a lost connection and an ended session. run.settle() after each action waits for
 * background work before asserting.
 */
package com.fenviza.inrestoc.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;
import com.fenviza.stubserver.StubServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** J27 the profile: view, edit, pick a date and a picture, save; and a save that fails. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * Key of the stub server's account, also used to sign in directly through the API.
     */
    private static final String ASHA = "JFMM_asha@example.com";

    @Rule
    public final Backend backend = new Backend();

    private static String text(HomeScreenActivity home, String idName) {
        // Fails through Ui.find when the view is not shown.
        return ((TextView) Ui.find(home, idName)).getText().toString();
    }

    /**
     * The profile opens inside the home activity itself, so that same activity is returned once
     * background work settles.
     */
    private static HomeScreenActivity openProfile(AppRun run) {
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        Ui.nav(home, "nav_item_user_profile");
        run.settle();
        return home;
    }

    @Test
    public void profileIsShownEditedWithADateAndAPictureAndSaved() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openProfile(run);
        assertEquals("Asha Rao", text(home, "user_profile_display_name"));
        assertEquals("asha@example.com", text(home, "user_profile_display_email"));
        assertEquals("9876543210", text(home, "user_profile_edittext_phone"));
        // The form starts read-only.
        assertFalse(Ui.find(home, "user_profile_edittext_name").isEnabled());

        // The first submit click switches to edit mode and relabels the button.
        Ui.click(home, "submit");
        assertEquals("Save profile", text(home, "submit"));
        Ui.type(home, "user_profile_edittext_name", "Asha Menon");
        Ui.click(home, "user_profile_edittext_bday");
        run.settle();
        ((DatePickerDialog) home.getFragmentManager().findFragmentByTag("Birthday")).onDayOfMonthSelected(1992, 4, 12);
        Ui.click(home, "mdtp_ok");
        run.settle();
        assertEquals("12 - 5 - 1992", text(home, "user_profile_edittext_bday"));
        Ui.click(home, "user_profile_display_image");
        run.settle();
        // run.external holds intents sent outside the app; the newest one is the image chooser.
        Intent pick = run.external.get(run.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the chooser with a content URI, as a gallery app would.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Ui.click(home, "submit");
        run.settle();

        assertTrue(Ui.toasts().contains("Your profile is updated."));
        JSONObject account = backend.server.account(ASHA);
        assertEquals("Asha Menon", account.getString("name"));
        Calendar birthday = Calendar.getInstance();
        // The server stores the birthday in epoch milliseconds; only year and day are checked, in
        // the default time zone.
        birthday.setTimeInMillis(account.getLong("bdate"));
        assertEquals(1992, birthday.get(Calendar.YEAR));
        assertEquals(12, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, account.getLong("adate"));
        // A fresh sign-in returns the birthday as formatted text, which checks how the server
        // renders the stored value.
        JSONObject signIn = new JSONObject(backend.call("POST", "/client", null,
                new JSONObject().put("username", ASHA).put("password", "secret123")));
        assertEquals("Tue May 12 1992", signIn.getString("bdate"));
        // The local customer row must mirror the saved name and birthday, and must keep the
        // picture URI as given.
        try (Cursor row = DatabaseWrapper.getInstance(home).query("customer_table", null, null, null, null)) {
            row.moveToFirst();
            assertEquals("Asha Menon", row.getString(row.getColumnIndex("vCustomerName")));
            assertEquals(account.getLong("bdate"), row.getLong(row.getColumnIndex("iBirthdate")));
            assertEquals("content://media/external/images/media/7", row.getString(row.getColumnIndex("vDisplayPicPath")));
        }
        assertEquals("Asha Menon", text(home, "user_profile_display_name"));
        assertEquals("12 - 5 - 1992", text(home, "user_profile_edittext_bday"));
        // After saving, the form leaves edit mode and the drawer header shows the new name.
        assertEquals("Edit profile", text(home, "submit"));
        assertEquals("Asha Menon", ((TextView) home.findViewById(Ui.id("nav_header_name"))).getText().toString());
    }

    @Test
    public void theBirthdayPickerOpensOnTheSavedBirthday() throws Exception {
        // The birthday is seeded at noon, so small time-zone shifts keep the same calendar day.
        backend.server.account(ASHA).put("bdate", new GregorianCalendar(1990, Calendar.AUGUST, 15, 12, 0).getTimeInMillis());
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openProfile(run);
        assertEquals("15 - 8 - 1990", text(home, "user_profile_edittext_bday"));
        Ui.click(home, "submit");
        Ui.click(home, "user_profile_edittext_bday");
        run.settle();
        // Confirming without choosing a day keeps the preset, which shows the picker opened on the
        // saved birthday.
        Ui.click(home, "mdtp_ok");
        run.settle();
        assertEquals("15 - 8 - 1990", text(home, "user_profile_edittext_bday"));
    }

    @Test
    public void aSaveTheServerFailsToMakeSaysSoAndCanBeRetried() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openProfile(run);
        Ui.click(home, "submit");
        Ui.type(home, "user_profile_edittext_name", "Asha Menon");
        // From now on the stub answers with HTTP status 500.
        backend.server.failing = 500;
        Ui.click(home, "submit");
        run.settle();
        assertTrue(Ui.toasts().contains("Something went wrong. Please try again."));
        // The form stays editable for a retry, and the server's account is unchanged.
        assertTrue(Ui.find(home, "user_profile_edittext_name").isEnabled());
        assertEquals("Asha Rao", backend.server.account(ASHA).getString("name"));
    }

    @Test
    public void aSaveWithoutAConnectionCanBeRetriedAndAnEndedSessionLeadsToSignIn() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openProfile(run);
        Ui.click(home, "submit");
        Ui.type(home, "user_profile_edittext_name", "Asha Menon");
        // The port is kept so the restarted server listens where the app already sends its
        // requests.
        int port = backend.server.port();
        backend.server.stop();

        Ui.click(home, "submit");
        run.settle();
        assertTrue(Ui.toasts().contains("Could not connect. Please check your internet connection."));
        // No dialog is left open after the failed attempt.
        assertEquals(null, Ui.dialog());
        assertTrue(Ui.find(home, "user_profile_edittext_name").isEnabled());

        // the server is back, without the session it knew
        backend.server = new StubServer().start(port);
        Ui.click(home, "submit");
        run.settle();
        // A save with a session the server does not know finishes the home screen and opens
        // sign-in, and leaves the name unsaved.
        assertTrue(home.isFinishing());
        assertTrue(Ui.shows(run.top(LoginMainActivity.class), "login_email"));
        assertEquals("Asha Rao", backend.server.account(ASHA).getString("name"));
    }
}
