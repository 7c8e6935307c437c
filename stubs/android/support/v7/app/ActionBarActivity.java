// Stand-in for the support library's ActionBarActivity (appcompat-v7), which no registry here
// serves: the platform Activity's own action bar and options menu do the work.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike appcompat's, which adds getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
