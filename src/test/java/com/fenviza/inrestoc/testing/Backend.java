package com.fenviza.inrestoc.testing;

import com.fenviza.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Rule that runs the stub backend for one test, on the port that the build reserved and that
 * FenviZaConstant.serverURL names (system property fenviza.serverURL), and clears the app's
 * static state that Robolectric keeps from one test to the next.
 */
public class Backend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        String url = System.getProperty("fenviza.serverURL");
        if (url == null) {
            throw new IllegalStateException("fenviza.serverURL is not set; run the tests through Maven");
        }
        resetAppState();
        server = new StubServer().start(URI.create(url).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * A request to the stub server as another device (or the app's own session) sends it: the
     * cookie given (null: none) and a JSON body (null: none). The answer's text; an error status
     * throws an AssertionError.
     */
    public String call(String method, String path, String cookie, Object body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setRequestMethod(method);
        if (cookie != null) {
            http.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + " answered " + http.getResponseCode());
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Singletons and screen statics of the app hold the previous test's context and choices. */
    public static void resetAppState() throws Exception {
        String app = "com.fenviza.inrestoc.";
        set(app + "database.DatabaseWrapper", "mDatabaseWrapper", null);
        set(app + "database.DatabaseNotifier", "notifier", null);
        set(app + "database.DatabaseNotifier", "mHomeScreenObserver", null);
        set(app + "network.FenviZaNetworkReqManager", "sInstance", null);
        set(app + "FenviZaApplication", "mB2CconfigResults", null);
        set(app + "FenviZaApplication", "placeSpinner", -1);
        set(app + "FenviZaApplication", "citySpinnerPosition", -1);
        set(app + "common.FenviZaConstant", "RestaurantID", com.fenviza.inrestoc.BuildConfig.REST_ID);
        set(app + "order.controller.LoyaltyInfo", "sInstance", null);
        set(app + "futurereservation.controller.FutureReservationController", "sInstance", null);
        set(app + "usertimeline.controller.UserTimelineController", "sInstance", null);
        set(app + "menu.view.MenuFragment", "snack", null);
        set(app + "menu.view.MenuBaseUI", "sOrderForLater", null);
        set(app + "menu.view.MenuBaseUI", "itemPresentInCart", false);
        set(app + "fragments.HomeScreenActivity", "isOrder", false);
        set(app + "fragments.MenuCartFragment", "orderID", "");
        set(app + "fragments.MenuCartFragment", "couponText", null);
        set(app + "fragments.MenuCartFragment", "type", 2);
        set(app + "common.FenviZaConstant", "isPaypalEnabled", Boolean.getBoolean("fenviza.paypal"));
        set(app + "common.FenviZaConstant", "isCateringEnabled", Boolean.getBoolean("fenviza.catering"));
        set("com.paytm.pgsdk.PaytmPGService", "answerForTests", null);
        set("com.payu.payuui.Activity.PayUBaseActivity", "answerForTests", null);
        set("com.paypal.android.sdk.payments.PaymentActivity", "answerForTests", null);
        set(app + "ordertypeselector.view.ChooseDeliveryBaseUI", "isCatering", false);
        set(app + "reviews.view.CustomGrid", "inflater", null);
        set("com.google.android.gms.gcm.GoogleCloudMessaging", "sInstance", null);
        TestGeocoder.answer();
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
