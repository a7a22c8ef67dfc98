// Plain stand-in for the support library's android.support.v7.app.ActionBarActivity:
// an ordinary android.app.Activity with nothing added.
package android.support.v7.app;

import android.app.Activity;

/**
 * Has no support action bar, unlike the library class.
 */
public class ActionBarActivity extends Activity {
}
