/*
 * Runs analytics delivery on one low-priority background thread. init builds the single shared
 * engine, reads setting keys from an asset properties file and the stored opt-in flags, starts the
 * thread and posts a loop that drains a static event queue into each backend. Callers on any
 * thread hand events to send, which queues them and wakes the loop; a synchronous send also waits
 * for the loop to report the queue drained. Opt-in and opt-out calls update volatile flags,
 * persist them in default shared preferences and queue a setting event, and a preference listener
 * routes outside changes to those keys through the same calls. Calls such as setLogin, optIn and
 * getAdKV dereference the engine directly, so init must have succeeded first.
 */
package fi.fenravo.kit.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import fi.fenravo.kit.analytics.events.Event;
import fi.fenravo.kit.analytics.events.SettingChangedEvent;
import fi.fenravo.kit.util.LocationCollector;
import fi.fenravo.kit.util.RatasConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class Engine extends HandlerThread {
    /**
     * Also used as the engine thread's name; it reads as fi.fenravo.kit.analytics.Engine.
     */
    private static final String LOG_TAG = Engine.class.getPackage().getName() + "."
            + Engine.class.getSimpleName();

    /**
     * Set by init and cleared when the properties file can't be read or when the engine loop ends;
     * send checks it for null, and most other static calls don't.
     */
    private static Engine _engine;

    private Context context;
    private EngineRunnable engineRunnable;
    /**
     * The engine loop keeps running while this is true.
     */
    private volatile boolean active = true;
    /**
     * The opt flags are written on caller threads and read on the engine thread, hence volatile;
     * init overwrites these defaults with the stored preferences.
     */
    private volatile boolean optedInSending = true;
    private volatile boolean optedInLocation = true;
    private volatile boolean optedInDeviceId = true;
    private Backend[] _backends;
    private Handler handler;
    private String sendingEnabledKey;
    private String locationEnabledKey;
    private String deviceIdEnabledKey;
    /**
     * ANDROID_ID, read only while device id is opted in and set to null on opt-out, so updateRatas
     * then passes null.
     */
    private String deviceId;
    private String advertizingId;
    private String currentAdKV;
    private String ratasUrl;
    private String shogunIdMD5;
    /**
     * Read by the engine thread when each event is handled, not when it is sent, so a setLogin
     * call also applies to events still waiting in the queue.
     */
    private String loginId = "";
    private LoginType loginType = Engine.LoginType.LOGIN_TYPE_NONE;

    public boolean isOptedInDeviceId() {
        return optedInDeviceId;
    }

    public interface EngineListener {

        public void onAdKVChanged(String adKV);

    }

    /**
     * Called in registration order on each adkv change; a listener added twice is called twice,
     * and remove takes out one occurrence.
     */
    private List<Engine.EngineListener> listeners = new ArrayList<Engine.EngineListener>();

    public static Engine getInstance() {
        return _engine;
    }

    public static boolean DEBUG = false;

    /**
     * Shared by sending threads and the engine thread, and each access locks on the queue itself.
     * Events queued after _engine is set but before the loop is posted wait here and are drained
     * on its first pass.
     */
    private final static LinkedList<Event> eventQueue = new LinkedList<Event>();

    /**
     * Held in a static field so it stays reachable while registered. It calls optIn or optOut only
     * when the stored value differs from the current flag, and those calls set the flag before
     * committing, so their own writes reach this listener with matching values and don't recurse.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            boolean newValue;
            // A cleared file reports a null key on recent platform versions; none of these keys
            // is then named.
            if (_engine.locationEnabledKey.equals(key)) {
                newValue = prefs.getBoolean(_engine.locationEnabledKey, true);
                // Example: a settings screen writes false to the location key while
                // optedInLocation is true, so optOut(OPT_LOCATION) runs; it sets the flag to false
                // first, so its own commit then finds the two values equal.
                if (newValue != _engine.optedInLocation) {
                    if (newValue) {
                        Engine.optIn(OptOption.OPT_LOCATION);
                    } else {
                        Engine.optOut(OptOption.OPT_LOCATION);
                    }
                }
            } else if (_engine.sendingEnabledKey.equals(key)) {
                newValue = prefs.getBoolean(_engine.sendingEnabledKey, true);
                if (newValue != _engine.optedInSending) {
                    if (newValue) {
                        Engine.optIn(OptOption.OPT_DATA);
                    } else {
                        Engine.optOut(OptOption.OPT_DATA);
                    }
                }
            } else if (_engine.deviceIdEnabledKey.equals(key)) {
                newValue = prefs.getBoolean(_engine.deviceIdEnabledKey, true);
                if (newValue != _engine.optedInDeviceId) {
                    if (newValue) {
                        Engine.optIn(OptOption.OPT_DEVICE_ID);
                    } else {
                        Engine.optOut(OptOption.OPT_DEVICE_ID);
                    }
                }
            }
        }
    };

    private Engine() {
        // Lowest priority lets analytics work yield to the app's other threads.
        super(LOG_TAG, android.os.Process.THREAD_PRIORITY_LOWEST);
    }

    /**
     * A second call returns at once and keeps the first context and backends. The thread must be
     * started before the handler is built, and the backends and location collector are set up only
     * after the loop is posted.
     */
    public static void init(Context context, Backend... backends) throws Backend.BackEndInitializationException {

        if (Engine._engine != null) return;

        Engine._engine = new Engine();
        Engine._engine.context = context;
        Engine._engine._backends = backends;

        // The file must be in assets. The three setting keys fall back to fixed names below, but
        // the ratas url has no fallback and stays null when missing.
        Properties props = readProperties("FenravoKit.properties", Engine._engine.context);
        if (props == null) {
            // Cleared, so that a later init can start the engine.
            Engine._engine = null;
            throw new Backend.BackEndInitializationException("Could not read assets/FenravoKit.properties");
        }
        Engine._engine.sendingEnabledKey = props.getProperty("setting.sending.enabled");
        if (Engine._engine.sendingEnabledKey == null) Engine._engine.sendingEnabledKey = "sendingEnabled";
        Engine._engine.locationEnabledKey = props.getProperty("setting.location.enabled");
        if (Engine._engine.locationEnabledKey == null) Engine._engine.locationEnabledKey = "locationEnabled";
        Engine._engine.deviceIdEnabledKey = props.getProperty("setting.deviceId.enabled");
        if (Engine._engine.deviceIdEnabledKey == null) Engine._engine.deviceIdEnabledKey = "deviceIdEnabled";
        Engine._engine.ratasUrl = props.getProperty("setting.ratas.url");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, location starts opted out, while sending and device id start opted
        // in.
        Engine._engine.optedInLocation = prefs.getBoolean(Engine._engine.locationEnabledKey, false);
        Engine._engine.optedInSending = prefs.getBoolean(Engine._engine.sendingEnabledKey, true);
        Engine._engine.optedInDeviceId = prefs.getBoolean(Engine._engine.deviceIdEnabledKey, true);
        if (Engine._engine.optedInDeviceId) Engine._engine.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

        // start must come first: getLooper blocks until the new thread has prepared its looper, so
        // the Handler below is bound to the engine thread.
        _engine.start();

        _engine.handler = new Handler(_engine.getLooper());
        _engine.engineRunnable = new EngineRunnable();
        // The runnable occupies the engine thread and loops there until active becomes false.
        _engine.handler.post(_engine.engineRunnable);

        // An exception from a backend propagates to the caller from here; the engine stays set and
        // its thread keeps running, so a later init call returns at once.
        for (Backend b : _engine._backends) b.initialize(context);

        LocationCollector.initialize(Engine._engine.context, _engine);
        // A collector that failed to initialize is ignored: location stays unavailable and the
        // engine still runs.
        try {
            LocationCollector.instance().setListener(locationCollectorListener);
            LocationCollector.instance().optInOut(Engine._engine.optedInLocation, _engine.handler);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
        }

        // Pushes the initial identifiers and opt-out flags through RatasConnector.
        updateRatas();
    }

    /**
     * Returns null, not an empty set, when the asset can't be opened or loaded; try-with-resources
     * closes the stream either way.
     */
    private static Properties readProperties(String fileName, Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        Properties properties = null;

        try (InputStream inputStream = assetManager.open(fileName)) {
            properties = new Properties();
            properties.load(inputStream);

            if (DEBUG) Log.d(LOG_TAG, "read " + fileName + ": " + properties);

        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to open " + fileName + " property file");
            e.printStackTrace();
            // Also discards a partly loaded set when load fails midway.
            properties = null;
        }

        return properties;
    }

    /**
     * Asynchronous: returns as soon as the event is queued.
     */
    public static void send(Event event) {
        Engine.send(event, false);
    }

    /**
     * Events are dropped with only a log when the engine is missing or sending is opted out. When
     * synchronous, the caller blocks until the engine thread next notifies after draining, or 10
     * seconds pass; it waits under the lock it notifies with, so that notification can't come
     * before the wait.
     */
    public static void send(Event event, boolean synchronous) {
        if (Engine._engine == null) {
            Log.e(LOG_TAG, "********************************");
            Log.e(LOG_TAG, "********************************");
            Log.e(LOG_TAG, "********************************");
            Log.e(LOG_TAG, "ERROR. Engine not initialized. Call init before send.");
            Log.e(LOG_TAG, "********************************");
            Log.e(LOG_TAG, "********************************");
            Log.e(LOG_TAG, "********************************");
            return;
        }

        if (!Engine._engine.optedInSending) {
            Log.d(LOG_TAG, "Analytics engine opted out for sending events");
            return;
        }

        // The queue lock is released before the runnable's lock is taken, so send never holds both
        // at once; the engine loop takes them in the opposite nesting.
        synchronized (eventQueue) {
            eventQueue.add(event);
        }

        // Null only before init has posted the loop; the event then waits in the queue for the
        // first pass.
        if (Engine._engine.engineRunnable != null) {
            synchronized (Engine._engine.engineRunnable) {
                Engine._engine.engineRunnable.notifyAll();

                if (synchronous) {
                    try {
                        // wait releases the runnable's lock so the loop can proceed; after a
                        // timeout or interrupt the caller can't tell whether the event has been
                        // sent.
                        Engine._engine.engineRunnable.wait(10000);
                    } catch (InterruptedException e) {
                    }
                    Log.d(LOG_TAG, "Synchronous send executed");
                }
            }
        }
    }

    /**
     * Stores the hash for events handled from now on and pushes it to ratas at once.
     */
    public static void setShogunIdMD5(String md5) {
        Engine._engine.shogunIdMD5 = md5;
        updateRatas();
    }

    public static void addListener(Engine.EngineListener listener) {
        Engine._engine.listeners.add(listener);
    }

    public static void removeListener(Engine.EngineListener listener) {
        Engine._engine.listeners.remove(listener);
    }

    /**
     * Null until RatasConnector has reported an adkv value.
     */
    public static String getAdKV() {
        return Engine._engine.currentAdKV;
    }

    public static void setLogin(String loginId, Engine.LoginType loginType) {
        Engine.setLogin(loginId, loginType, true);
    }

    /**
     * sendRatas only decides whether updateRatas runs; that call doesn't pass the login, which the
     * engine thread reads for each event.
     */
    public static void setLogin(String loginId, Engine.LoginType loginType, boolean sendRatas) {
        Engine._engine.loginId = loginId;
        Engine._engine.loginType = loginType;
        if (sendRatas) Engine.updateRatas();
    }

    /**
     * Does nothing when the location collector was never initialized.
     */
    public static void activate() {
        try {
            LocationCollector.instance().activate(Engine._engine.handler);
        } catch (LocationCollector.LocationCollectorInitializationException e) {
        }
    }

    /**
     * Like activate, it ignores an uninitialized collector, but it doesn't need the engine.
     */
    public static void deactivate() {
        try {
            LocationCollector.instance().deactivate();
        } catch (LocationCollector.LocationCollectorInitializationException e) {
        }
    }

    /**
     * Only the adkv key is kept, and other keys are ignored. The value is cached before listeners
     * run, so getAdKV called inside a listener already returns the new value.
     */
    private static RatasConnector.RatasListener ratasListener = new RatasConnector.RatasListener() {
        @Override
        public void onRatasValueChanged(String key, String value) {
            if (key.equals("adkv")) {
                Engine._engine.currentAdKV = value;
                for (Engine.EngineListener listener : Engine._engine.listeners) {
                    listener.onAdKVChanged(value);
                }
            }
        }
    };

    /**
     * Each location update triggers updateRatas, so the next ratas update carries the new
     * position.
     */
    private static LocationCollector.LocationCollectorListener locationCollectorListener = new LocationCollector.LocationCollectorListener() {
        @Override
        public void onLocationUpdated(Location location) {
            updateRatas();
        }
    };

    private static void updateRatas() {
        Location location = null;
        try {
            LocationCollector locationCollector = LocationCollector.instance();
            // Location is included only while the collector is opted in; an uninitialized
            // collector leaves it null.
            if (locationCollector.isOptedIn()) location = locationCollector.getLocation();
        } catch (LocationCollector.LocationCollectorInitializationException e) {
        }
        // Example: location opted out with device id opted in gives [OptOutLocation]; with both
        // opted out it gives both flags, location first.
        final List<String> opts = new ArrayList<String>();
        if (!Engine._engine.optedInLocation) opts.add(RatasConnector.OptOutLocation);
        if (!Engine._engine.optedInDeviceId) opts.add(RatasConnector.OptOutBehavioralTargeting);
        RatasConnector.update(Engine._engine.ratasUrl, Engine._engine.shogunIdMD5, Engine._engine.deviceId, location, ratasListener,
                opts.toArray(new String[opts.size()]));
    }

    /**
     * Each option queues its setting event only while sending is enabled, updates the flag,
     * persists it with commit, and refreshes ratas where identifiers or location change.
     */
    public static void optOut(OptOption option) {
        switch (option) {
            case OPT_DATA: {
                // Already opted out: returns without a second event or write.
                if (!Engine._engine.optedInSending) return;
                // Queued while sending is still enabled, so the opt-out event itself is not dropped.
                SettingChangedEvent event = new SettingChangedEvent("opt-out", "all");
                Engine.send(event);
                // Set before the commit so the preference listener sees matching values and
                // doesn't call back into optOut.
                Engine._engine.optedInSending = false;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Engine._engine.sendingEnabledKey, false);
                // commit writes synchronously, so the stored flag is saved before optOut returns.
                editor.commit();
            }
            break;
            case OPT_LOCATION: {
                // No early return for location: repeating the opt-out queues the event again and
                // rewrites the flag.
                try {
                    if (Engine._engine.optedInSending) {
                        SettingChangedEvent event = new SettingChangedEvent("opt-out", "location");
                        Engine.send(event);
                    }
                    Engine._engine.optedInLocation = false;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Engine._engine.locationEnabledKey, false);
                    editor.commit();
                    // If the collector isn't initialized, the exception skips this and
                    // updateRatas, with the flag and stored value already updated.
                    LocationCollector.instance().optInOut(Engine._engine.optedInLocation, Engine._engine.handler);
                    Engine.updateRatas();
                } catch (LocationCollector.LocationCollectorInitializationException e) {
                }
            }
            break;
            case OPT_DEVICE_ID: {
                // Backends read this flag when they handle each event, so the opt-out event is
                // itself delivered with device id opted out.
                Engine._engine.optedInDeviceId = false;
                if (Engine._engine.optedInSending) {
                    SettingChangedEvent event = new SettingChangedEvent("opt-out", "deviceid");
                    Engine.send(event);
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Engine._engine.deviceIdEnabledKey, false);
                editor.commit();
                // Cleared so that updateRatas and later code no longer pass the device id.
                Engine._engine.deviceId = null;
                Engine.updateRatas();
            }
            break;
            case OPT_ALL: {
                // Data is opted out last, so the device id and location events are still queued
                // while sending is enabled.
                Engine.optOut(OptOption.OPT_DEVICE_ID);
                Engine.optOut(OptOption.OPT_LOCATION);
                Engine.optOut(OptOption.OPT_DATA);
            }
            break;
            default:
                break;
        }
    }

    public static void optIn(OptOption option) {
        switch (option) {
            case OPT_DATA: {
                // Already opted in: nothing to do.
                if (Engine._engine.optedInSending) return;
                // Must be true before send below, or send would drop the opt-in event.
                Engine._engine.optedInSending = true;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Engine._engine.sendingEnabledKey, true);
                editor.commit();
                SettingChangedEvent event = new SettingChangedEvent("opt-in", "all");
                Engine.send(event);
            }
            break;
            case OPT_LOCATION: {
                try {
                    Engine._engine.optedInLocation = true;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Engine._engine.locationEnabledKey, true);
                    editor.commit();
                    LocationCollector.instance().optInOut(Engine._engine.optedInLocation, Engine._engine.handler);
                    if (Engine._engine.optedInSending) {
                        SettingChangedEvent event = new SettingChangedEvent("opt-in", "location");
                        Engine.send(event);
                    }
                } catch (LocationCollector.LocationCollectorInitializationException e) {
                }
            }
            break;
            case OPT_DEVICE_ID: {
                Engine._engine.optedInDeviceId = true;
                if (Engine._engine.optedInSending) {
                    SettingChangedEvent event = new SettingChangedEvent("opt-in", "deviceid");
                    Engine.send(event);
                }
                // ANDROID_ID is read again because opt-out set it to null.
                if (Engine._engine.optedInDeviceId) Engine._engine.deviceId = Settings.Secure.getString(Engine._engine.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine._engine.context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Engine._engine.deviceIdEnabledKey, true);
                editor.commit();
                Engine.updateRatas();
            }
            break;
            case OPT_ALL: {
                // Data is opted in first, so send accepts the location and device id events that
                // follow.
                Engine.optIn(OptOption.OPT_DATA);
                Engine.optIn(OptOption.OPT_LOCATION);
                Engine.optIn(OptOption.OPT_DEVICE_ID);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs on the engine thread from the posted Handler message and holds that thread until active
     * becomes false.
     */
    private static class EngineRunnable implements Runnable {

        public EngineRunnable() {
        }

        @Override
        public void run() {
            while (Engine._engine.active) {
                handleQueue();
                try {
                    // wake up synchronous senders, then sleep until new events arrive
                    synchronized (this) {
                        // The queue is checked under the lock that send() notifies with, so an
                        // event queued after handleQueue() returned is handled before sleeping, and
                        // synchronous senders wake only once the queue has been drained.
                        if (!hasMoreEvents()) {
                            notifyAll();
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on and checks active again.
                    e.printStackTrace();
                }
            }

            if (Engine.DEBUG) Log.d(LOG_TAG, "Shutting down...");

            //quit the engine looper
            Engine._engine.quit();
            // Cleared after quitting the looper so a later init builds a new engine; until then
            // send logs an error and drops events.
            Engine._engine = null;
        }

        /**
         * Takes one event at a time under the queue lock and handles it outside that lock, so
         * senders can keep queueing while backends work.
         */
        private void handleQueue() {
            if (Engine.DEBUG) Log.d(LOG_TAG, "handleQueue");
            while (hasMoreEvents()) {
                Event event;
                synchronized (eventQueue) {
                    event = eventQueue.poll();
                }
                // Guards against a poll that finds the queue empty.
                if (event != null) handleEvent(event);
            }
        }

        /**
         * Each backend gets the event in array order, and an exception from one is printed while
         * the rest still receive it. Login, device id flag and hash are read now, at handling
         * time.
         */
        private void handleEvent(Event event) {
            if (Engine.DEBUG) Log.d(LOG_TAG, "handleEvent " + event);
            for (Backend b : Engine._engine._backends) {
                try {
                    b.sendData(Engine._engine.context, event, Engine._engine.loginId, Engine._engine.loginType, Engine._engine.optedInDeviceId, Engine._engine.shogunIdMD5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Checked under the queue lock, so the size agrees with concurrent adds from send.
         */
        private boolean hasMoreEvents() {
            synchronized (eventQueue) {
                if (Engine.DEBUG) Log.d(LOG_TAG, "eventQueue size: " + eventQueue.size());
                return eventQueue.size() > 0;
            }
        }

    }

    public enum OptOption {OPT_DATA, OPT_LOCATION, OPT_DEVICE_ID, OPT_ALL}

    /**
     * Passed unchanged to each backend with every event.
     */
    public enum LoginType {LOGIN_TYPE_NONE, LOGIN_TYPE_SHOGUN, LOGIN_TYPE_USERNAME, LOGIN_TYPE_OTHER}

}
