/*
 * Shows the number of the last placed order, taken from the static Config.Request_ID, with a menu
 * whose back item opens MainActivity.
 */
package com.melvotra.cleanchain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class SummaryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request_ID is read once here. If no order was placed in this process, the concatenation
        // shows "Your order number is null".
        setContentView(R.layout.activity_summary);
        ((TextView) findViewById(R.id.summaryText)).setText("Your order number is " + Config.Request_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only back_menu is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.back_menu) {
            startActivity(new Intent(SummaryActivity.this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
