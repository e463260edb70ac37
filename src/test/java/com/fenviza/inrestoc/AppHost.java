package com.fenviza.inrestoc;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app with Robolectric as its host, against the stub backend, outside the test suite:
 *   mvn -q test-compile exec:exec@app -Dapp.commands='dump type:login_email=asha@example.com ...'
 * JUnit is only the vehicle that sets up Robolectric's sandbox; AppSession does the driving.
 * Commands go through a system property because AppSession runs in Robolectric's class loader.
 */
public final class AppHost {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("app.commands", String.join(" ", args));
        }
        Result result = new JUnitCore().run(Request.method(AppSession.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
