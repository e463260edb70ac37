/*
 * Tests the two drawer entries that open the buzz screen: the waiter variant has no table list,
 * and the genie variant needs a table to be picked. Each test checks the message shown and the
 * buzzes array the stub server stored.
 */
package com.fenviza.inrestoc.buzzmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30 buzz the waiter, or the genie for a table, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BuzzWaiterTest {
    @Rule
    public final Backend backend = new Backend();

    private static String message(Activity activity) {
        return ((TextView) Ui.find(activity, "buzz_message")).getText().toString();
    }

    @Test
    public void buzzTheWaiterWithAComment() throws Exception {
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_buzz_waiter");
        run.settle();
        Activity home = run.top();
        // The waiter variant hides the table list entirely.
        assertFalse("no table list", Ui.shows(home, "buzz_tables"));

        Ui.type(home, "buzz_comment", "Two more plates please");
        Ui.click(home, "buzz_send");
        run.settle();

        assertEquals("A waiter is on the way.", message(home));
        JSONArray buzzes = backend.server.stored("buzzes");
        assertEquals(1, buzzes.length());
        JSONObject buzz = buzzes.getJSONObject(0);
        assertEquals("Two more plates please", buzz.getString("comment"));
        assertEquals("919876543210", buzz.getString("phoneno"));
        assertEquals("5a39f7e151d83df37799dfba", buzz.getString("restId"));
        // With no table picked the stored buzz has no tablename key at all.
        assertFalse(buzz.has("tablename"));
    }

    @Test
    public void buzzTheGenieForAPickedTable() throws Exception {
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_buzz_genie");
        run.settle();
        Activity home = run.top();
        RecyclerView tables = Ui.find(home, "buzz_tables");
        // The list holds the outlet's tables from the backend: five of them.
        assertEquals("the outlet's tables", 5, tables.getAdapter().getItemCount());

        Ui.click(home, "buzz_send");
        run.settle();
        // Sending with no table picked only shows a toast and stores no buzz.
        assertTrue(Ui.toasts().contains("Please pick your table"));
        assertEquals(0, backend.server.stored("buzzes").length());

        // Index 2 is the third row, stored as tablename "T3".
        Ui.pick(home, "buzz_tables", 2);
        Ui.type(home, "buzz_comment", "Water please");
        Ui.click(home, "buzz_send");
        run.settle();

        assertEquals("The genie has been told.", message(home));
        JSONObject buzz = backend.server.stored("buzzes").getJSONObject(0);
        assertEquals("T3", buzz.getString("tablename"));
        assertEquals("Water please", buzz.getString("comment"));
    }
}
