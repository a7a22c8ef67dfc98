// Plain stand-in for Play Services' com.google.android.gms.iid.InstanceID:
// tokens are made from a random id kept in SharedPreferences and the sender, so they stay the
// same per sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.stub";
    private static final String KEY_ID = "id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new InstanceID(applicationContext != null ? applicationContext : context);
    }

    /** Gives "token-" + the kept random id + ":" + the sender; the scope does not change it. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Made locally without a network call; the real getToken is a blocking call to Google's
        // servers.
        return "token-" + getId() + ":" + authorizedEntity;
    }

    private String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
