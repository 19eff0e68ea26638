/*
 * Shows and edits the signed-in user's profile. On creation it posts the stored id in a
 * MyAccountRequest and fills the name, email and mobile fields from the JSON reply. The update
 * button checks those fields and sends an UpdateAccountRequest; on success it copies the new
 * values into the "myloginapp" preferences before opening MainActivity. Two text views lead to
 * ChangePasswordActivity and to logout, which blanks the stored user keys and opens LoginActivity.
 * The id in rid ties every request to one account.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {
    /**
     * User id from preferences, read once in onCreate and reused by both the load and the update
     * requests; it is "Not Available" when nothing is stored.
     */
    String rid;
    String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        final EditText nameText = findViewById(R.id.nameText);
        final EditText emailText = findViewById(R.id.eemailText);
        final EditText mobileText = findViewById(R.id.mobileText);
        Button updateButton = findViewById(R.id.updateButton);
        TextView logoutViewText = findViewById(R.id.logoutView);
        TextView changePasswordView = findViewById(R.id.changePasswordView);

        SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        rid = sharedPreferences.getString(Config.ID_SHARED_PREF,"Not Available");
        email = sharedPreferences.getString(Config.EMAIL_SHARED_PREF,"Not Available");
        // Handles the profile load, where the key "id" marks a found account. optString with a
        // null fallback gives null only when the key is absent, while the other keys fall back to
        // an empty string. So a reply with "id" but no "fullname" still fills the name field, with
        // nothing.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String id = jsonResponse.optString("id", null);
                    String userName = jsonResponse.optString("fullname");
                    String userEmail = jsonResponse.optString("email");
                    String userMobile = jsonResponse.optString("mobile");
                    if (id != null) {
                        nameText.setText(userName);
                        emailText.setText(userEmail);
                        mobileText.setText(userMobile);
                    } else {
                        new AlertDialog.Builder(MyAccountActivity.this)
                                .setMessage("Error in bring data")
                                .setNegativeButton("OK", null)
                                .create()
                                .show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the fields keep their layout
                    // contents and no dialog appears.
                    e.printStackTrace();
                }
            }
        };
        // Sent before the button listeners are set up, so the fields fill in asynchronously after
        // the screen appears. Text typed before a successful reply arrives is replaced by setText
        // when it does.
        MyAccountRequest myAccountRequest = new MyAccountRequest(rid, responseListener);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(myAccountRequest);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String riderName = nameText.getText().toString();
                final String riderEmail = emailText.getText().toString();
                final String riderMobile = mobileText.getText().toString();
                // Each empty field gets its own error. With only the email blank, just the email
                // field is flagged, and no request is sent.
                if (riderName.isEmpty() || riderEmail.isEmpty() || riderMobile.isEmpty()) {
                    if (riderName.isEmpty()) {
                        nameText.setError("Enter your name");
                    }
                    if (riderEmail.isEmpty()) {
                        emailText.setError("Enter your email");
                    }
                    if (riderMobile.isEmpty()) {
                        mobileText.setError("Enter your mobile");
                    }
                } else {
                    // On success, the values just sent are written to preferences; the reply is
                    // read only for "success".
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                boolean success = jsonResponse.getBoolean("success");
                                if (success) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Sets the logged-in flag again next to the new profile
                                    // values; the id key is left untouched.
                                    editor.putBoolean("loggedin", true);
                                    editor.putString(Config.EMAIL_SHARED_PREF, riderEmail);
                                    editor.putString(Config.Name_SHARED_PREF, riderName);
                                    editor.putString(Config.Mobile_SHARED_PREF, riderMobile);
                                    // commit writes synchronously, so the new values are stored
                                    // before MainActivity is started below.
                                    editor.commit();

                                    // MainActivity is started right after this dialog is shown,
                                    // without waiting for its Ok button. The toast uses the
                                    // application context, so it does not depend on this activity
                                    // staying in front.
                                    new AlertDialog.Builder(MyAccountActivity.this)
                                            .setMessage("Update successfully")
                                            .setNegativeButton("Ok", null)
                                            .create()
                                            .show();
                                    Intent intent = new Intent(MyAccountActivity.this, MainActivity.class);
                                    MyAccountActivity.this.startActivity(intent);
                                    Toast.makeText(MyAccountActivity.this.getApplicationContext(),
                                            "Update has been successfully done", Toast.LENGTH_SHORT).show();
                                } else {
                                    new AlertDialog.Builder(MyAccountActivity.this)
                                            .setMessage("update Failed")
                                            .setNegativeButton("Retry", null)
                                            .create()
                                            .show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Uses rid from onCreate rather than a fresh preference read, and builds a new
                    // Volley queue on each click.
                    UpdateAccountRequest updateAccountRequest = new UpdateAccountRequest(rid, riderName, riderEmail, riderMobile, responseListener);
                    RequestQueue queue = Volley.newRequestQueue(MyAccountActivity.this);
                    queue.add(updateAccountRequest);
                }
            }
        });
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, ChangePasswordActivity.class);
                MyAccountActivity.this.startActivity(intent);
            }
        });
        logoutViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are overwritten with empty strings rather than removed. A later getString
                // on them returns "" instead of the "Not Available" fallback used by the other
                // screens.
                SharedPreferences preferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("loggedin", false);
                editor.putString(Config.EMAIL_SHARED_PREF,"");
                editor.putString(Config.ID_SHARED_PREF,"");
                editor.putString(Config.Name_SHARED_PREF,"");
                editor.putString(Config.Mobile_SHARED_PREF,"");
                editor.putString(Config.User_address, "");
                editor.commit();
                // LoginActivity is started without finishing this activity or clearing the task.
                Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                MyAccountActivity.this.startActivity(intent);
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
                Intent changeActivity = new Intent(MyAccountActivity.this, MainActivity.class);
                MyAccountActivity.this.startActivity(changeActivity);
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
