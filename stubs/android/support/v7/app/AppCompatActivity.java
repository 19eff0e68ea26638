// Stand-in for the support library's AppCompatActivity, which only Google's own repository serves:
// a plain framework Activity, whose theme gives the action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Accepts any theme; the support class throws without a Theme.AppCompat descendant.
 */
public class AppCompatActivity extends Activity {
}
