/*
 * Lets Robolectric tests act on the app as a user would, then wait for it and read the result.
 * Views are found by resource id name across the showing dialog and then the activity, and are
 * acted on: click, type, pick, pull, navigate, or set a date or time picker. They are read back as
 * a text dump of the view tree, and toasts are read the same way. settle() is the wait between
 * steps: it keeps idling the main looper while probing the app's network manager, the database
 * thread and the AsyncTask pool, so a test calls it after any action that starts background work.
 * Device events, a GPS fix or an incoming SMS built as a raw PDU, go in through Robolectric's
 * shadows. All members are static, and the only shared state is the package constant.
 */
package com.fenviza.inrestoc.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.fenviza.inrestoc.database.DatabaseThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives the app's views by resource name, waits for its background work, and reads the screen. */
public final class Ui {
    /**
     * Used both to look up ids by name and to reach the app's network manager class by reflection.
     */
    private static final String PKG = "com.fenviza.inrestoc";

    private Ui() {
    }

    /**
     * Runs the main looper until the app is quiet: no Volley request in flight, the database
     * thread drained, no AsyncTask running, and nothing new on the main looper for a while.
     */
    public static void settle() {
        // An upper bound, so an app that is never quiet ends the wait after 15 s instead of
        // hanging. settle then returns without failing, and the test's next assertion reports what
        // is wrong.
        long deadline = System.currentTimeMillis() + 15000;
        // Counts consecutive calm rounds; six are needed, each with at least a 15 ms sleep, so
        // roughly 90 ms of calm ends the loop.
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && quiet < 6) {
            // Idling first delivers queued main-thread work, which may itself start new requests
            // or database tasks, so the checks come after it.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = requestsInFlight() > 0 || !databaseDrained() || asyncTasksRunning();
            // Any busy round resets the count. For example, a response arriving after three calm
            // rounds sets it back to 0, and six fresh calm rounds are needed.
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            // Gives background threads (Volley's network and delivery threads, AsyncTask workers)
            // real time to progress, since idling the looper does not run them.
            sleep(15);
        }
        // Runs anything posted to the main looper during the last probe round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles, lets ms of time pass on the main looper (delayed posts, animations), then settles. */
    public static void pass(long ms) {
        settle();
        // Advances the looper's clock, firing delayed posts due within ms. The settle before it
        // lets those posts be queued, and the settle after waits for work they start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
    }

    /**
     * Number of requests in the app's Volley queue, read by reflection from the network manager
     * singleton; a request stays in that set until it finishes or is cancelled. No manager
     * instance yet means no requests. A missing class or field becomes an IllegalStateException,
     * so a rename fails the test loudly.
     */
    private static int requestsInFlight() {
        try {
            Class<?> manager = Class.forName(PKG + ".network.FenviZaNetworkReqManager");
            Object instance = field(manager, "sInstance").get(null);
            if (instance == null) {
                return 0;
            }
            RequestQueue queue = (RequestQueue) field(manager, "mRequestQueue").get(instance);
            Collection<?> current = (Collection<?>) field(RequestQueue.class, "mCurrentRequests").get(queue);
            // The set is changed from Volley's threads, so its size is read under the set's own
            // monitor.
            synchronized (current) {
                return current.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AsyncTasks of the app still queued or running (their results then go to the main looper). */
    private static boolean asyncTasksRunning() {
        // Busy while any worker is active or any task waits in the pool's queue.
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Queues a marker task on the app's database thread and waits up to 5 s for it to run,
     * returning false on timeout. If that thread runs tasks in order, a true result means all work
     * queued before the probe has finished.
     */
    private static boolean databaseDrained() {
        CountDownLatch done = new CountDownLatch(1);
        DatabaseThread.execute(done::countDown);
        try {
            return done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds a field declared on exactly this class, not an inherited one, and opens it despite
     * private access.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Turns interruption into an unchecked exception, so callers need no throws clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- finding views ---------------------------------------------------------------------

    public static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // The app's package is searched first, then the framework's, so an app id wins over a
        // framework id of the same name. Lookup returns 0 when no name matches.
        int id = app.getResources().getIdentifier(name, "id", PKG);
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + name);
        }
        return id;
    }

    /** The showing dialog, if any (the newest first). */
    public static Dialog dialog() {
        // Robolectric's list keeps every dialog shown during the test, dismissed ones included, so
        // it is scanned from the newest back for one still showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Roots to search, the showing dialog first. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        // The dialog's window goes first, so find, findText and shows prefer a dialog view over
        // one with the same id in the activity behind it.
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The shown view with this id name, in the showing dialog or else the activity. */
    public static <T extends View> T find(Activity activity, String idName) {
        return find(activity, idName, 0);
    }

    /** The n-th shown view with this id name (from 0), in the order that dump lists them. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, String idName, int n) {
        int id = id(idName);
        List<View> found = new ArrayList<>();
        for (View root : roots(activity)) {
            // Collects every shown view with the id and returns true once n+1 are found, which
            // stops the depth-first search. With n = 1 and three matching views, the second in
            // pre-order is returned.
            search(root, v -> {
                if (v.getId() == id && v.isShown()) {
                    found.add(v);
                }
                return found.size() > n;
            });
        }
        if (found.size() > n) {
            return (T) found.get(n);
        }
        // The failure message carries the screen dump, so the test output shows what was actually
        // there.
        throw new AssertionError("no shown view #" + idName + (n > 0 ? "=" + n : "") + " on "
                + activity.getClass().getSimpleName() + "\n" + dump(activity));
    }

    /**
     * Unlike find, reports absence as false instead of failing. isShown also requires every
     * ancestor to be visible.
     */
    public static boolean shows(Activity activity, String idName) {
        int id = id(idName);
        for (View root : roots(activity)) {
            if (search(root, v -> v.getId() == id && v.isShown()) != null) {
                return true;
            }
        }
        return false;
    }

    /** The shown text view whose text is exactly this text. */
    public static TextView findText(Activity activity, String text) {
        for (View root : roots(activity)) {
            // Exact match; contentEquals compares the characters of any CharSequence, spanned text
            // included.
            View found = search(root, v -> v instanceof TextView && v.isShown()
                    && text.contentEquals(((TextView) v).getText()));
            if (found != null) {
                return (TextView) found;
            }
        }
        throw new AssertionError("no shown text \"" + text + "\"\n" + dump(activity));
    }

    /**
     * A view predicate for search; the first view for which it returns true ends the search.
     */
    interface Match {
        boolean test(View v);
    }

    /**
     * Depth-first pre-order: a view is tested before its children, and children in index order.
     * That is the same order dump prints.
     */
    private static View search(View v, Match match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = search(g.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- acting ----------------------------------------------------------------------------

    public static void click(Activity activity, String idName) {
        click(activity, idName, 0);
    }

    /** Clicks the n-th shown view with this id name (from 0). */
    public static void click(Activity activity, String idName, int n) {
        View view = find(activity, idName, n);
        // performClick returns false when no listener handled the click, so clicking a dead view
        // fails instead of passing silently.
        if (!view.performClick()) {
            throw new AssertionError("#" + idName + " did nothing when clicked");
        }
    }

    /** Clicks the text, or the nearest clickable view that holds it. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity, text);
        // Climbs from the text view to its first clickable ancestor. A list row is normally not
        // clickable itself, so on reaching a child of an AdapterView it clicks that row as a list
        // item, with its position and id. If no clickable ancestor exists, the topmost view
        // reached is clicked, and the result is not checked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static void type(Activity activity, String idName, String text) {
        EditText field = find(activity, idName);
        // Sets the text directly: text watchers fire, but no key events are sent.
        field.setText(text);
    }

    /** Item n of a spinner, list or recycler view. */
    public static void pick(Activity activity, String idName, int n) {
        View view = find(activity, idName);
        // Spinner comes first because a Spinner is also an AdapterView, and a spinner is chosen by
        // selection rather than by an item click.
        if (view instanceof Spinner) {
            ((Spinner) view).setSelection(n);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Child indexes count from the first visible row. Item 5 with row 3 first visible is
            // child 2.
            View child = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(child, n, list.getItemIdAtPosition(n));
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(n);
            // The scroll only requests a layout; idling runs it so that a view holder for item n
            // is bound before its itemView is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            throw new AssertionError("#" + idName + " is not a list");
        }
    }

    /** A finger pulls the view (a SwipeRefreshLayout at its top) down far, then lets go. */
    public static void pullDown(View view) {
        // The touch starts at the top centre (y = 1). Ten moves follow, 16 ms apart, each 40 dp
        // further down, then a release at the last point, 400 dp down in all. At density 2 each
        // step is 80 px and the finger ends at y = 801.
        long start = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float step = 40 * view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 16 * i,
                    android.view.MotionEvent.ACTION_MOVE, x, 1 + step * i, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 176, android.view.MotionEvent.ACTION_UP, x, 1 + step * 10, 0));
        // Lets the pulled spinner's follow-up animation run on the looper clock.
        pass(1000);
        // Robolectric runs the spinner's view animation but, drawing no frame, never calls the
        // View.onAnimationEnd that announces its end (and so the refresh)
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            // onAnimationEnd is called on every direct child, not only the spinner, so the view
            // passed in must be a ViewGroup.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                end.invoke(((ViewGroup) view).getChildAt(i));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Waits for the work the refresh started, such as its network requests.
        settle();
    }

    /** A drawer item, else an options-menu item. */
    public static void nav(Activity activity, String idName) {
        int id = id(idName);
        // A NavigationView holding the item is used even while the drawer is closed. The item is
        // triggered as a tap would, without opening the drawer.
        View drawer = search(activity.getWindow().getDecorView(),
                v -> v instanceof NavigationView && ((NavigationView) v).getMenu().findItem(id) != null);
        if (drawer != null) {
            ((NavigationView) drawer).getMenu().performIdentifierAction(id, 0);
        } else if (!shadowOf(activity).clickMenuItem(id)) {
            throw new AssertionError("no drawer or menu item " + idName);
        }
    }

    /** Opens the activity's drawer, as its toolbar button does (without the slide). */
    public static void openDrawer(Activity activity) {
        DrawerLayout drawer = drawerLayout(activity);
        if (drawer == null) {
            throw new AssertionError("no drawer on " + activity.getClass().getSimpleName());
        }
        // Opens without animation, so no settling slide is left to run.
        drawer.openDrawer(GravityCompat.START, false);
    }

    private static DrawerLayout drawerLayout(Activity activity) {
        // The first DrawerLayout in pre-order, or null when the activity has none.
        return (DrawerLayout) search(activity.getWindow().getDecorView(), v -> v instanceof DrawerLayout);
    }

    /** Runs a drawer's open or close slide to its end, as the frames that Robolectric does not draw would. */
    public static void slideDrawer(Activity activity) {
        DrawerLayout drawer = drawerLayout(activity);
        if (drawer == null) {
            return;
        }
        try {
            ViewDragHelper dragger = (ViewDragHelper) field(DrawerLayout.class, "mLeftDragger").get(drawer);
            // Only the left drawer's dragger is stepped. Each round advances the clock 16 ms, and
            // computeScroll moves the drawer one frame, until the dragger leaves the settling
            // state.
            while (dragger.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                drawer.computeScroll();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the showing date picker (Android's or MaterialDateTimePicker's) to this day, month
     * counted from 1, and confirms it with its OK button. A day the picker does not offer fails.
     */
    public static void date(Activity activity, int year, int month, int day) {
        Dialog dialog = dialog();
        String refused = "the picker does not offer " + year + "-" + month + "-" + day;
        if (dialog instanceof android.app.DatePickerDialog) {
            android.widget.DatePicker picker = ((android.app.DatePickerDialog) dialog).getDatePicker();
            // Calendar months count from 0, so month 5 here is index 4. start is local midnight of
            // the day.
            long start = new java.util.GregorianCalendar(year, month - 1, day).getTimeInMillis();
            // A day is offered when any part of its 24 hours lies between the picker's min and
            // max. It is refused only when the whole day ends at or before min, or when it begins
            // after max.
            if (start + 86_400_000L <= picker.getMinDate() || start > picker.getMaxDate()) {
                throw new AssertionError(refused);
            }
            picker.updateDate(year, month - 1, day);
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                shownPicker(activity, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.class);
        if (picker.isOutOfRange(year, month - 1, day)) {
            throw new AssertionError(refused);
        }
        // Acts as a tap on that day in the library's calendar.
        picker.onDayOfMonthSelected(year, month - 1, day);
        // OK is clicked only when the picker still shows it; otherwise the day selection alone
        // stands.
        if (shows(activity, "mdtp_ok")) {
            click(activity, "mdtp_ok");
        }
    }

    /** Sets the showing time picker (Android's or MaterialDateTimePicker's) and confirms it. */
    public static void time(Activity activity, int hour, int minute) {
        Dialog dialog = dialog();
        if (dialog instanceof android.app.TimePickerDialog) {
            ((android.app.TimePickerDialog) dialog).updateTime(hour, minute);
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        // Called only to fail when no library time picker is showing; its result is unused.
        shownPicker(activity, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.class);
        com.wdullaer.materialdatetimepicker.time.RadialPickerLayout clock = find(activity, "mdtp_time_picker");
        clock.setTime(new com.wdullaer.materialdatetimepicker.time.Timepoint(hour, minute));
        // Clicking OK fails the test if the button did nothing.
        click(activity, "mdtp_ok");
    }

    /**
     * The library's pickers are platform DialogFragments, so the platform fragment manager is
     * searched. The fragment must own the showing dialog, so a stale picker fragment is not
     * picked.
     */
    @SuppressWarnings("deprecation")
    private static <T extends android.app.DialogFragment> T shownPicker(Activity activity, Class<T> type) {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((android.app.DialogFragment) fragment).getDialog() == dialog()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " is showing");
    }

    // ---- reading ---------------------------------------------------------------------------

    /** The view tree of the showing dialog and the activity: class, id and text of each shown view. */
    public static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (View root : roots(activity)) {
            // The dialog's tree comes first, then the activity's.
            dump(root, "", out);
        }
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        // Checks only the view's own flag: INVISIBLE and GONE views are left out with their whole
        // subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(v.getClass().getSimpleName());
        // Ids made in code, or with no resource entry, make getResourceEntryName throw, and the
        // view is printed without a name.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        // EditText extends TextView, so the hint is printed only for an empty field. A line looks
        // like: indent, class name, " #" and id name, then the text in quotes.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
            out.append(" (").append(((EditText) v).getHint()).append(')');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level is indented two more spaces.
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Texts of the toasts shown since the given count (ShadowToast.shownToastCount()). */
    public static List<String> toastsSince(int count) {
        // Robolectric records every shown toast in order. With count 3 and five toasts shown, the
        // last two texts are returned.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = count; i < toasts.size(); i++) {
            try {
                Object shadow = Shadow.extract(toasts.get(i));
                // The text is read from the shadow's private field; String.valueOf turns a missing
                // text into "null".
                texts.add(String.valueOf(field(shadow.getClass(), "text").get(shadow)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return texts;
    }

    public static List<String> toasts() {
        return toastsSince(0);
    }

    // ---- the device --------------------------------------------------------------------------

    /** The device's GPS gets a fix at this place (its newest known location). */
    public static void locate(double latitude, double longitude) {
        // The fix is stamped with the current time and fed through Robolectric's location manager
        // shadow.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** An SMS arrives on the device, as the SMS_RECEIVED broadcast with one GSM PDU. */
    public static void receiveSms(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" holds one byte array per PDU. The "3gpp" format tells the platform to parse each
        // one as GSM.
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet (letters, digits and plain punctuation). */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no SMSC address
        pdu.write(0x04);                        // SMS-DELIVER
        // Only digits are kept, so "+", spaces and dashes are dropped.
        String digits = from.replaceAll("\\D", "");
        // The address length counts digits, not bytes.
        pdu.write(digits.length());
        pdu.write(0x91);                        // international number
        // Two digits per byte, with the first digit in the low nibble. An odd count pads the last
        // high nibble with 0xF: "12345" gives 0x21, 0x43, 0xF5.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);                        // protocol identifier
        pdu.write(0x00);                        // GSM 7-bit
        for (int b : new int[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}) {
            pdu.write(b);                       // timestamp 26-12-17 12:00:00, semi-octets swapped
        }
        // The length counts characters (septets), not bytes.
        pdu.write(text.length());
        int bits = 0;
        int count = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits go in at the current bit offset, and whole bytes are
            // emitted low bits first. "hi" (0x68, 0x69) gives 0xE8, then 0x34 from the remaining 6
            // bits.
            bits |= (c & 0x7F) << count;
            count += 7;
            while (count >= 8) {
                pdu.write(bits & 0xFF);
                bits >>>= 8;
                count -= 8;
            }
        }
        // The final partial byte keeps its unused high bits at zero.
        if (count > 0) {
            pdu.write(bits & 0xFF);
        }
        return pdu.toByteArray();
    }
}
