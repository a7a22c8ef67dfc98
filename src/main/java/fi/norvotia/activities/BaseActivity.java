package fi.norvotia.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.zallavex.spns.client.android.SPNS;
import com.zallavex.spns.client.android.SPNSConfigurationException;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AppEvent;
import fi.fenravo.kit.analytics.events.ContentView;

import java.util.Date;
import java.util.Stack;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends ActionBarActivity {

    /**
     * Shared across all activities; onStart moves the activity to the top and onDestroy removes it,
     * so each live activity is in it once and the top is the most recently started one.
     */
    public static Stack<Activity> activityStack = new Stack<>(); // helps keep track which activity was started last
    public static Activity currentActivity = null; // helps keep track of activity launches that comes
                                                   // from main menu and home screen when there is no
                                                   // activity and app is launched for the first time.

    protected long startTimeStamp, endTimeStamp;
    protected boolean isAdVisible = false;
    protected boolean rootActivity = false, restarted = false;
    protected ContentView previousContentView;
    protected long analyticsStartTime;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootActivity = getIntent().getBooleanExtra("root", false);
        restarted = savedInstanceState != null;
        // Only a root activity started with no activity yet seen counts as an app launch.
        if (currentActivity == null && rootActivity) {
            Engine.send(new AppEvent(AppEvent.AppEventType.Launch));
            try {
                SPNS.getInstance(this).ping();
            } catch (SPNSConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
        // A finished activity is no longer current, so that the app's next start counts as a
        // launch; one recreated for a configuration change is not finishing.
        if (currentActivity == this && isFinishing()) {
            currentActivity = null;
        }
        // A root recreated from saved state does not report a close, which keeps launch and close
        // events paired.
        if (rootActivity && !restarted) {
            Engine.send(new AppEvent(AppEvent.AppEventType.Close));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Deactivation is sent only when this activity is both the current one and the top of the
        // stack, meaning the app as a whole is going to the background.
        if (currentActivity == this && activityStack.size() > 0 && activityStack.lastElement() == this) {
            Engine.send(new AppEvent(AppEvent.AppEventType.Deactivation));
            Engine.deactivate();
        }
        endTimeStamp = new Date().getTime();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Activation fires when nothing else is current or this activity is returning to the
        // front, not when moving between activities.
        if ((currentActivity == null || currentActivity == this) && (activityStack.size() == 0 ||
                activityStack.lastElement() == this)) {
            Engine.activate();
            Engine.send(new AppEvent(AppEvent.AppEventType.Activation));
            try {
                SPNS.getInstance(this).ping();
            } catch (SPNSConfigurationException e) {
                e.printStackTrace();
            }
        }
        // These must come after the check above, which looks at the state before this activity is
        // registered.
        currentActivity = this;
        activityStack.remove(this);
        activityStack.push(this);

        startTimeStamp = new Date().getTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void sendDisappearEvent() {
        // Nothing is sent without a prior view or when the timer is already reset, so calling this
        // twice sends at most one event.
        if (previousContentView == null || analyticsStartTime <= 0)
            return;

        // Time in whole seconds; for example 2,500 ms becomes 2.
        long visibilityTime = (System.currentTimeMillis() - analyticsStartTime) / 1000;
        previousContentView.setEventType(ContentView.ViewEventType.Disappear);
        previousContentView.setVisibilityTime(visibilityTime);
        // Reset before sending so a later call cannot report the same view again.
        analyticsStartTime = 0;
        Engine.send(previousContentView);
    }
}
