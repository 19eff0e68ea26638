package com.melvotra.cleanchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends WithServer {
    @Test
    public void signInStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobileText)).setText("0501234567");
        ((EditText) login.findViewById(R.id.passwordText)).setText("amal-pass");
        login.findViewById(R.id.loginButton).performClick();

        assertEquals(MainActivity.class, nextStarted(login));
        assertTrue(prefs().getBoolean("loggedin", false));
        assertEquals("1", prefs().getString(Config.ID_SHARED_PREF, null));
        assertEquals("Amal Haddad", prefs().getString(Config.Name_SHARED_PREF, null));
        assertEquals("amal@example.com", prefs().getString(Config.EMAIL_SHARED_PREF, null));
        assertEquals("0501234567", prefs().getString(Config.Mobile_SHARED_PREF, null));
    }
}
