/*
 * Pays for orders online through the Robolectric app run and checks what the server stores
 * afterwards. placeOnline opens a cart, takes row 0 of the address list, chooses online payment
 * and places the order, which brings up the payment-method dialog, or the PayPal screen when
 * isPaypalEnabled is set. pay taps the pay button in one dialog row and settles, so any payment
 * activity that starts is followed. A test sets the static answerForTests fields of the payment
 * SDK classes before paying to get a paid answer, and the Backend rule clears them before each
 * test. Index 0 of the stored orders is the data file's past order.
 */
package com.fenviza.inrestoc.paytm;

import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.openCart;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.saveAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paytm.pgsdk.PaytmPGService;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J24 paying online: the payment-method dialog, PayU and Paytm through their stand-ins (unpaid, then
 * paid as only a test may make them answer), and PayPal in a build that takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodDialogTest {
    @Rule
    public final Backend backend = new Backend();

    /** Opens a cart with the saved address chosen and places it to be paid online. */
    private HomeScreenActivity placeOnline(AppRun run) {
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka");
        Ui.pick(home, "address_list", 0);
        // Settling here lets the address choice take effect before online payment is chosen.
        run.settle();
        Ui.click(home, "online_payment_layout");
        Ui.click(home, "place_order");
        run.settle();
        return home;
    }

    /** Pay on row n of the payment-method dialog (0 PayU, 1 Paytm). */
    private static void pay(AppRun run, HomeScreenActivity home, int n) {
        RecyclerView methods = Ui.find(home, "payment_methods_list");
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on the dialog list having been laid out by the settle in placeOnline.
        methods.findViewHolderForAdapterPosition(n).itemView.findViewById(Ui.id("pay")).performClick();
        run.settle();
    }

    @Test
    public void payUAndPaytmAnswerUnpaidAndTheAppSaysSo() throws Exception {
        saveAddress(backend, "4 Hosur Road", "Forum");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = placeOnline(run);
        Ui.findText(home, "PayU");
        Ui.findText(home, "Paytm");

        // No answerForTests is set, so PayU answers unpaid. The amount shown, 261.00, is the same
        // total that the paid test later finds stored.
        pay(run, home, 0);
        Ui.findText(run.top(PayUBaseActivity.class), "Amount: 261.00");
        Ui.clickText(run.top(), "Pay");
        run.settle();
        Ui.findText(run.top(HomeScreenActivity.class), "Oops, Transaction failed !");
        Ui.clickText(home, "OK");

        // The failed PayU payment leaves the order unplaced, so placing again brings the dialog
        // back, this time for Paytm.
        Ui.click(home, "place_order");
        run.settle();
        pay(run, home, 1);
        assertEquals("Transaction Failed. Please try again", ShadowToast.getTextOfLatestToast());
        // The Paytm path still asks the server for a checksum, even though the payment it leads to
        // fails.
        assertTrue(backend.server.received().stream().anyMatch(r -> r.uri.equals("/client/generateCheckSum")));
        // Neither failed payment adds an order to the server.
        assertEquals("only the data file's past order", 1, backend.server.stored("orders").length());
        // The button stays enabled so the user can try again.
        assertTrue(Ui.find(home, "place_order").isEnabled());
    }

    @Test
    public void aPaidPayUOrPaytmPaymentPlacesTheOrder() throws Exception {
        saveAddress(backend, "4 Hosur Road", "Forum");
        // only tests make the payment stand-ins answer paid
        PayUBaseActivity.answerForTests = new JSONObject().put("status", "success").put("id", "PAYU1");
        // This is Paytm's response bundle: STATUS TXN_SUCCESS marks the payment as paid, and TXNID
        // is what the app stores as the payment id.
        Bundle paytmPaid = new Bundle();
        for (String[] field : new String[][]{{"STATUS", "TXN_SUCCESS"}, {"RESPCODE", "01"}, {"TXNID", "TXN1"},
                {"PAYMENTMODE", "UPI"}, {"GATEWAYNAME", "PPBL"}, {"BANKTXNID", "BANK1"}, {"BANKNAME", "Test Bank"}}) {
            paytmPaid.putString(field[0], field[1]);
        }
        PaytmPGService.answerForTests = paytmPaid;
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = placeOnline(run);
        pay(run, home, 0);
        Ui.clickText(run.top(), "Pay");
        run.settle();
        // Dismissing the PayU success dialog returns to home so placeOnline can build and place a
        // second cart.
        Ui.clickText(home, "OK");
        run.settle();

        home = placeOnline(run);
        pay(run, home, 1);
        assertEquals("Transaction Successful", ShadowToast.getTextOfLatestToast());
        Ui.findText(home, "Order Success !");

        JSONArray orders = backend.server.stored("orders");
        // Three orders: the past order at 0, the PayU order at 1 and the Paytm order at 2.
        assertEquals(3, orders.length());
        // The app records PayU as payment_mode 1 and, below, Paytm as 3.
        assertEquals(1, orders.getJSONObject(1).getInt("payment_mode"));
        assertEquals("success", orders.getJSONObject(1).getJSONObject("payment_details").getString("status"));
        assertEquals(3, orders.getJSONObject(2).getInt("payment_mode"));
        // The id comes from the bundle's TXNID, "TXN1".
        assertTrue(orders.getJSONObject(2).getJSONObject("payment_details").getString("id").startsWith("TXN"));
        assertEquals(261.0, orders.getJSONObject(2).getDouble("totalCost"), 0.001);
    }

    @Test
    public void aPayPalBuildPaysThroughPayPalAndTheServerChecksTheSale() throws Exception {
        // This is set before launch so placing the order takes the PayPal path; Backend resets it
        // from the fenviza.paypal property.
        FenviZaConstant.isPaypalEnabled = true;
        saveAddress(backend, "4 Hosur Road", "Forum");
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = placeOnline(run);
        // the order waits on the server for its payment
        JSONObject order = backend.server.stored("orders").getJSONObject(1);
        // In a PayPal build the order is stored before paying, with payment_mode 10.
        assertEquals(10, order.getInt("payment_mode"));
        Ui.clickText(run.top(PaymentActivity.class), "Pay");
        run.settle();
        // With no answer set, the PayPal screen fails and the app shows the failure toast.
        assertEquals("Oops, Transaction failed !", ShadowToast.getTextOfLatestToast());
        assertFalse(order.has("payment_details"));

        PaymentActivity.answerForTests = new PaymentConfirmation(new JSONObject().put("response_type", "payment")
                .put("response", new JSONObject().put("id", "PAY-1").put("state", "approved").put("intent", "sale")));
        // The cart is still on home, so placing again starts a second PayPal payment, and its
        // order lands at index 2.
        Ui.click(home, "place_order");
        run.settle();
        Ui.clickText(run.top(PaymentActivity.class), "Pay");
        run.settle();
        Ui.findText(home, "Order Success !");
        order = backend.server.stored("orders").getJSONObject(2);
        // uId carries the id from the PayPal response, "PAY-1".
        assertTrue(order.getJSONObject("payment_details").getString("uId").startsWith("PAY-"));
    }
}
