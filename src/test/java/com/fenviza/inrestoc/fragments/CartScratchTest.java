package com.fenviza.inrestoc.fragments;

import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartScratchTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void scratch() throws Exception {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        Ui.nav(home, "nav_item_order_online");
        run.settle();
        Ui.click(home, "homedel");
        Ui.pass(1000);
        Ui.clickText(home, "Koramangala");
        run.settle();
        Ui.clickText(home, "InResto Koramangala");
        run.settle();
        android.view.View v = Ui.findText(home, "Paneer Tikka");
        while (v.getId() != Ui.id("cv")) v = (android.view.View) v.getParent();
        v.findViewById(Ui.id("add_button")).performClick();
        run.settle();
        Ui.click(home, "bottom_layout");
        run.settle();
        System.out.println("DUMP1\n" + Ui.dump(home));
        System.out.println("TOASTS " + Ui.toasts());
        Ui.click(home, "place_order");
        run.settle();
        System.out.println("DUMP2\n" + Ui.dump(home));
        System.out.println("TOASTS " + Ui.toasts());
    }
}
