/*
 * Home screen: lists the signed-in user's orders and reads the device location into the static
 * Config fields that other screens read later. onCreate wires the order and account buttons. If
 * fine location is already granted it reads the location at once; otherwise it asks for fine and
 * coarse location and reads it in onRequestPermissionsResult. The orders come from one
 * MyOrdersRequest for the id stored at sign-in. Its reply refills the orders list in place, and
 * OrdersAdapter wraps that same list, so notifyDataSetChanged is enough to redraw the ListView.
 */
package com.melvotra.cleanchain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * ArrayAdapter keeps a reference to this list rather than a copy, so the reply handler must
     * change this same object and never assign a new list.
     */
    ArrayList<AdapterItems> orders = new ArrayList<>();
    OrdersAdapter ordersAdapter;
    /**
     * Kept in a field because readLocation can run later, from the permission callback, after
     * onCreate has finished.
     */
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.orderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, OrderActivity.class));
            }
        });
        findViewById(R.id.accountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, MyAccountActivity.class));
            }
        });

        geocoder = new Geocoder(this);
        // Only fine location is checked. Request code 1 is never read back, because
        // onRequestPermissionsResult reads the location whatever the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        ordersAdapter = new OrdersAdapter(this, orders);
        ((ListView) findViewById(R.id.ordersList)).setAdapter(ordersAdapter);
        // Without a stored id the request goes out with the text 'Not Available' as the id.
        String id = getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getString(Config.ID_SHARED_PREF, "Not Available");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonResponse = new JSONArray(response);
                    // Clearing first makes each reply replace the list rather than add to it. If a
                    // JSONException stops the loop part way, the orders read so far stay in the
                    // list, but notifyDataSetChanged is not called.
                    orders.clear();
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject order = jsonResponse.getJSONObject(i);
                        // Every element must have the keys id, notes, price, status and
                        // created_at; a missing key throws and ends the loop.
                        orders.add(new AdapterItems(order.getString("id"), order.getString("notes"),
                                order.getString("price"), order.getString("status"), order.getString("created_at")));
                    }
                    ordersAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        // The orders are fetched only here in onCreate, so the list refreshes only when the
        // activity is created again.
        queue.add(new MyOrdersRequest(id, responseListener));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This runs whatever the user answered. readLocation just returns when GPSTracker gives
        // null, which ErrorPathsTest shows happens without fine-location permission.
        readLocation();
    }

    // The pickup point that OrderActivity shows and sends
    void readLocation() {
        // On null the Config fields keep their earlier values: 0.0, 0.0 and an empty address if
        // nothing was read before.
        Location location = new GPSTracker(this).getLocation();
        if (location == null) {
            return;
        }
        // The coordinates are stored before geocoding. An IOException from the geocoder therefore
        // leaves new coordinates set, with the address left as it was.
        Config.User_lat = location.getLatitude();
        Config.User_log = location.getLongitude();
        try {
            // Asks for at most one result and keeps only its first address line; an empty list
            // leaves the old address.
            List<Address> addresses = geocoder.getFromLocation(Config.User_lat, Config.User_log, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Config.User_address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns AdapterItems into order_row views, reusing the recycled row the ListView passes in
     * when there is one.
     */
    static class OrdersAdapter extends ArrayAdapter<AdapterItems> {
        OrdersAdapter(Context context, List<AdapterItems> items) {
            super(context, R.layout.order_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row still shows the previous order's text, so every field below must be set
            // on each call.
            View row = convertView != null ? convertView
                    : View.inflate(getContext(), R.layout.order_row, null);
            // Example: an item with OrderID "7" and price "" shows "Order 7" and "Price: ".
            AdapterItems item = getItem(position);
            ((TextView) row.findViewById(R.id.rowId)).setText("Order " + item.OrderID);
            ((TextView) row.findViewById(R.id.rowNotes)).setText(item.Notes);
            ((TextView) row.findViewById(R.id.rowPrice)).setText("Price: " + item.Price);
            ((TextView) row.findViewById(R.id.rowStatus)).setText(item.status);
            ((TextView) row.findViewById(R.id.rowCreated)).setText(item.created_at);
            return row;
        }
    }
}
