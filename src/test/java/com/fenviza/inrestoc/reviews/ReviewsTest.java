/*
 * Opens the reviews screen from the navigation drawer as the signed-in user and checks the list
 * for the default outlet and after switching outlets. inRow scrolls the RecyclerView to a row and
 * idles the main looper so the row's view holder exists before a child view is read. rows reads
 * the adapter's item count, which includes rows that are off screen. The first test pages through
 * twelve reviews, ten per page, and opens one review's rating details. The second adds an older
 * review to the server's stored reviews before launch, then switches to another outlet.
 */
package com.fenviza.inrestoc.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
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

/** J31 reviews: list, load more, rating details, outlet switch, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    @Rule
    public final Backend backend = new Backend();

    /** The view with this id in row n of the review list, scrolled into view. */
    private static View inRow(Activity activity, int n, String id) {
        RecyclerView list = Ui.find(activity, "reviews_listView");
        list.scrollToPosition(n);
        // Idling runs the layout that scrollToPosition schedules. Without it,
        // findViewHolderForAdapterPosition can return null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(n).itemView.findViewById(Ui.id(id));
    }

    private static int rows(Activity activity) {
        return ((RecyclerView) Ui.find(activity, "reviews_listView")).getAdapter().getItemCount();
    }

    private static AppRun openReviews() {
        AppRun run = AppRun.signedIn();
        Ui.nav(run.top(), "nav_item_reviews");
        run.settle();
        return run;
    }

    @Test
    public void reviewsPageByPageWithRatingDetails() {
        AppRun run = openReviews();
        Activity home = run.top();
        assertEquals("InResto Koramangala, Bengaluru",
                ((TextView) Ui.find(home, "selected_restaurant_name_text")).getText().toString());
        assertEquals("the first page", 10, rows(home));
        assertEquals("Ravi K", ((TextView) inRow(home, 0, "customerName")).getText().toString());

        // The load-more button is read from the last row of the current page, row 9.
        inRow(home, 9, "loadMoreButton").performClick();
        run.settle();
        // 10 + 2: the second page holds the last two reviews.
        assertEquals("the last two", 12, rows(home));

        // Tapping this view in row 11 opens the rating-details popup for that review.
        inRow(home, 11, "textView").performClick();
        run.settle();
        assertEquals("Anita D", ((TextView) inRow(home, 11, "customerName")).getText().toString());
        GridView grid = Ui.find(home, "gridView");
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds the third cell straight from the adapter, so it can be read without the
        // grid laying it out.
        View ambience = grid.getAdapter().getView(2, null, grid);
        assertEquals("Ambience", ((TextView) ambience.findViewById(Ui.id("rName"))).getText().toString());
        assertEquals("Anita's own rating", "3", ((TextView) ambience.findViewById(Ui.id("rValue"))).getText().toString());
        Ui.click(home, "btn_close_popup");
        run.settle();

        // Asking again from the last row must not add rows or leave the progress bar showing.
        inRow(home, 11, "loadMoreButton").performClick();
        run.settle();
        assertEquals("past the last page nothing more", 12, rows(home));
        assertFalse(Ui.shows(home, "loadMoreProgressbar"));
    }

    @Test
    public void anotherOutletShowsItsReviewsInBothForms() throws Exception {
        // an older review, in the keyed feedbackQ form whose category carries its title under "key"
        backend.server.stored("reviews").put(new JSONObject().put("restId", "5a39f7e151d83df37799dfbb")
                .put("name", "Old Timer").put("phNo", 919811100015L).put("regtime", "2026-10-05T12:00:00.000Z")
                .put("cmt", "Good").put("overallRating", 4).put("_v", 0).put("feedbackQ", new JSONArray()
                        .put(new JSONObject().put("food", new JSONObject().put("value", 4).put("key", "Food")))));
        // The review is added before launch so it is on the server when the app fetches the list.
        AppRun run = openReviews();
        Activity home = run.top();

        Ui.click(home, "select_restaurant_layout");
        run.settle();
        // The picker lists outlets as "name - area, city", while the header below shows "name,
        // city".
        Ui.clickText(home, "InResto Bandra - Bandra, Mumbai");
        run.settle();

        assertEquals("InResto Bandra, Mumbai",
                ((TextView) Ui.find(home, "selected_restaurant_name_text")).getText().toString());
        // Bandra has three reviews including the added one, which comes last at index 2.
        assertEquals(3, rows(home));
        assertEquals("Imran Q", ((TextView) inRow(home, 1, "customerName")).getText().toString());
        assertEquals("Old Timer", ((TextView) inRow(home, 2, "customerName")).getText().toString());
    }
}
