/*
 * Checks drawer log-out in two outcomes: when the server ends the session, and when the server
 * cannot be reached. The first test sets a delivery charge and its check flag beforehand so that
 * their clearing can be seen. A successful log-out makes the server forget the session, empties
 * the customer table, removes the session and settings, and shows sign-in. A failed log-out must
 * leave all of that as it was and show only an error message.
 */
package com.fenviza.inrestoc.logout.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7 log out from the drawer, and what stays when the server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class LogoutControllerTest {
    /**
     * The stub server's account key for the signed-in customer, used to ask whether that session
     * is open.
     */
    private static final String ASHA = "JFMM_asha@example.com";

    @Rule
    public final Backend backend = new Backend();

    private static FenviZaApplication app() {
        return FenviZaApplication.getInstance();
    }

    /**
     * Counts customer rows through a fresh query, closing the cursor before returning.
     */
    private static int customerRows() {
        try (Cursor c = DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication())
                .query("customer_table", null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void logoutEndsTheSessionClearsTablesAndSettingsAndShowsSignIn() {
        AppRun run = AppRun.signedIn();
        // These are set just before log-out so the test can see both settings cleared.
        app().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, "40");
        app().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, true);
        assertTrue(backend.server.signedIn(ASHA));

        Ui.nav(run.top(), "nav_item_logout");
        run.settle();

        LoginMainActivity login = run.top(LoginMainActivity.class);
        assertTrue(Ui.shows(login, "login_email"));
        assertFalse(backend.server.signedIn(ASHA));
        assertEquals(0, customerRows());
        assertNull(app().getSharedPreferenceItem("connect.sid"));
        assertNull(app().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
        assertFalse(app().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK));
    }

    @Test
    public void logoutThatCannotReachTheServerKeepsTheCustomerSignedIn() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        // Stopping the server makes the log-out request fail.
        backend.server.stop();

        Ui.nav(home, "nav_item_logout");
        run.settle();

        assertEquals(home, run.top());
        // The progress dialog is dismissed on failure as well.
        assertNull("the progress dialog is gone", Ui.dialog());
        Ui.findText(home, "Error in logging out!");
        // The session cookie and the customer row both survive the failed log-out.
        assertNotNull(app().getSharedPreferenceItem("connect.sid"));
        assertEquals(1, customerRows());
    }
}
