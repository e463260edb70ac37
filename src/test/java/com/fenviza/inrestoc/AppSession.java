/*
 * Scripted session that launches the app, runs the commands of the app.commands property in order
 * and prints after each what the app showed or sent. run parses the command line with commands,
 * sends each command to the static run switch, and then settles the app and calls report. report
 * keeps the counters and last-seen values in the fields below, so each call prints only what is
 * new since the previous one. It also feeds each SMS the stub server sent back into the device.
 * The calls must stay in this order, because these fields assume each report follows the one
 * before it.
 */
package com.fenviza.inrestoc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.view.View;
import android.widget.TextView;

import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.TestGeocoder;
import com.fenviza.inrestoc.testing.Ui;
import com.fenviza.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not a test (surefire's name patterns skip it): the session that AppHost runs. It launches the
 * app, carries out the commands of the system property app.commands one by one, and after each
 * prints what appeared: toasts, snackbars, dialogs, and the SMS and mails the stub server sent
 * (an SMS also arrives on the device, as a real one would).
 *   dump  shot:NAME.png  click:ID  click:ID=N  clicktext:TEXT  type:ID=TEXT  pick:ID=N  nav:ID  drawer
 *   locate:LAT,LNG=LINE;CITY;POSTCODE  date:YYYY-MM-DD  time:HH:MM  back  wait
 * A value with spaces goes in double quotes: type:signup_name="Asha Rao".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestGeocoder.class)
public class AppSession {
    /**
     * JUnit applies this rule around run, so the stub server that report reads for sent messages
     * lives for the whole session.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Number of toasts already printed; report asks Ui.toastsSince for those past this index and
     * adds one for each toast it prints.
     */
    private int toastsSeen;
    /**
     * Size of the server's sent-message list at the last report, used as the start of the sublist
     * of new messages.
     */
    private int messagesSeen;
    /**
     * Dialog showing at the last report; a dialog is printed only when it is a different object
     * from this one, so a dialog left open across commands is printed once.
     */
    private Dialog dialogSeen;
    /**
     * Snackbar texts visible at the last report, replaced wholesale each time, so a text still
     * showing is not printed again but one that goes away and comes back is.
     */
    private final List<String> snackbarsSeen = new ArrayList<>();

    @Test
    public void run() throws Exception {
        AppRun app = AppRun.launch();
        // The first report shows the start screen before any command runs.
        report(app);
        // Without the property the session only dumps the first screen; if the property is set but
        // blank, commands returns an empty list and no command runs.
        for (String command : commands(System.getProperty("app.commands", "dump"))) {
            System.out.println("> " + command);
            // The split is at the first colon only, so an argument may hold colons: "time:20:30"
            // gives command time and argument "20:30".
            String[] parts = command.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            // The top activity is read before the command, so the command acts on the screen that
            // was showing when it started.
            Activity top = app.top();
            // A RuntimeException or AssertionError, such as an unknown id or an unparsable number,
            // is printed and the next command still runs; a checked exception ends the session.
            try {
                run(app, top, parts[0], arg);
            } catch (RuntimeException | AssertionError e) {
                System.out.println("  failed: " + e.getMessage());
            }
            // The drawer slide and settle run before report, so it sees the screen after the
            // command's effects have run.
            Ui.slideDrawer(app.top());
            app.settle();
            report(app);
        }
        app.close();
    }

    /**
     * Parses each argument here; click without "=N" uses index 0, while type or pick without "="
     * throw ArrayIndexOutOfBoundsException, which the caller prints as a failure.
     */
    private static void run(AppRun app, Activity top, String command, String arg) throws Exception {
            switch (command) {
                case "dump":
                    System.out.print(Ui.dump(top));
                    break;
                case "shot":
                    System.out.println("  saved " + shot(top, arg));
                    break;
                case "click": {
                    String[] kv = arg.split("=", 2);
                    // "click:save_btn=2" calls Ui.click with id save_btn and index 2.
                    Ui.click(top, kv[0], kv.length > 1 ? Integer.parseInt(kv[1]) : 0);
                    break;
                }
                case "clicktext":
                    Ui.clickText(top, arg);
                    break;
                case "type": {
                    String[] kv = arg.split("=", 2);
                    Ui.type(top, kv[0], kv[1]);
                    break;
                }
                case "pick": {
                    String[] kv = arg.split("=", 2);
                    Ui.pick(top, kv[0], Integer.parseInt(kv[1]));
                    break;
                }
                case "nav":
                    Ui.nav(top, arg);
                    break;
                case "drawer":
                    Ui.openDrawer(top);
                    break;
                case "locate":
                    locate(arg);
                    break;
                case "date": {
                    // Splits on hyphens into year, month and day, which go to Ui.date exactly as
                    // written.
                    String[] ymd = arg.split("-");
                    Ui.date(top, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                    break;
                }
                case "time": {
                    // "20:30" becomes hour 20 and minute 30.
                    String[] hm = arg.split(":");
                    Ui.time(top, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
                    break;
                }
                case "back":
                    app.back();
                    break;
                case "wait":
                    // Waits one second of wall-clock time, then also passes one second through
                    // Ui.pass.
                    Thread.sleep(1000);
                    Ui.pass(1000);
                    break;
                default:
                    // An unknown command only prints the usage line; the session goes on.
                    System.out.println("  unknown command (dump, shot:FILE.png, click:ID, click:ID=N, clicktext:TEXT, "
                            + "type:ID=TEXT, pick:ID=N, nav:ID, drawer, locate:LAT,LNG=LINE;CITY;POSTCODE, "
                            + "date:YYYY-MM-DD, time:HH:MM, back, wait)");
            }
    }

    /** locate:LAT,LNG=LINE;CITY;POSTCODE: the device's geocoder answers that address, then GPS gets the fix. */
    private static void locate(String arg) {
        // For "12.9,77.6=12 Main;Bengaluru;560001" the fix is 12.9, 77.6 and the address is line
        // "12 Main", locality Bengaluru and postcode 560001.
        String[] kv = arg.split("=", 2);
        // Without a comma at[1] does not exist and Ui.locate's arguments throw, so the command
        // fails.
        String[] at = kv[0].split(",");
        // The -1 limit keeps empty trailing fields, so "A;;" gives an empty locality rather than
        // null; with no "=" at all the line is empty and the locality and postcode are null.
        String[] parts = (kv.length > 1 ? kv[1] : "").split(";", -1);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, parts[0]);
        address.setLocality(parts.length > 1 ? parts[1] : null);
        address.setPostalCode(parts.length > 2 ? parts[2] : null);
        TestGeocoder.answer(address);
        Ui.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
    }

    /** Splits the command line on spaces, keeping double-quoted parts together. */
    static List<String> commands(String line) {
        List<String> commands = new ArrayList<>();
        // A token is a run of characters that are neither spaces nor quotes, or of whole quoted
        // sections; the quotes are then removed. So type:n="A B" back gives "type:n=A B" and
        // "back". A lone quote matches neither branch and is skipped.
        Matcher m = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+").matcher(line.trim());
        while (m.find()) {
            commands.add(m.group().replace("\"", ""));
        }
        return commands;
    }

    /** Prints what appeared since the last report; new SMS arrive on the device. */
    private void report(AppRun app) {
        // Names the screen the report describes by the simple class name of the top activity.
        System.out.println("  [on " + app.top().getClass().getSimpleName() + "]");
        for (String toast : Ui.toastsSince(toastsSeen)) {
            System.out.println("  toast: " + toast);
            // Counts one toast for each printed, so the next report starts after these.
            toastsSeen++;
        }
        Dialog dialog = Ui.dialog();
        if (dialog != null && dialog != dialogSeen) {
            System.out.println("  dialog:");
            // Indents the dump by four spaces and cuts it at the first line that starts with an
            // indented DecorView, printing only the text before that line.
            System.out.print(Ui.dump(app.top()).replaceAll("(?m)^", "    ").split("\n    DecorView")[0] + "\n");
        }
        // Stored even when null, so the same dialog object shown again after it closed is printed
        // again.
        dialogSeen = dialog;
        List<String> snackbars = new ArrayList<>();
        // Snackbars are gathered from every root view of the top activity, not only its content
        // view.
        for (View root : Ui.roots(app.top())) {
            collectSnackbars(root, snackbars);
        }
        for (String text : snackbars) {
            if (!snackbarsSeen.contains(text)) {
                System.out.println("  snackbar: " + text);
            }
        }
        snackbarsSeen.clear();
        snackbarsSeen.addAll(snackbars);
        List<StubServer.Message> sent = backend.server.sentMessages();
        // Only messages past messagesSeen are printed; the server list is assumed to only grow.
        for (StubServer.Message message : sent.subList(messagesSeen, sent.size())) {
            System.out.println("  sent " + message);
            if (message.kind.equals("SMS")) {
                // Each SMS the server sent is delivered to the device with its text, so the app
                // can react to it.
                Ui.receiveSms("919000012345", message.text);
            }
        }
        messagesSeen = sent.size();
        if (!app.external.isEmpty()) {
            for (android.content.Intent intent : app.external) {
                System.out.println("  to another app: " + intent.getAction() + " " + intent.getDataString());
            }
            // Cleared after printing, so each intent sent to another app is reported once.
            app.external.clear();
        }
    }

    /**
     * Depth-first walk that skips a view that is not VISIBLE together with all its children, and
     * collects the text of snackbar_text TextViews in view order.
     */
    private static void collectSnackbars(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && v.getId() == android.support.design.R.id.snackbar_text) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectSnackbars(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap and writes it as PNG under
     * target/app-host, returning the file for the session to print.
     */
    private static File shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1×1, because a view that has not been laid out
        // has size 0 and Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/app-host/" + name);
        // Creates target/app-host and any subfolders named in NAME before the file is opened.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
