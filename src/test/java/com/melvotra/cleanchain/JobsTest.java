/*
 * Runs each main job of the app end to end: sign-in, the signed-in shortcut, the location that
 * home passes to the order screen, the order list, placing an order, viewing and updating the
 * account, changing the password, logging out and the back menu items. Tests seed the session with
 * signedInAs, start screens with setupActivity, and use WithServer's waits because server replies
 * arrive through the main looper. Users 1 and 2, with their names, emails, mobiles and passwords,
 * are the ones the tests expect the server to load from users.csv.
 */
package com.melvotra.cleanchain;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** One test a job, through the real screens against the stand-in server. */
public class JobsTest extends WithServer {
    @Test
    public void signInStoresTheSessionAndOpensHome() throws Exception {
        // User 1's mobile and password must open MainActivity and leave every session key stored.
        assertEquals(MainActivity.class, nextStarted(signIn("0501234567", "amal-pass")));
        assertTrue(prefs().getBoolean("loggedin", false));
        assertEquals("1", prefs().getString(Config.ID_SHARED_PREF, null));
        assertEquals("Amal Haddad", prefs().getString(Config.Name_SHARED_PREF, null));
        assertEquals("amal@example.com", prefs().getString(Config.EMAIL_SHARED_PREF, null));
        assertEquals("0501234567", prefs().getString(Config.Mobile_SHARED_PREF, null));
    }

    @Test
    public void signedInStartGoesStraightHome() throws Exception {
        signedInAs("1");
        // With the flag already set, setup alone must start MainActivity and leave LoginActivity
        // finishing.
        LoginActivity login = setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class, nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeTakesTheGrantedLocationOntoTheOrderScreen() throws Exception {
        signedInAs("1");
        MainActivity home = setupActivity(MainActivity.class);
        // Fine location isn't granted at the start, so home must ask for it first, with
        // ACCESS_FINE_LOCATION as the first permission in the request.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        ShadowLocationManager locations = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.69);
        here.setLongitude(46.68);
        // simulateLocation gives the shadow LocationManager this GPS fix, and setFromLocation
        // fixes the geocoder's answer. readLocation should therefore store 24.69, 46.68 and '12
        // Olaya St, Riyadh'.
        locations.simulateLocation(here);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Olaya St, Riyadh");
        shadowOf(home.geocoder).setFromLocation(List.of(address));
        // The grant must come before onRequestPermissionsResult is called by hand, since
        // GPSTracker gives null without it.
        shadowOf(home.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        home.findViewById(R.id.orderButton).performClick();
        assertEquals(OrderActivity.class, nextStarted(home));
        // The address reaches OrderActivity only through Config.User_address, set by readLocation.
        assertEquals("12 Olaya St, Riyadh", text(setupActivity(OrderActivity.class), R.id.addressView));
        assertEquals(46.68, Config.User_log, 0);
        // A second fix after the reading must find no GPS location request still registered, so
        // the tracker must not keep listening.
        here.setLatitude(24.70);
        locations.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void homeListsOnlyTheUsersOrders() {
        List<String> answers = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // Orders for users 2 and 1 are placed directly with OrderRequest, so the list for user 2
        // has another user's order to leave out.
        queue.add(new OrderRequest("2", "omar@example.com", "Omar", "0559876543", "Home", "0", "0", "3 Towels", answers::add, null));
        queue.add(new OrderRequest("1", "amal@example.com", "Amal", "0501234567", "Home", "0", "0", "5 Carpets", answers::add, null));
        // Both replies must be in before home opens, or its fetch could run ahead of the orders.
        waitFor(() -> answers.size() == 2);

        signedInAs("2");
        MainActivity home = setupActivity(MainActivity.class);
        ListView list = home.findViewById(R.id.ordersList);
        // The count rises only after the MyOrdersRequest reply and notifyDataSetChanged.
        waitFor(() -> list.getAdapter().getCount() > 0);
        AdapterItems towels = null;
        // No order of user 1 may appear. The loop keeps the last '3 Towels' order it meets.
        for (AdapterItems order : home.orders) {
            assertFalse(order.Notes.equals("5 Carpets"));
            towels = order.Notes.equals("3 Towels") ? order : towels;
        }
        // A null convertView makes getView inflate a new row; a new order's row must read "Order
        // <id>" and "Pending".
        View row = list.getAdapter().getView(home.orders.indexOf(towels), null, list);
        assertEquals("Order " + towels.OrderID, ((TextView) row.findViewById(R.id.rowId)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.rowStatus)).getText().toString());
    }

    @Test
    public void placedOrderShowsItsNumberAndReachesTheServer() throws Exception {
        signedInAs("1");
        OrderActivity order = setupActivity(OrderActivity.class);
        type(order, R.id.blanketText, "2");
        type(order, R.id.towelText, "1");
        type(order, R.id.notesText, "please fold");
        // A double tap must start SummaryActivity once; the pause and idle below let a second
        // reply arrive if one was sent.
        order.findViewById(R.id.submitButton).performClick();
        order.findViewById(R.id.submitButton).performClick();

        assertEquals(SummaryActivity.class, nextStarted(order));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second tap sent a second order", shadowOf(order).getNextStartedActivity());
        assertEquals("Your order number is " + Config.Request_ID, text(setupActivity(SummaryActivity.class), R.id.summaryText));
        MainActivity home = setupActivity(MainActivity.class);
        // The test expects exactly '2 Blankets, 1 Towels,    please fold', spaces included, for 2
        // blankets, 1 towel and the typed note.
        waitFor(() -> home.orders.stream().anyMatch(placed -> placed.OrderID.equals(Config.Request_ID)
                && placed.Notes.equals("2 Blankets, 1 Towels,    please fold")));
    }

    @Test
    public void accountShowsTheUser() {
        signedInAs("1");
        MyAccountActivity account = setupActivity(MyAccountActivity.class);
        // Waits for the account fetch, which fills the three fields together.
        waitFor(() -> !text(account, R.id.nameText).isEmpty());
        assertEquals("Amal Haddad", text(account, R.id.nameText));
        assertEquals("amal@example.com", text(account, R.id.eemailText));
        assertEquals("0501234567", text(account, R.id.mobileText));
    }

    @Test
    public void accountUpdateIsSavedAndOpensHome() throws Exception {
        signedInAs("2");
        MyAccountActivity account = setupActivity(MyAccountActivity.class);
        waitFor(() -> !text(account, R.id.nameText).isEmpty());
        // The double quotes check that the name survives the round trip, since the server writes
        // it into a JSON string.
        type(account, R.id.nameText, "Omar \"Abu Ali\" Saleh");
        account.findViewById(R.id.updateButton).performClick();

        assertEquals(MainActivity.class, nextStarted(account));
        assertEquals("Omar \"Abu Ali\" Saleh", prefs().getString(Config.Name_SHARED_PREF, null));
        // A new MyAccountActivity fetches again, so seeing the new name shows the server stored
        // it.
        MyAccountActivity reopened = setupActivity(MyAccountActivity.class);
        waitFor(() -> text(reopened, R.id.nameText).equals("Omar \"Abu Ali\" Saleh"));
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        signedInAs("2");
        ChangePasswordActivity change = setupActivity(ChangePasswordActivity.class);
        type(change, R.id.passText, "omar-new");
        type(change, R.id.pass2Text, "omar-new");
        change.findViewById(R.id.changePasswordButton).performClick();
        awaitDialog("Password has been successfully changed");

        // Clearing the preferences drops the loggedin flag, so LoginActivity shows its form
        // instead of going straight home.
        prefs().edit().clear().commit();
        // The old password must now fail, and only the new one must open home.
        signIn("0559876543", "omar-pass");
        awaitDialog("Login Failed");
        assertEquals(MainActivity.class, nextStarted(signIn("0559876543", "omar-new")));
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() throws Exception {
        signedInAs("1");
        MyAccountActivity account = setupActivity(MyAccountActivity.class);
        account.findViewById(R.id.logoutView).performClick();

        assertEquals(LoginActivity.class, nextStarted(account));
        // After logout the flag must be false and the id an empty string.
        assertFalse(prefs().getBoolean("loggedin", true));
        assertEquals("", prefs().getString(Config.ID_SHARED_PREF, null));
    }

    @Test
    public void backInTheMenuGoesWhereTheScreenSays() throws Exception {
        // The screens open with no user stored. The expected targets are MainActivity for the
        // order and account screens, and MyAccountActivity for the password screen.
        Activity[] screens = {setupActivity(OrderActivity.class), setupActivity(MyAccountActivity.class),
                setupActivity(ChangePasswordActivity.class)};
        Class<?>[] targets = {MainActivity.class, MainActivity.class, MyAccountActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // clickMenuItem returns true only when the screen handled the item.
            assertTrue(shadowOf(screens[i]).clickMenuItem(R.id.back_menu));
            assertEquals(targets[i], nextStarted(screens[i]));
        }
    }
}
