/*
 * Starts the main activity the way the launcher would, with the other app not installed, and
 * checks the labels and visibility of its three buttons: both open buttons are hidden, one as GONE
 * and the other as INVISIBLE, and only the install button shows.
 */
package fi.norvotia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import fi.norvotia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherStartWithoutTheOtherAppShowsOnlyTheInstallButton() {
        // getLaunchIntentForPackage resolves this app's own launcher entry from the manifest, so
        // the activity is built from the same intent a launcher tap would deliver.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fi.norvotia");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Open the Norvotia section",
                ((Button) activity.findViewById(R.id.button_open_is)).getText().toString());
        assertEquals("Open the Digi section",
                ((Button) activity.findViewById(R.id.button_open_is_digitoday)).getText().toString());
        assertEquals("Install the news app",
                ((Button) activity.findViewById(R.id.button_install_is)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_open_is).getVisibility());
        // The second open button is kept INVISIBLE rather than GONE, so it still takes its layout
        // space; the assertion pins that difference from the first button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_open_is_digitoday).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_install_is).getVisibility());
    }
}
