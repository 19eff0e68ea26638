/*
 * Collects an order. Counts typed for nine item kinds, plus free notes, are folded into one
 * description string, which an OrderRequest posts along with the user details from the
 * "myloginapp" preferences and the address and coordinates held in Config. The RiderRequestActive
 * flag allows only one request in flight at a time: submitting clears it and either callback sets
 * it back. A successful JSON reply stores the returned order id in Config.Request_ID and opens
 * SummaryActivity. Network errors, a false "success" and unparsable replies all end in the same
 * "Request Failed" dialog.
 */
package com.melvotra.cleanchain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {
    //Get data to send it to database
    String rid;
    String email;
    String rname;
    String rmobile;
    /**
     * Field initialisers copy Config.User_address, User_lat and User_log when the activity
     * instance is created; later changes to Config do not reach this instance's request.
     */
    String pickaddress = Config.User_address;
    public String id;
    String note = "";

    Double latitude = Config.User_lat;
    Double longitude = Config.User_log;
    ProgressBar submitBar;

    /**
     * True when no submit is pending. It is cleared right after a request is queued and restored
     * by whichever callback runs, so taps made while a request is pending do nothing.
     */
    boolean RiderRequestActive = true;

    EditText blanketText;
    EditText quiltText;
    EditText quiltCoverText;
    EditText bedSheetText;
    EditText pillowCoverText;
    EditText towelText;
    EditText napkinText;
    EditText curtainText;
    EditText carpetText;

    EditText quantityText;
    EditText notesText;

    TextView addressLabel;
    Button submitOrderBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        addressLabel = findViewById(R.id.addressView);
        // The label reads Config directly, the same source pickaddress copied at construction.
        addressLabel.setText(Config.User_address);

        notesText = findViewById(R.id.notesText);
        blanketText = findViewById(R.id.blanketText);
        quiltText = findViewById(R.id.quiltText);
        quiltCoverText = findViewById(R.id.quiltCoverText);
        bedSheetText = findViewById(R.id.bedSheetText);
        pillowCoverText = findViewById(R.id.pillowCoverText);
        towelText = findViewById(R.id.towelText);
        napkinText = findViewById(R.id.napkinText);
        curtainText = findViewById(R.id.curtainText);
        carpetText = findViewById(R.id.carpetText);
        quantityText = findViewById(R.id.quantityText);
        quantityText.setEnabled(false);

        submitOrderBtn = findViewById(R.id.submitButton);
        submitBar = findViewById(R.id.progressBar3);
        // Hidden until a submit starts, and hidden again by either callback.
        submitBar.setVisibility(View.INVISIBLE);

        submitOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RiderRequestActive) {
                    submitBar.setVisibility(View.VISIBLE);
                    SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                    // User details are read again from preferences on every submit, so values
                    // saved in MyAccountActivity are picked up without reopening this screen.
                    rid = sharedPreferences.getString(Config.ID_SHARED_PREF, "Not Available");
                    email = sharedPreferences.getString(Config.EMAIL_SHARED_PREF, "Not Available");
                    rname = sharedPreferences.getString(Config.Name_SHARED_PREF, "Not Available");
                    rmobile = sharedPreferences.getString(Config.Mobile_SHARED_PREF, "Not Available");

                    // Build the order description from scratch on every submit
                    note = "";
                    // Each non-empty count adds "<count> <item>, " in a fixed order, and the text
                    // is not checked to be a number. For example, blankets "2", towels "3" and
                    // notes "fragile" give "2 Blankets, 3 Towels,    fragile": the trailing comma
                    // and space plus three more spaces before the notes.
                    String str = blanketText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Blankets, ";
                    }
                    str = quiltText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Quilts, ";
                    }
                    str = quiltCoverText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Quilt Covers, ";
                    }
                    str = bedSheetText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Bed sheets, ";
                    }
                    str = pillowCoverText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Pillow Covers, ";
                    }
                    str = towelText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Towels, ";
                    }
                    str = napkinText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Napkins, ";
                    }
                    str = curtainText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Curtains, ";
                    }
                    str = carpetText.getText().toString();
                    if (!str.isEmpty()) {
                        note = note + str + " Carpets, ";
                    }
                    str = notesText.getText().toString();
                    if (!str.isEmpty()) {
                        // Free notes are appended after three spaces; with notes alone, "abc"
                        // becomes "   abc".
                        note = note + "   " + str;
                    }
                    // With every field empty, the server still receives a non-empty description.
                    if (note.isEmpty()) {
                        note = "No Details";
                    }


                    // Shared by Volley's failure path and the parse-failure path below, so both
                    // reset the flag, hide the progress bar and show the same dialog.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            RiderRequestActive = true;
                            submitBar.setVisibility(View.INVISIBLE);
                            new AlertDialog.Builder(OrderActivity.this)
                                    .setMessage("Request Failed")
                                    .setNegativeButton("Retry", null)
                                    .create()
                                    .show();
                        }
                    };
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The flag and bar are reset before parsing, so even a reply that
                            // fails to parse leaves the button usable again.
                            RiderRequestActive = true;
                            submitBar.setVisibility(View.INVISIBLE);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean success = jsonResponse.getBoolean("success");
                                if (success) {
                                    // getString throws JSONException when "id" is missing; that
                                    // routes to the error listener even though "success" was true.
                                    id = jsonResponse.getString("id");
                                    // Stored in the static Config.Request_ID before
                                    // SummaryActivity is started, so it is already set when that
                                    // screen is created.
                                    Config.Request_ID = id;
                                    Intent intent = new Intent(OrderActivity.this, SummaryActivity.class);
                                    OrderActivity.this.startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(OrderActivity.this)
                                            .setMessage("Request Failed")
                                            .setNegativeButton("Retry", null)
                                            .create()
                                            .show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Wraps the parse error so the user gets the same failure dialog
                                // as for a network error.
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        }
                    };

                    // The coordinates are sent as Double.toString text; for example, 12.5 becomes
                    // "12.5".
                    OrderRequest confirmRequest = new OrderRequest(rid, email, rname, rmobile, pickaddress, latitude.toString(),
                            longitude.toString(), note, responseListener, errorListener);
                    RequestQueue queue = Volley.newRequestQueue(OrderActivity.this);
                    queue.add(confirmRequest);
                    // Cleared after queuing. Volley delivers its callbacks on the main thread only
                    // after this click handler returns, so their reset always comes after this
                    // line.
                    RiderRequestActive = false;
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionPerformed;
        switch (item.getItemId()){
            case R.id.back_menu:
                // Back starts MainActivity with a plain intent rather than finishing this screen.
                Intent changeActivity = new Intent(OrderActivity.this, MainActivity.class);
                OrderActivity.this.startActivity(changeActivity);
                actionPerformed = true;
                break;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                actionPerformed = super.onOptionsItemSelected(item);

        }
        return actionPerformed;
    }
}
