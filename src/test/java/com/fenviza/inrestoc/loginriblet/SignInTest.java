/*
 * Drives the app from the launcher through sign-in, sign-up and password reset against the stub
 * backend, one journey per test. Each test starts with AppRun.launch, acts through Ui on the top
 * activity, and calls settle so the network replies are handled before asserting. Outcomes are
 * checked on screen and also in three other places: the shared preferences, the local customer
 * table, and the stub server's accounts and sent messages.
 */
package com.fenviza.inrestoc.loginriblet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;
import com.fenviza.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/** J1 start and the sign-in screens J9–J12, from the launcher against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Returns the application singleton, whose shared preferences hold the session cookie and the
     * stored config.
     */
    private static FenviZaApplication app() {
        return FenviZaApplication.getInstance();
    }

    @Test
    public void startWithoutSessionShowsSignInInTheAppFontAndStoresTheConfig() {
        // There is no saved session, so launch stops at sign-in.
        AppRun run = AppRun.launch();

        LoginMainActivity login = run.top(LoginMainActivity.class);
        TextView email = Ui.find(login, "login_email");
        // assertSame needs the very typeface object the font helper loads for the app font, not
        // just an equal one.
        assertSame(TypefaceUtils.load(login.getAssets(), FenviZaConstant.CUSTOM_FONT), email.getTypeface());
        // Launch stores the category config, which names both outlets, and its parsed result holds
        // two restaurant ids.
        assertTrue("the app config is stored", app().getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON)
                .contains("InResto Bandra"));
        assertEquals(2, app().getB2cCategoryResult().restIds.size());
    }

    @Test
    public void configTheServerFailsToBuildIsReported() throws Exception {
        // The failure is set before launch, so the very first config request fails.
        backend.server.failing = 500;

        AppRun run = AppRun.launch();

        LoginMainActivity login = run.top(LoginMainActivity.class);
        Ui.findText(login, "Something went wrong. Please try again.");
        // After the failure the progress view is hidden rather than left showing.
        assertFalse(Ui.shows(login, "login_progress"));
    }

    @Test
    public void startWithSavedSessionOpensHome() {
        // A stored connect.sid cookie counts as a session and skips sign-in entirely.
        app().setSharedPreferenceItem("connect.sid", "connect.sid=s%3Asaved; Path=/; HttpOnly");

        AppRun run = AppRun.launch();

        run.top(HomeScreenActivity.class);
    }

    @Test
    public void signInStoresTheCustomerAndOpensHome() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);

        Ui.type(login, "login_email", "asha@example.com");
        Ui.type(login, "login_password", "secret123");
        Ui.click(login, "btn_sign_in");
        run.settle();

        run.top(HomeScreenActivity.class);
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = DatabaseWrapper.getInstance(RuntimeEnvironment.getApplication())
                .query("customer_table", null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Asha Rao", c.getString(c.getColumnIndex("vCustomerName")));
            assertEquals("919876543210", c.getString(c.getColumnIndex("vPhoneNumber")));
            assertEquals("asha@example.com", c.getString(c.getColumnIndex("vUserName")));
        }
        // Only the session cookie is kept after sign-in, never the password.
        assertNull("no password is kept", app().getSharedPreferenceItem("password"));
        assertTrue(app().getSharedPreferenceItem("connect.sid").startsWith("connect.sid=s%3A"));
    }

    @Test
    public void wrongPasswordOrBadEmailKeepsTheSignInScreen() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);

        // An address with no dot after the @ is rejected on the device before any request, so no
        // settle is needed.
        Ui.type(login, "login_email", "asha@example");
        Ui.click(login, "btn_sign_in");
        assertEquals(login.getString(com.fenviza.inrestoc.R.string.invalid_email),
                ((TextView) Ui.find(login, "login_email")).getError().toString());

        Ui.type(login, "login_email", "asha@example.com");
        Ui.type(login, "login_password", "not-her-password");
        Ui.click(login, "btn_sign_in");
        run.settle();

        // A refused password leaves the same activity on top and stores no session.
        assertEquals(login, run.top());
        Ui.findText(login, "Invalid email or password.");
        assertEquals(null, app().getSharedPreferenceItem("connect.sid"));
    }

    @Test
    public void signUpReadsTheOtpFromTheSmsCreatesTheAccountAndOpensHome() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);
        Ui.click(login, "txt_sign_up");
        Ui.type(login, "edit_phone_no", "9812345678");
        Ui.click(login, "btn_get_otp");
        run.settle();

        // Exactly one message goes out, to the typed number with the 91 prefix added.
        List<StubServer.Message> sent = backend.server.sentMessages();
        assertEquals(1, sent.size());
        assertEquals("919812345678", sent.get(0).to);
        // Delivering the SMS lets the app fill in the code itself. The code is taken as the
        // message's digits, so the text must hold no other digits.
        Ui.receiveSms("919000012345", sent.get(0).text);
        String otp = sent.get(0).text.replaceAll("\\D", "");
        assertEquals(otp, ((TextView) Ui.find(login, "edit_otp")).getText().toString());
        Ui.click(login, "btn_verify_otp");
        run.settle();
        Ui.type(login, "edit_account_name", "Ravi Kumar");
        Ui.type(login, "edit_account_email", "ravi@example.com");
        Ui.type(login, "edit_account_password", "secret99");
        Ui.click(login, "btn_create_account");
        run.settle();

        run.top(HomeScreenActivity.class);
        // Server accounts are keyed by the email with a JFMM_ prefix.
        assertNotNull(backend.server.account("JFMM_ravi@example.com"));
        assertEquals("919812345678", backend.server.account("JFMM_ravi@example.com").optString("phno"));
        assertNull("no password is kept", app().getSharedPreferenceItem("password"));
    }

    @Test
    public void wrongOtpAndRegisteredPhoneAreRefused() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);
        Ui.click(login, "txt_sign_up");
        // This number belongs to the seeded customer, so the server refuses it as already
        // registered.
        Ui.type(login, "edit_phone_no", "9876543210");
        Ui.click(login, "btn_get_otp");
        run.settle();
        Ui.findText(login, "This number or email is already registered.");
        // The server will not send to this number, so an error shows, the phone field stays, and
        // nothing is sent.
        Ui.type(login, "edit_phone_no", "2212345678");
        Ui.click(login, "btn_get_otp");
        run.settle();
        Ui.findText(login, "Could not send the OTP. Please try again.");
        assertTrue(Ui.shows(login, "edit_phone_no"));
        assertTrue(backend.server.sentMessages().isEmpty());

        Ui.type(login, "edit_phone_no", "9812345678");
        Ui.click(login, "btn_get_otp");
        run.settle();
        String otp = backend.server.sentMessages().get(0).text.replaceAll("\\D", "");
        // Typing 0000, or 1111 when the real code is 0000, guarantees a wrong code.
        Ui.type(login, "edit_otp", otp.equals("0000") ? "1111" : "0000");
        Ui.click(login, "btn_verify_otp");
        run.settle();

        Ui.findText(login, "The code is wrong or has expired");
        assertTrue(Ui.shows(login, "edit_otp"));
    }

    @Test
    public void facebookSignInEndsInTheFailureMessage() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);

        // In the test run this social sign-in always ends in its failure message, with sign-in
        // still on top.
        Ui.click(login, "btn_facebook_login");
        run.settle();

        Ui.findText(login, "Facebook sign-in failed. Please try again.");
        assertEquals(login, run.top());
    }

    @Test
    public void forgotPasswordOpensWithTheTypedEmailAndTheServerMailsTheReset() {
        AppRun run = AppRun.launch();
        LoginMainActivity login = run.top(LoginMainActivity.class);
        // The email typed on the sign-in screen is carried over to the reset screen.
        Ui.type(login, "login_email", "asha@example.com");
        Ui.click(login, "txt_forgot_password");
        run.settle();

        ForgotPasswordActivity forgot = run.top(ForgotPasswordActivity.class);
        assertEquals("asha@example.com", ((TextView) Ui.find(forgot, "forgot_email")).getText().toString());
        Ui.click(forgot, "btn_send_reset");
        run.settle();

        StubServer.Message mail = backend.server.sentMessages().get(0);
        // The reset goes out as a mail to the typed address.
        assertEquals("mail", mail.kind);
        assertEquals("asha@example.com", mail.to);
        Ui.findText(forgot, "A reset link was sent to asha@example.com");

        // For an unknown email the server reports the problem and sends nothing, so the message
        // count stays at 1.
        Ui.type(forgot, "forgot_email", "nobody@example.com");
        Ui.click(forgot, "btn_send_reset");
        run.settle();
        Ui.findText(forgot, "no account has this email");
        assertEquals(1, backend.server.sentMessages().size());
    }
}
