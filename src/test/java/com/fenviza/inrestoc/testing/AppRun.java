package com.fenviza.inrestoc.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as Android runs it: the manifest's launcher activity first, then every activity the
 * app starts (with the results that activities finish with handed back to their starters).
 * Intents for other apps (dialer, maps, gallery) are only recorded.
 */
public final class AppRun {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent to other apps, in order. */
    public final List<Intent> external = new ArrayList<>();

    /** Starts the app from its launcher activity and lets it settle. */
    public static AppRun launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        AppRun run = new AppRun();
        run.open(main, -1);
        run.settle();
        return run;
    }

    /** Starts the app and signs in through the sign-in screen as the data file's account (Asha). */
    public static AppRun signedIn() {
        AppRun run = launch();
        Ui.type(run.top(), "login_email", "asha@example.com");
        Ui.type(run.top(), "login_password", "secret123");
        Ui.click(run.top(), "btn_sign_in");
        run.settle();
        run.top(com.fenviza.inrestoc.fragments.HomeScreenActivity.class);
        return run;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on " + top.getClass().getSimpleName() + ", not " + type.getSimpleName());
        }
        return (T) top;
    }

    /** Waits for the app's work, then follows started and finished activities until nothing changes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            Ui.settle();
            changed = followStarted() | dropFinished();
        }
    }

    /** Back, as the device's back key: to the showing dialog, else the top activity. */
    public void back() {
        if (Ui.dialog() != null) {
            Ui.dialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The device turns: Android makes the top activity again from its saved state. */
    public void rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    /** Leaves the app: every activity is stopped and destroyed. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i).controller;
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        stack.clear();
    }

    private boolean followStarted() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // the started-activity list is the app's, whichever activity's shadow reads it
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(intent, next.requestCode);
                changed = true;
                continue;
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            boolean ours = info != null && info.activityInfo.packageName
                    .equals(RuntimeEnvironment.getApplication().getPackageName());
            if (!ours) {
                external.add(intent);
                continue;
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            open(intent, next.requestCode);
            changed = true;
        }
        return changed;
    }

    /** The user allows what the app asks for. */
    private void allow(Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        top().onRequestPermissionsResult(requestCode, names, results);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (stack.size() > 0 && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
                stack.get(stack.size() - 1).controller.stop();
            }
            stack.add(new Entry(controller, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys finished activities; a finished top hands its result back and its starter resumes. */
    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) {
                entry.controller.pause();
            }
            entry.controller.stop().destroy();
            stack.remove(i);
            changed = true;
            if (wasTop && i > 0) {
                ActivityController<? extends Activity> below = stack.get(i - 1).controller;
                if (!below.get().isFinishing()) {
                    below.restart();
                    if (entry.requestCode >= 0) {
                        ShadowActivity starter = shadowOf(below.get());
                        starter.callOnActivityResult(entry.requestCode, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    }
                    below.resume();
                }
            }
        }
        return changed;
    }
}
