/*
 * Base of the Robolectric tests. Its static block starts LaundryServer with stubs/users.csv and
 * sets cleanchain.server to it, unless the property was already given. The static helpers seed and
 * read the 'myloginapp' preferences, type into and read text views, and sign in through
 * LoginActivity. They also wait on the main looper for a started activity or a dialog with a given
 * message.
 */
package com.melvotra.cleanchain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubs.LaundryServer;

/** Runs the tests against the stand-in server of stubs/, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    /**
     * Null when cleanchain.server came from outside; ErrorPathsTest stops it and replaces it at
     * the same port.
     */
    static HttpServer server;

    static {
        // This must run before Config is first loaded, because Config.SERVER reads the property
        // only once. A subclass's superclass initializer runs before its tests touch Config.
        if (System.getProperty("cleanchain.server") == null) {
            try {
                // Port 0 gets a free port; the real one is read back for the URL.
                server = LaundryServer.start(0, "stubs/users.csv");
                System.setProperty("cleanchain.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
            } catch (IOException e) {
                // A static initializer can't throw a checked exception, so an IOException, such as
                // a missing users.csv, is wrapped and fails loading this class.
                throw new UncheckedIOException(e);
            }
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    static void signedInAs(String id) {
        // Only the flag and the id are written; name, email and mobile stay unset.
        prefs().edit().putBoolean("loggedin", true).putString(Config.ID_SHARED_PREF, id).commit();
    }

    /** Runs the main looper, where Volley delivers the server's answers, until done or ten seconds pass. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs the tasks posted to the main looper, which is where Volley delivers
            // replies. yield lets Volley's worker threads move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        // peek waits without taking the intent; getNextStartedActivity then takes it, so a later
        // check sees only what starts after.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for a dialog showing that message. */
    static void awaitDialog(String message) {
        // An older dialog can still be the latest one, so the wait goes on until the latest
        // dialog's message matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    static LoginActivity signIn(String mobile, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.mobileText, mobile);
        type(login, R.id.passwordText, password);
        // Returns the activity so callers can check field errors or which screen it started.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
