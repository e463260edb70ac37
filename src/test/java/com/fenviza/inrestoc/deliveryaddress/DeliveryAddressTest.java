/*
 * Tests delivery addresses on the cart, using MenuCartFragmentTest's helpers and account key. A
 * located address is offered and saved after a landmark check, chosen for an order, renamed, then
 * deleted. Each step is checked on screen and in the account's addresses array on the stub server.
 */
package com.fenviza.inrestoc.deliveryaddress;

import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.ASHA;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.openCart;
import static com.fenviza.inrestoc.fragments.MenuCartFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.support.v7.widget.RecyclerView;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.TestGeocoder;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** J22 delivery addresses from the cart: added (the located address offered), chosen, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class DeliveryAddressTest {
    @Rule
    public final Backend backend = new Backend();

    private static void editFirst(AppRun run, HomeScreenActivity home) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list must already show its first row.
        RecyclerView list = Ui.find(home, "address_list");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(Ui.id("edit_address")).performClick();
        run.settle();
    }

    @Test
    public void anAddressIsAddedFromTheLocatedOneThenEditedAndDeleted() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = openCart(run, "Koramangala", "Paneer Tikka");
        // The array is read once; later length checks rely on the server changing this same object
        // on save, update and delete.
        JSONArray stored = backend.server.account(ASHA).getJSONArray("addresses");

        Ui.click(home, "add_new_addr");
        run.settle();
        assertEquals("Add delivery address", home.getSupportActionBar().getTitle().toString());
        // The city is filled in before any location is known.
        assertEquals("Bengaluru", text(home, "city_txt"));
        Address here = new Address(Locale.ENGLISH);
        here.setAddressLine(0, "12 80 Feet Road, Koramangala");
        here.setLocality("Bengaluru");
        here.setPostalCode("560034");
        // The geocoder answer is set before the fix arrives, so the "Are you here?" prompt offers
        // this address.
        TestGeocoder.answer(here);
        Ui.locate(12.9352, 77.6245);
        run.settle();
        Ui.findText(home, "Are you here?");
        Ui.clickText(home, "Yes");
        run.settle();
        assertEquals("12 80 Feet Road, Koramangala", text(home, "del_addr_txt"));
        assertEquals("560034", text(home, "pin_txt"));
        Ui.type(home, "addr_nickname_txt", "Home");
        Ui.click(home, "save_addr");
        run.settle();
        // The first save is refused for the missing landmark and stores nothing; the count is
        // still 1 after the second save.
        assertEquals("Please enter a landmark.", ShadowToast.getTextOfLatestToast());
        Ui.type(home, "landmark_txt", "Forum");
        Ui.click(home, "save_addr");
        run.settle();

        assertEquals("Address saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored.length());
        assertEquals("12 80 Feet Road, Koramangala", stored.getJSONObject(0).getString("address"));
        assertEquals("560034", stored.getJSONObject(0).getString("pincode"));
        // back in the cart, the new address is the one chosen
        assertEquals("Home", text(home, "address_name"));
        // The cart shows the address as line, landmark, city, then the pincode after a hyphen.
        assertEquals("12 80 Feet Road, Koramangala, Forum, Bengaluru - 560034", text(home, "address_details"));
        Ui.click(home, "place_order");
        run.settle();
        // Index 1 is the new order, because the stub server already holds one order.
        assertEquals(stored.getJSONObject(0).getString("_id"), backend.server.stored("orders").getJSONObject(1).getString("addr_id"));
        // Dismisses the order-success dialog before the cart is opened again.
        Ui.clickText(home, "OK");
        run.settle();

        // Opening the cart again adds another Paneer Tikka and shows the saved address in the
        // list.
        openCart(run, "Koramangala", "Paneer Tikka");
        editFirst(run, home);
        // In edit mode the save button reads "Update address".
        assertEquals("Update address", text(home, "save_addr"));
        Ui.type(home, "addr_nickname_txt", "Office");
        Ui.click(home, "save_addr");
        run.settle();
        assertEquals("Address updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Office", stored.getJSONObject(0).getString("name"));
        assertEquals("Office", text(home, "address_name"));

        editFirst(run, home);
        Ui.click(home, "delete_addr");
        Ui.findText(home, "Do you want to delete this address?");
        // Deleting only happens after the confirmation prompt is answered Yes.
        Ui.clickText(home, "Yes");
        run.settle();
        assertEquals("Address deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored.length());
        // With the last address deleted, the cart's address list is empty.
        assertEquals(0, ((RecyclerView) Ui.find(home, "address_list")).getAdapter().getItemCount());
    }
}
