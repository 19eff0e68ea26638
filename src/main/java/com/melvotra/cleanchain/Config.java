package com.melvotra.cleanchain;

/**
 * SERVER is read once, when this class loads, so the cleanchain.server property must be set before
 * any code first touches Config.
 */
public class Config {
    // The server's base URL; the system property cleanchain.server points the app at another one
    public static final String SERVER = System.getProperty("cleanchain.server", "https://api.laundry-app.example/app/");

    // Keys in the "myloginapp" preferences
    public static final String ID_SHARED_PREF = "id";
    public static final String EMAIL_SHARED_PREF = "email";
    public static final String Name_SHARED_PREF = "fullname";
    public static final String Mobile_SHARED_PREF = "mobile";

    // The pickup point, set by MainActivity when a location comes back
    public static String User_address = "";
    /**
     * User_lat and User_log stay 0.0, and User_address stays "", until MainActivity.readLocation
     * gets a fix.
     */
    public static Double User_lat = 0.0;
    public static Double User_log = 0.0;

    // The number of the last order placed
    public static String Request_ID;
}
