/*
 * Lets the signed-in user set a new password. The user id is read from the "myloginapp"
 * preferences at creation, the button handler checks the two password fields, and a
 * ChangePasswordRequest posts the id and password to the server. The boolean "success" in the JSON
 * reply decides which dialog appears. The options menu's back item opens MyAccountActivity.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; if no id was ever stored, the literal "Not Available" is what gets
     * posted.
     */
    String id;
    /**
     * Set on each click just before the request is built, so the request carries the text the
     * first field held at that click.
     */
    String password1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Button changePassword = findViewById(R.id.changePasswordButton);

        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        id = sharedPreferences.getString(Config.ID_SHARED_PREF,"Not Available");

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are looked up again on every click; only their current text is used,
                // and nothing is kept between clicks.
                final EditText pass1 = findViewById(R.id.passText);
                final EditText pass2 = findViewById(R.id.pass2Text);

                password1 = pass1.getText().toString();
                String password2 = pass2.getText().toString();
                // Emptiness is checked before equality. With "" and "abc", both fields get the
                // error and no mismatch dialog appears; only two equal non-empty values, such as
                // "abc" and "abc", reach the request.
                if (password1.isEmpty() || password2.isEmpty()) {
                    String message = "Please Enter new Password";
                    pass1.setError(message);
                    pass2.setError(message);
                } else {
                    if (!password1.equals(password2)) {
                        String message = "Password does not match";
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                        builder.setMessage(message)
                                .setNegativeButton("Ok", null)
                                .create()
                                .show();
                    } else {
                        // Volley runs this on the main thread when the server replies. A reply
                        // that is not JSON, or has no boolean "success", throws JSONException;
                        // that is only printed, so the user sees no dialog.
                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    boolean success = jsonResponse.getBoolean("success");
                                    if (success) {
                                        String message = "Password has been successfully changed";
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                                        builder.setMessage(message)
                                                .setNegativeButton("Ok", null)
                                                .create()
                                                .show();
                                    } else {
                                        String message = "Change is failed";
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                                        builder.setMessage(message)
                                                .setNegativeButton("Retry", null)
                                                .create()
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The request carries no error listener, so a network failure gives no
                        // callback here and the screen shows nothing.
                        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(id,password1, responseListener);
                        // Volley.newRequestQueue builds and starts a fresh queue on each submit
                        // instead of sharing one.
                        RequestQueue queue = Volley.newRequestQueue(ChangePasswordActivity.this);
                        queue.add(changePasswordRequest);
                    }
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
            // Back starts MyAccountActivity with a plain intent rather than finishing this screen.
            case R.id.back_menu:
                Intent changeActivity = new Intent(ChangePasswordActivity.this, MyAccountActivity.class);
                ChangePasswordActivity.this.startActivity(changeActivity);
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
