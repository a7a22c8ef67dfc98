/*
 * Holds the SDK's settings from two sources: read-only values from the spns.properties asset,
 * loaded once in the constructor, and persisted values written through the base class's put and
 * apply calls. On construction it also upgrades older stored data. It imports the old push.prefs
 * parcel file, deletes obsolete keys, and converts quiet times stored as absolute milliseconds
 * into minutes of the day. The parcel import relies on a custom class loader and a Parcelable
 * class that share their results through static fields.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

class SPNSPreferences extends SPNSBasePreferences {
    /**
     * Filled once in the constructor and only read afterwards; isDebugEnabled reads it during the
     * migrations, so it must be loaded before they run.
     */
    private final Properties spnsProperties = new Properties();
    private final Context context;

    SPNSPreferences(Context context) throws SPNSConfigurationException {
        super(context, "SPNS client SDK for Android");
        this.context = context;

        // Any failure to open or parse the asset, a missing file included, becomes a
        // SPNSConfigurationException, so no instance exists without loaded properties.
        try {
            InputStream configFileStream = context.getAssets().open("spns.properties");
            try {
                spnsProperties.load(configFileStream);
            } finally {
                configFileStream.close();
            }
        } catch (Exception e) {
            String message = String.format("The configuration file %s is missing or invalid", "spns.properties");
            Log.w("SPNS", message, e);

            throw new SPNSConfigurationException(message, e);
        }

        // Order matters: the parcel import can write quietStartTime and quietEndTime as longs,
        // which migratePreferencesQuietTime then converts. A RuntimeException in one step skips
        // the later steps but does not fail the constructor.
        try {
            migratePreferencesFromParcel();
            migratePreferencesRemoveBuilderParameters();
            migratePreferencesQuietTime();
            migratePreferencesRemoveRegisteredSenderIds();
        } catch (RuntimeException e) {
            Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
        }
    }

    boolean isDebugEnabled() {
        String value = spnsProperties.getProperty("debug");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or
        // misspelled "debug" value means false.
        return Boolean.valueOf(value);
    }

    private String getNonNullStringProperty(String name, String description) throws SPNSConfigurationException {
        String value = spnsProperties.getProperty(name);
        // An empty value is rejected like a missing one, and the message names the description,
        // the field and the file.
        if (value == null || value.length() == 0) {
            String message = String.format(
                    "The %s is not configured properly in the %s field of the %s file",
                    description, name, "spns.properties");
            throw new SPNSConfigurationException(message);
        }
        return value;
    }

    String getGCMSender() throws SPNSConfigurationException {
        return getNonNullStringProperty("gcmSender", "GCM sender ID");
    }

    String getSPNSSecret() throws SPNSConfigurationException {
        return getNonNullStringProperty("spnsSecret", "SPNS application secret");
    }

    /**
     * An optional setting, for a push server other than the given default.
     */
    String getProperty(String name, String defaultValue) {
        return spnsProperties.getProperty(name, defaultValue);
    }

    SPNSQuietTime getQuietTime() {
        // Returns null when quiet time is disabled; the stored times are minutes of the day, e.g.
        // 1320 and 360 for 10:00 PM to 6:00 AM.
        boolean enabled = getBoolean("quietTimeEnabled", false);
        SPNSQuietTime time;
        if (enabled) {
            int startMinutes = getInt("quietStartTime", 0);
            int endMinutes = getInt("quietEndTime", 0);

            SPNSClockTime start = new SPNSClockTime(startMinutes);
            SPNSClockTime end = new SPNSClockTime(endMinutes);
            time = new SPNSQuietTime(start, end);
        } else {
            time = null;
        }
        return time;
    }

    void setQuietTime(SPNSQuietTime quietTime) {
        int start = quietTime.getStart().getTotalMinutes();
        int end = quietTime.getEnd().getTotalMinutes();

        putInt("quietStartTime", start);
        putInt("quietEndTime", end);
        // The enabled flag is written along with both times, and all three are stored by the
        // single apply below.
        putBoolean("quietTimeEnabled", true);

        apply();
    }

    void disableQuietTime() {
        putBoolean("quietTimeEnabled", false);
        remove("quietStartTime");
        remove("quietEndTime");

        apply();
    }

    boolean isPushEnabled() {
        return getBoolean("enabled", false);
    }

    void setPushEnabled(boolean enabled) {
        putBoolean("enabled", enabled);
        apply();
    }

    Set<String> getTags() {
        Set<String> tags = getStringSet("tags", null);
        // A copy is returned, so callers can change it without touching the stored set; with no
        // stored tags, the result is an empty set.
        return tags != null ? new HashSet<>(tags) : new HashSet<String>(0);
    }

    void setTags(Set<String> tags) {
        putStringSet("tags", tags);
        apply();
    }

    String getRegistrationId() {
        return getString("registrationId", null);
    }

    void setRegistrationId(String registrationId) {
        putString("registrationId", registrationId);
        apply();
    }

    Class<? extends PushNotificationBuilder> getPushNotificationBuilder() {
        // Falls back to BasicPushNotificationBuilder when no class name is stored, the class can't
        // be loaded, or it isn't a concrete PushNotificationBuilder; the failure cases are logged
        // only when logging is on.
        String className = getString("notificationBuilder", null);

        Class<? extends PushNotificationBuilder> builderClass;
        if (className != null) {
            try {
                Class<?> loadedClass = Class.forName(className);
                builderClass = validatePushNotificationBuilder(loadedClass);
                if (builderClass != null) {
                    return builderClass;
                } else if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Push notification builder class is invalid: %s", className));
                }
            } catch (ClassNotFoundException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", String.format("Push notification builder class not found: %s", className));
                }
            }
        }
        builderClass = BasicPushNotificationBuilder.class;

        return builderClass;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends PushNotificationBuilder> validatePushNotificationBuilder(Class<?> classToTest) {
        // Accepts only non-abstract classes assignable to PushNotificationBuilder; an interface's
        // modifiers include abstract, so the interface itself is rejected.
        return PushNotificationBuilder.class.isAssignableFrom(classToTest) && !Modifier.isAbstract(classToTest.getModifiers())
                ? (Class<? extends PushNotificationBuilder>) classToTest
                : null;
    }

    void setPushNotificationBuilder(Class<? extends PushNotificationBuilder> builder) {
        Class<? extends PushNotificationBuilder> builderToStore;
        // A null argument stores NoPushNotificationBuilder's name, so null selects that class
        // rather than the default; getPushNotificationBuilder loads it back like any other stored
        // name.
        if (builder != null) {
            builderToStore = builder;
        } else {
            builderToStore = NoPushNotificationBuilder.class;
        }
        String className = builderToStore.getName();

        putString("notificationBuilder", className);
        apply();
    }

    boolean hasDirtyData() {
        // Only the presence of the key counts, whatever value it holds.
        return isSet("dirty_data");
    }

    void setDirtyData(boolean status) {
        // Clearing removes the key instead of storing false, because hasDirtyData tests presence
        // and would report a stored false as dirty.
        if (status) {
            putBoolean("dirty_data", true);
        } else {
            remove("dirty_data");
        }
        apply();
    }

    Date getLastFullSyncDate() {
        long timestamp = getLong("lastFullSyncDate", 0);
        // A stored 0, which is also the default for an absent key, means no full sync has been
        // recorded and gives null.
        return timestamp == 0 ? null : new Date(timestamp);
    }

    void setLastFullSyncDate() {
        long timestamp = System.currentTimeMillis();
        putLong("lastFullSyncDate", timestamp);
    }

    /**
     * Imports a settings Bundle that was written as a raw Parcel into push.prefs. It reads the
     * file into bytes, unmarshals them, copies the known keys into the current preferences,
     * applies them and deletes the file. A missing file ends the import quietly. After a read
     * failure or a RuntimeException the file is kept, so the import is tried again at the next
     * construction.
     */
    private synchronized void migratePreferencesFromParcel() {
        // migrating the settings in the old Parcelable-based file.

        boolean isDebugEnabled = isDebugEnabled();

        FileInputStream file;
        try {
            file = context.openFileInput("push.prefs");
        } catch (FileNotFoundException e) {
            if (isDebugEnabled) {
                Log.d("SPNS", "The old-style preferences file does not exist, migration is unnecessary.");
            }
            return;
        }
        byte[] parcelBytes;
        try {
            try {
                // available() only sizes the buffer; the loop reads until read returns -1, so the
                // whole file is taken even if available() underestimates it.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(file.available());
                try {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = file.read(buffer);
                        if (read == -1) {
                            break;
                        } else {
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                    }
                } finally {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        if (isDebugEnabled) {
                            Log.w("SPNS", "Failed to close the byte array output stream used to load the old-style preferences parcel.", e);
                        }
                    }
                }
                parcelBytes = byteArrayOutputStream.toByteArray();
            } catch (IOException | RuntimeException e) {
                Log.w("SPNS", "Failed to read the old-style preferences.", e);
                return;
            }
        } finally {
            // The input file is closed on every path, including the early return after a read
            // failure.
            try {
                file.close();
            } catch (IOException e) {
                if (isDebugEnabled) {
                    Log.w("SPNS", "Failed to close the old-style preferences file.", e);
                }
            }
        }

        Parcel parcel = Parcel.obtain();
        try {
            // Classes the Bundle needs while reading its values are requested from this loader,
            // which is how the stored builder class name is recovered.
            ClassLoader classLoader = new SPNSMigrationClassLoader();
            Bundle bundle = new Bundle(classLoader);

            parcel.unmarshall(parcelBytes, 0, parcelBytes.length);
            // The position is set to 0 so the Bundle reads from the first unmarshalled byte.
            parcel.setDataPosition(0);
            // The bundle is read lazily, so the class-loading side effects happen when a value is
            // first read below.
            bundle.readFromParcel(parcel);

            for (String key : bundle.keySet()) {
                // Null keys are skipped because a switch on a null String throws
                // NullPointerException.
                if (key == null) {
                    continue;
                }
                // Keys not listed here are not copied and disappear when the file is deleted.
                switch (key) {
                    case "quietTimeEnabled":
                    case "dirty_data": {
                        boolean value = bundle.getBoolean(key);
                        putBoolean(key, value);
                        break;
                    }
                    case "quietStartTime":
                    case "quietEndTime": {
                        // The quiet times are copied as longs as found; they may be absolute
                        // milliseconds, which migratePreferencesQuietTime converts afterwards.
                        long value = bundle.getLong(key);
                        putLong(key, value);
                        break;
                    }
                    case "tags": {
                        String[] value = bundle.getStringArray(key);
                        if (value != null) {
                            // The old String array becomes a set, so duplicate tags collapse into
                            // one entry.
                            Set<String> set = new HashSet<>(Arrays.asList(value));
                            putStringSet(key, set);
                        }
                        break;
                    }
                    case "notificationBuilder": {
                        // Filled in by the migration class loader when the value is read; the
                        // read itself then fails, as the loader answers with another class.
                        try {
                            bundle.getParcelable(key);
                        } catch (RuntimeException ignored) {
                        }
                        // Both values are static and are set by SPNSMigrationClassLoader during
                        // the getParcelable call above; the recorded name is the last class the
                        // loader was asked for.
                        Class<? extends PushNotificationBuilder> builder = SPNSMigrationParcelable.migratedPushNotificationBuilderClass;

                        String originalClassName;
                        if (SPNSMigrationParcelable.originalPushNotificationBuilderClassName != null) {
                            originalClassName = SPNSMigrationParcelable.originalPushNotificationBuilderClassName;
                        } else {
                            originalClassName = "unknown class";
                        }

                        if (builder != null) {
                            if (isDebugEnabled) {
                                String migratedClassName = builder.getName();
                                if (!migratedClassName.equals(originalClassName)) {
                                    Log.i("SPNS", String.format("The push notification builder class has been changed from %s to %s.", originalClassName, migratedClassName));
                                }
                            }
                            // The class is stored only when the loader found a valid builder;
                            // otherwise the current setting is kept. setPushNotificationBuilder
                            // applies the change at once.
                            setPushNotificationBuilder(builder);
                        } else if (isDebugEnabled) {
                            Log.w("SPNS", String.format("Failed to migrate the push notification builder class from the old-style preferences file: %s", originalClassName));
                        }
                        break;
                    }
                }
            }

            // Values are applied before the file is deleted, so even if the delete fails the
            // imported settings are already stored.
            apply();

            boolean success = context.deleteFile("push.prefs");
            if (isDebugEnabled) {
                if (success) {
                    Log.i("SPNS", "Migration complete. The old-style preferences file has been deleted.");
                } else {
                    Log.w("SPNS", "Migration complete, but the old-style preferences file couldn't be deleted.");
                }
            }
        } catch (RuntimeException e) {
            Log.w("SPNS", "Failed to migrate the old-style preferences.", e);
        } finally {
            // The pooled Parcel is released on every path once it has been obtained.
            parcel.recycle();
        }
    }

    /**
     * Removes only keys that are set, logging each one when debug is on, and applies once at the
     * end even when nothing changed.
     */
    private synchronized void migratePreferencesRemoveKeys(String[] keys) {

        boolean isDebugEnabled = isDebugEnabled();

        for (String key : keys) {
            if (isSet(key)) {
                if (isDebugEnabled) {
                    Log.d("SPNS", String.format("Removing the obsolete '%s' preference.", key));
                }
                remove(key);
            }
        }

        apply();
    }

    private synchronized void migratePreferencesRemoveBuilderParameters() {
        String[] keys = {
                "vibrate",
                "sound",
                "lights"
        };
        migratePreferencesRemoveKeys(keys);
    }

    private synchronized void migratePreferencesRemoveRegisteredSenderIds() {
        String[] keys = {
                "appVersion",
                "senderIds"
        };
        migratePreferencesRemoveKeys(keys);
    }

    private synchronized void migratePreferencesQuietTime() {
        boolean isDebugEnabled = isDebugEnabled();

        // The conversion runs only while quiet time is enabled; the time-zone key below is removed
        // either way.
        if (getBoolean("quietTimeEnabled", false)) {

            try {
                long startMillis = getLong("quietStartTime", 0);
                long endMillis = getLong("quietEndTime", 0);

                // 1440 is 24 × 60, the range of a minute of the day, so a larger value is read as
                // epoch milliseconds and turned into a clock time through a Calendar in the
                // device's default time zone.
                if (startMillis > 1440L || endMillis > 1440L) {
                    // value greater than 1440 means absolute time, convert to minutes intervals:

                    Calendar calendar = Calendar.getInstance();

                    calendar.setTimeInMillis(startMillis);
                    SPNSClockTime start = new SPNSClockTime(calendar);

                    calendar.setTimeInMillis(endMillis);
                    SPNSClockTime end = new SPNSClockTime(calendar);

                    SPNSQuietTime quietTime = new SPNSQuietTime(start, end);

                    if (isDebugEnabled) {
                        Log.d("SPNS", String.format("Migrating quiet time: the device won't receive push messages from %s to %s.", start, end));
                    }

                    // setQuietTime rewrites both times with putInt and keeps quiet time enabled,
                    // replacing the long values that were read.
                    setQuietTime(quietTime);
                    apply();
                }
            } catch (ClassCastException e) {
                // Not much we can do about it.
            }
        }

        // The obsolete time zone setting is deleted instead of being converted.
        String[] keys = {
                "quietTimeZone"
        };
        migratePreferencesRemoveKeys(keys);
    }

    /**
     * Loader used only for the old parcel. It records each requested class name and tries the name
     * as given, then under this package for names with the old package prefix. It keeps the class
     * if it is a concrete builder and returns SPNSMigrationParcelable whatever the name.
     */
    private static class SPNSMigrationClassLoader extends ClassLoader {

        SPNSMigrationClassLoader() {
            // The parent is the loader of the SDK's own classes, so super.loadClass finds builder
            // classes visible to it.
            super(PushNotificationBuilder.class.getClassLoader());
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Class<SPNSMigrationParcelable> loadClass(String className, boolean resolve) {
            SPNSMigrationParcelable.originalPushNotificationBuilderClassName = className;

            Class<?> loadedClass = null;
            try {
                loadedClass = super.loadClass(className, resolve);
            } catch (ClassNotFoundException e) {
                // Only the old prefix is swapped for this package's name plus a dot; the class's
                // simple name and any subpackage stay the same.
                String newPrefix = PushNotificationBuilder.class.getPackage().getName() + ".";
                if (className.startsWith("hu.sanomamedia.spns.android.gcm.")) {
                    String newClassName = newPrefix + className.substring("hu.sanomamedia.spns.android.gcm.".length());
                    try {
                        loadedClass = super.loadClass(newClassName, false);
                    } catch (ClassNotFoundException e1) {
                        // the class is not available under the new package either
                    }
                }
            }

            if (loadedClass != null) {
                Class<? extends PushNotificationBuilder> builderClass = SPNSPreferences.validatePushNotificationBuilder(loadedClass);
                if (builderClass != null) {
                    SPNSMigrationParcelable.migratedPushNotificationBuilderClass = builderClass;
                }
            }

            // Returned for every name, so each Parcelable in the Bundle is created through this
            // class's CREATOR, which reads nothing from the Parcel.
            return SPNSMigrationParcelable.class;
        }
    }

    // Stand-in for every class read from the old-style parcel; records the builder class found there.
    private static class SPNSMigrationParcelable implements Parcelable {
        /**
         * Static so the loader and migratePreferencesFromParcel can share it; it stays null when
         * no valid builder class was found.
         */
        static Class<? extends PushNotificationBuilder> migratedPushNotificationBuilderClass;
        /**
         * The last class name the migration loader was asked for, whether valid or not.
         */
        static String originalPushNotificationBuilderClassName;

        public static final Creator<SPNSMigrationParcelable> CREATOR = new Creator<SPNSMigrationParcelable>() {
            @Override
            public SPNSMigrationParcelable createFromParcel(Parcel source) {
                return new SPNSMigrationParcelable();
            }

            @Override
            public SPNSMigrationParcelable[] newArray(int size) {
                return new SPNSMigrationParcelable[0];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            throw new UnsupportedOperationException("Writing is not supported.");
        }

    }
}
