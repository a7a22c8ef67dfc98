/*
 * Runs the app from a plain main method. It loads spnsSecret from the app's spns.properties,
 * starts StandInServer with it, runs the Robolectric Host test through JUnitCore, prints any
 * failure traces and exits with 0 or 1. Host resolves the start intent, builds the app activity it
 * resolves to, and follows the last intent each activity starts. This walk ends when an intent
 * leaves the app or no intent is started. The last activity that did not finish is then printed,
 * drawn to a file, optionally clicked and torn down.
 */
package fi.norvotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app the way Android would, with Robolectric as its host: the stand-in server, then a
 * launcher start or a VIEW intent for the link given in -Dlink, optionally a click on the button
 * named in -Dclick. Prints what the screen shows and each intent that leaves an activity, and
 * saves the screen to target/screen.png. Not a test: README's start command runs it.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        Properties spns = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/spns.properties")) {
            spns.load(in);
        }
        // The server is started before JUnitCore, so the app's requests during Host.run reach it.
        // It is stopped only after the run returns.
        StandInServer server = new StandInServer(StandInServer.PORT, spns.getProperty("spnsSecret"));
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        // System.exit ends the JVM even while threads the app started are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void run() throws Exception {
            String link = System.getProperty("link", "");
            // Without -Dlink the package's launcher intent is used. With a link, a browsable VIEW
            // intent is built, as a browser would send it.
            Intent intent = link.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fi.norvotia")
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityController<? extends Activity> shown = null;
            while (intent != null) {
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                // The walk stops when no activity resolves the intent or the one that does belongs
                // to another package, such as a store or a browser.
                if (target == null || !target.activityInfo.packageName.equals("fi.norvotia")) break;
                System.out.println("start: " + target.activityInfo.name);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup();
                // An activity that finishes during setup, such as one that only forwards, is not
                // kept. So shown holds the last activity that stayed open.
                if (!controller.get().isFinishing()) shown = controller;
                // printStarted returns the last intent started, or null, and null ends the loop.
                intent = printStarted(controller.get());
            }
            if (shown == null) {
                System.out.println("no activity of the app is left on the screen");
            } else {
                Activity activity = shown.get();
                System.out.println("shown: " + activity.getClass().getName());
                printButtons(activity.getWindow().getDecorView());
                saveScreen(activity);
                String click = System.getProperty("click", "");
                if (!click.isEmpty()) {
                    // The -Dclick value must be the name of an id resource in the fi.norvotia
                    // package for the lookup to find the view.
                    View button = activity.findViewById(activity.getResources().getIdentifier(click, "id", "fi.norvotia"));
                    System.out.println("click: " + click);
                    button.performClick();
                    // Idling one second of main-looper time lets click handlers and short delays
                    // run before the started intents are read.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    printStarted(activity);
                }
                System.out.println(activity.isFinishing() ? "the screen finishes" : "the screen stays");
                // The pause gives the app's background work time to run before the activity is
                // torn down.
                Thread.sleep(1500);
                shown.pause().stop().destroy();
            }
            // What the app's background threads still send reaches the server meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(3000);
        }

        /** Prints each intent that the activity started and gives the last one. */
        private static Intent printStarted(Activity activity) {
            Intent last = null;
            // getNextStartedActivity removes each intent as it returns it, so the loop drains the
            // queue. A later call sees only intents started after this one.
            for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                    started = shadowOf(activity).getNextStartedActivity()) {
                StringBuilder line = new StringBuilder("intent: ").append(started.getAction());
                if (started.getData() != null) line.append(" ").append(started.getData());
                if (started.getComponent() != null) line.append(" ").append(started.getComponent().getClassName());
                Bundle extras = started.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) line.append(" ").append(key).append("=").append(extras.get(key));
                }
                System.out.println(line);
                last = started;
            }
            return last;
        }

        private static void printButtons(View view) {
            // Walks the view tree depth-first. A Button is printed and not searched further, and
            // any visibility other than VISIBLE, INVISIBLE or GONE, prints as hidden.
            if (view instanceof Button) {
                String state = view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
                System.out.println("button: " + ((Button) view).getText() + " (" + state + ")");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
            }
        }

        private static void saveScreen(Activity activity) throws Exception {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. A width or height of 0 makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screen.png");
        }
    }
}
