/*
 * Checks the failure paths: empty fields, passwords that differ, refusals by the server, a server
 * that is down, an order with no items, and GPSTracker without permission. Each test drives the
 * real activities under Robolectric through the WithServer helpers. Server replies reach the app
 * through the main looper, so results are checked only after waiting on that looper for a dialog
 * or a started activity.
 */
package com.melvotra.cleanchain;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LaundryServer;

/** The checks that the jobs rest on: empty fields, refusals by the server, the location's fallbacks. */
public class ErrorPathsTest extends WithServer {
    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception {
        // Only the mobile is empty, so its error is the one expected, and sign-in must not start.
        LoginActivity login = signIn("", "omar-pass");
        signedInAs("2");
        MyAccountActivity account = setupActivity(MyAccountActivity.class);
        // Waits until the account fetch has filled the name, so a late reply can't refill the
        // field cleared below.
        waitFor(() -> !text(account, R.id.nameText).isEmpty());
        type(account, R.id.nameText, "");
        account.findViewById(R.id.updateButton).performClick();
        ChangePasswordActivity change = setupActivity(ChangePasswordActivity.class);
        // Only the first box is filled, so the error is expected on pass2Text.
        type(change, R.id.passText, "only-one");
        change.findViewById(R.id.changePasswordButton).performClick();

        assertNotNull(((EditText) login.findViewById(R.id.mobileText)).getError());
        assertNotNull(((EditText) account.findViewById(R.id.nameText)).getError());
        assertNotNull(((EditText) change.findViewById(R.id.pass2Text)).getError());
        // The pause plus idle gives any request that was sent wrongly time to return and be
        // delivered, so the null checks below would catch a stray dialog or screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void passwordsThatDifferAreRefused() {
        ChangePasswordActivity change = setupActivity(ChangePasswordActivity.class);
        type(change, R.id.passText, "first");
        type(change, R.id.pass2Text, "second");
        change.findViewById(R.id.changePasswordButton).performClick();
        awaitDialog("Password does not match");
    }

    @Test
    public void wrongPasswordFailsSignIn() throws Exception {
        LoginActivity login = signIn("0501234567", "wrong");
        awaitDialog("Login Failed");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusalsOfTheServerAreShown() {
        // Id 99 is expected to be unknown to the server, which then answers {"success":false} for
        // the account, password, update and order calls alike.
        signedInAs("99");
        ChangePasswordActivity change = setupActivity(ChangePasswordActivity.class);
        type(change, R.id.passText, "secret");
        type(change, R.id.pass2Text, "secret");
        change.findViewById(R.id.changePasswordButton).performClick();
        awaitDialog("Change is failed");

        MyAccountActivity account = setupActivity(MyAccountActivity.class);
        // MyAccountActivity fetches the account as it starts, so its refusal dialog comes before
        // anything is typed.
        awaitDialog("Error in bring data");
        type(account, R.id.nameText, "Nobody");
        type(account, R.id.eemailText, "nobody@example.com");
        type(account, R.id.mobileText, "000");
        account.findViewById(R.id.updateButton).performClick();
        awaitDialog("update Failed");

        setupActivity(OrderActivity.class).findViewById(R.id.submitButton).performClick();
        awaitDialog("Request Failed");
    }

    @Test
    public void orderThatCannotReachTheServerFailsAndCanBeSentAgain() throws Exception {
        signedInAs("1");
        OrderActivity order = setupActivity(OrderActivity.class);
        // The port is kept so the server can come back at the same address, since Config.SERVER
        // was fixed when Config loaded.
        int port = server.getAddress().getPort();
        // stop(0) closes at once. The click must then end in the failure dialog with progressBar3
        // hidden again.
        server.stop(0);
        try {
            order.findViewById(R.id.submitButton).performClick();
            awaitDialog("Request Failed");
            assertEquals(View.INVISIBLE, order.findViewById(R.id.progressBar3).getVisibility());
        } finally {
            // Being in finally, the restart happens even when an assertion fails, so later tests
            // still have a server. It reloads users.csv into a new store, so its orders start
            // empty.
            server = LaundryServer.start(port, "stubs/users.csv");
        }
        // The same OrderActivity, not recreated, must send again and reach SummaryActivity.
        order.findViewById(R.id.submitButton).performClick();
        assertEquals(SummaryActivity.class, nextStarted(order));
    }

    @Test
    public void orderWithoutItemsSendsNoDetails() throws Exception {
        // Nothing is typed into the item fields, so the placed order must appear on home with
        // notes 'No Details'. Matching on Config.Request_ID ties the check to this order and not
        // an older one.
        signedInAs("2");
        OrderActivity order = setupActivity(OrderActivity.class);
        order.findViewById(R.id.submitButton).performClick();
        assertEquals(SummaryActivity.class, nextStarted(order));
        MainActivity home = setupActivity(MainActivity.class);
        waitFor(() -> home.orders.stream().anyMatch(placed -> placed.OrderID.equals(Config.Request_ID)
                && placed.Notes.equals("No Details")));
    }

    @Test
    public void gpsTrackerNeedsThePermissionAndFallsBackToTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider has a last-known fix and GPS is off, so latitude 21.5 can only
        // come from the network fallback.
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(21.5);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Before fine location is granted, getLocation must give null even though a network fix
        // exists.
        assertNull(new GPSTracker(context).getLocation());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertEquals(21.5, new GPSTracker(context).getLocation().getLatitude(), 0);
    }
}
