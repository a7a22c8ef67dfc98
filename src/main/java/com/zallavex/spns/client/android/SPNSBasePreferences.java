package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses share one lazily created Editor; writes made by the put and remove methods are
 * batched and only persisted when apply() is called.
 */
abstract class SPNSBasePreferences {

    private final SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    SPNSBasePreferences(Context context, String prefsName) {
        sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Lint warns that an edit() result is never committed; the commit happens later in apply(), so
     * the warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    private synchronized SharedPreferences.Editor getEditor() {
        // The check and the assignment sit under the lock so that two threads cannot each create
        // an Editor and lose one thread's writes.
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    synchronized void apply() {
        if (editor != null) {
            // Editor.apply() first exists at API level 9; older devices fall back to a synchronous
            // commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
            // Clearing the field lets the next write start a fresh Editor, and a second call to
            // apply() does nothing.
            editor = null;
        }
    }

    /**
     * This reads the stored state only, so a key that has been put but not yet applied reports as
     * not set.
     */
    boolean isSet(String key) {
        return sharedPreferences.contains(key);
    }

    synchronized void remove(String key) {
        getEditor().remove(key);
    }

    synchronized void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    boolean getBoolean(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    synchronized void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    int getInt(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    synchronized void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    long getLong(String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    synchronized void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    String getString(String key, String def) {
        return sharedPreferences.getString(key, def);
    }

    /**
     * Store a set of strings as shared preferences. On Android API levels below 11, which do not
     * support StringSets, the set is stored as a serialized HashSet instead.
     *
     * @param set the set to store, may be null
     */
    synchronized void putStringSet(String key, Set<String> set) {
        // StringSet support in SharedPreferences begins at API level 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getEditor().putStringSet(key, set);
        } else {
            // Serialize given set, if not null.
            HashSet<String> copy = null;
            if (set != null) {
                // The set is copied into a HashSet because a HashSet is Serializable, while the
                // incoming Set implementation may not be.
                copy = new HashSet<>(set);
            }

            try {
                putSerializable(key, copy);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Retrieve a set of strings from shared preferences, falling back to a serialized Set for
     * values stored on Android API levels below 11.
     *
     * @return an unmodifiable view of the set of strings, or the default value if there is no
     * usable set stored under the key
     */
    @SuppressWarnings("unchecked")
    Set<String> getStringSet(String key, Set<String> def) {
        Set<String> set = getStringSetInternal(key, def);
        return set == null ? null : Collections.unmodifiableSet(set);
    }

    /**
     * The cast to Set<String> is unchecked; the loop below checks each item's type before the set
     * is returned.
     */
    @SuppressWarnings("unchecked")
    private Set<String> getStringSetInternal(String key, Set<String> def) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A value written as a Base64 string on an older API level makes getStringSet throw
            // ClassCastException, so the code falls through to the serialized form.
            try {
                return sharedPreferences.getStringSet(key, def);
            } catch (ClassCastException ignore) {
                // The value is not a native StringSet; try reading it as a serialized Set below.
            }
        }

        Serializable value = getSerializable(key, null);

        if (value != null) {
            if (value instanceof Set) {
                Set<String> returnedSet = (Set<String>) value;

                // Check if any of the items is not String and break if so.
                for (Object item : returnedSet) {
                    if (!(item instanceof String)) {
                        if (SPNSLog.LOG_ENABLED) {
                            Log.w("SPNS", String.format(
                                    "The Set stored for key %s contains items other than String: " +
                                          "%s encountered.", key, item.getClass().getName()));
                        }
                        // A set that holds even one item of another type is rejected as a whole
                        // and the default is returned.
                        return def;
                    }
                }

                return returnedSet;
            } else {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format(
                            "The data stored for key %s is not a Set: %s encountered.", key,
                            value.getClass().getName()));
                }
            }
        }

        return def;
    }

    /**
     * Store a Serializable as a Base64-encoded string in shared preferences. Writes to the
     * underlying Editor, which is committed by {@link #apply()}.
     *
     * @throws IOException if the value cannot be serialized
     */
    void putSerializable(String key, Serializable value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream base64 = null;
        ObjectOutputStream oos = null;

        try {
            base64 = new Base64OutputStream(baos, Base64.DEFAULT);
            oos = new ObjectOutputStream(base64);
            oos.writeObject(value);
        } finally {
            // The object stream is closed first so its buffered bytes flush through the Base64
            // encoder, which writes its final padding on close, before baos is read.
            closeStream(oos);
            closeStream(base64);
            closeStream(baos);
        }

        // The Base64 output is ASCII, so the platform default charset gives the same characters on
        // both the write and the read path.
        String serializedObject = new String(baos.toByteArray());
        putString(key, serializedObject);
    }

    /**
     * Read a Serializable stored with {@link #putSerializable(String, Serializable)}.
     *
     * @return the stored value, or the default value if nothing is stored or reading fails
     */
    @SuppressWarnings("unchecked")
    Serializable getSerializable(String key, Serializable def) {
        Serializable result = def;
        String serializedObject = getString(key, null);

        if (serializedObject != null) {
            ByteArrayInputStream bais = null;
            Base64InputStream base64 = null;
            ObjectInputStream ois = null;

            try {
                // Any Base64, stream or class error is logged and the default is returned, so
                // corrupt data never throws to the caller.
                bais = new ByteArrayInputStream(serializedObject.getBytes());
                base64 = new Base64InputStream(bais, Base64.DEFAULT);
                ois = new ObjectInputStream(base64);
                Object value = ois.readObject();
                if (value instanceof Serializable) {
                    result = (Serializable) value;
                }
            } catch (IOException | ClassNotFoundException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", "Failed to read serialized preferences item.", e);
                }
            } finally {
                closeStream(ois);
                closeStream(base64);
                closeStream(bais);
            }
        }

        return result;
    }

    /**
     * Close failures are only logged because the data has already been written or read by the time
     * close is called.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS",
                            "Failed to close stream when reading or writing preferences.");
                }
            }
        }
    }
}
