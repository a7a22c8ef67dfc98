package com.zallavex.spns.client.android;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Maps application contexts to SPNS engine instances to ensure that there is
 * always at most one SPNS engine per Android application context.
 *
 * @see #getEngine(Context)
 */
final class SPNSEngineFactory {
    // Lazily initialized singleton holder.
    private static class SingletonHolder {
        private static final SPNSEngineFactory INSTANCE = new SPNSEngineFactory();
    }

    static SPNSEngineFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Both keys and values are weak, so neither the context nor the engine is kept alive by this
     * map.
     */
    private final WeakHashMap<Context, WeakReference<SPNSEngine>> map = new WeakHashMap<>();

    private SPNSEngineFactory() {}

    /**
     * Find or create the SPNSEngine instance corresponding to the application context. An engine is
     * created in case:
     *
     * <p> 1. This is the first time an engine is requested for the given context
     *
     * <p> 2. The engine that has been previously requested has been garbage collected
     *
     * @return whatever is in the map after the lookup and possible insertion
     */
    synchronized SPNSEngine getEngine(Context context) throws SPNSConfigurationException {
        // Always key the map by the application context.
        context = context.getApplicationContext();

        WeakReference<SPNSEngine> engineReference = map.get(context);
        SPNSEngine engine;

        // Create and insert the engine if the WeakReference wasn't found or the engine has
        // been garbage collected.
        if (engineReference == null || (engine = engineReference.get()) == null) {
            engine = new SPNSEngine(context);
            engineReference = new WeakReference<>(engine);
            map.put(context, engineReference);
        }

        return engine;
    }
}
