/*
 * Signs the user in by mobile number and password, or goes straight to MainActivity when the
 * 'loggedin' flag in the 'myloginapp' preferences is already true. A click checks both fields,
 * then sends a LoginRequest on a Volley queue, and Volley hands the reply to the listener on the
 * main thread. A JSON reply whose 'success' is true has its id, email, fullname and mobile saved
 * under the Config keys before MainActivity opens. MainActivity reads that id to fetch the orders.
 * Any other 'success' value shows a dialog.
 */
package com.melvotra.cleanchain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        // This check comes before setContentView, so a signed-in start inflates no layout;
        // finish() keeps this screen from staying under MainActivity.
        if (sharedPreferences.getBoolean("loggedin", false)) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText mobileText = findViewById(R.id.mobileText);
        final EditText passwordText = findViewById(R.id.passwordText);
        Button loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileText.getText().toString();
                String password = passwordText.getText().toString();
                // Each empty field gets its own error, so both are marked when both are empty. The
                // return means nothing is sent.
                if (mobile.isEmpty() || password.isEmpty()) {
                    if (mobile.isEmpty()) {
                        mobileText.setError("Enter your mobile");
                    }
                    if (password.isEmpty()) {
                        passwordText.setError("Enter your password");
                    }
                    return;
                }
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getBoolean("success")) {
                                // The editor holds all five values until commit() writes them
                                // together. If a getString below throws for a missing key, the
                                // catch is reached first and nothing is stored, not even the flag.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("loggedin", true);
                                editor.putString(Config.ID_SHARED_PREF, jsonResponse.getString("id"));
                                editor.putString(Config.EMAIL_SHARED_PREF, jsonResponse.getString("email"));
                                editor.putString(Config.Name_SHARED_PREF, jsonResponse.getString("fullname"));
                                editor.putString(Config.Mobile_SHARED_PREF, jsonResponse.getString("mobile"));
                                editor.commit();
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            } else {
                                // With a null listener the Retry button only closes the dialog,
                                // and the typed values stay for another try.
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setMessage("Login Failed")
                                        .setNegativeButton("Retry", null)
                                        .create()
                                        .show();
                            }
                        } catch (JSONException e) {
                            // A reply that isn't JSON or has no 'success' key ends here with only
                            // a stack trace; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                };
                // A new queue is made on each click.
                RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
                queue.add(new LoginRequest(mobile, password, responseListener));
            }
        });
    }
}
