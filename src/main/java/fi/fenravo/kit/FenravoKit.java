/*
 * Holds one process-wide instance created by init, which stores the context and starts a
 * background AsyncTask that fetches the advertising ID through AppUtils. getInstance throws until
 * init has run, and getAdvertisingId returns null until that task finishes; the listener is then
 * called on the main thread.
 */
package fi.fenravo.kit;

import android.content.Context;
import android.os.AsyncTask;

import fi.fenravo.kit.util.AppUtils;

public class FenravoKit {

    private Context context;
    private static FenravoKit ourInstance;
    private String googlePlayAdvertisingId;

    public static FenravoKit getInstance() throws InitializationException {
        if (ourInstance == null) throw new InitializationException("Fenravo Kit not initialized.");
        else return ourInstance;
    }

    private FenravoKit() {
    }

    public String getAdvertisingId() {
        return googlePlayAdvertisingId;
    }

    public void setAdvertisingId(String adId) {
        googlePlayAdvertisingId = adId;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Initialize FenravoKit.
     *
     * @param context SDK context
     */
    public static void init(final Context context, final InitializationListener listener) {
        // Each call replaces the previous instance, dropping its context and advertising ID.
        ourInstance = new FenravoKit();
        ourInstance.context = context;
        getGooglePlayAdvertisingID(context, listener);
    }

    private static void getGooglePlayAdvertisingID(final Context context, final InitializationListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Reads ourInstance when the task runs, so after a second init the result lands on
                // the newer instance.
                FenravoKit.ourInstance.googlePlayAdvertisingId = AppUtils.getAdvertisingId(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        }.execute();
    }

    public interface InitializationListener {
        public void onInitialized();
    }
}
