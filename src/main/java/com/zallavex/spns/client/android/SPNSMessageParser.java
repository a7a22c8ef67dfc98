/*
 * Turns the data Bundle of a received push message into an immutable message: the "alert" entry
 * becomes the alert text, and every other entry that decodes becomes an extra. Each value is
 * URL-decoded as UTF-8 once, in the constructor. Equality and hashing go by those two values, and
 * toDataUri encodes them again as a form-encoded data URI.
 */
package com.zallavex.spns.client.android;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SPNSMessageParser implements SPNSMessage {
    private final String alert;
    private final Map<String, String> extras;

    /**
     * Alert is an empty string when the key is absent, but null when its value is not a String or
     * fails to decode. Other keys whose values give null are dropped, so extras can end up smaller
     * than the initial capacity.
     */
    SPNSMessageParser(Bundle data) {
        int size;
        if (data.containsKey("alert")) {
            this.alert = getDecodedValue(data, "alert");
            size = data.size() - 1;
        } else {
            this.alert = "";
            size = data.size();
        }

        this.extras = new HashMap<String, String>(size);
        for (String key : data.keySet()) {
            if (!"alert".equals(key)) {
                String value = getDecodedValue(data, key);
                if (value != null) {
                    this.extras.put(key, value);
                }
            }
        }
    }

    @Override
    public String getAlertMessage() {
        return alert;
    }

    @Override
    public Map<String, String> getExtraData() {
        return Collections.unmodifiableMap(extras);
    }

    /**
     * Returns null rather than throwing when the value is missing, is not a String, or holds a
     * malformed escape such as "%zz", which makes URLDecoder throw IllegalArgumentException.
     */
    private String getDecodedValue(Bundle data, String key) {
        String decodedValue = null;
        String urlEncodedValue = data.getString(key);
        if (urlEncodedValue != null) {
            try {
                decodedValue = URLDecoder.decode(urlEncodedValue, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("Invalid URL encoded format of extra data '%s': %s", key, urlEncodedValue));
                }
            }
        }
        return decodedValue;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = true;

        if (this != object) {
            if (!(object instanceof SPNSMessage)) {
                equal = false;
            } else {
                SPNSMessage other = (SPNSMessage) object;

                String otherAlert = other.getAlertMessage();
                Map<String, String> otherExtras = other.getExtraData();

                // Any SPNSMessage implementation can compare equal, since only its getters are
                // read; alert is null-checked because the constructor may leave it null.
                equal = (alert == null ? otherAlert == null : alert.equals(otherAlert)) && extras.equals(otherExtras);
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (alert != null ? alert.hashCode() : 0);
        result = 31 * result + extras.hashCode();

        return result;
    }

    @Override
    public Uri toDataUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        if (alert != null) {
            uriBuilder.appendQueryParameter("alert", alert);
        }
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // For alert "Hi there" and one extra k=v, the result is
        // "data:application/x-www-form-urlencoded;charset=UTF-8,alert=Hi%20there&k=v"; extras
        // follow HashMap iteration order.
        String query = uriBuilder.build().getEncodedQuery();
        String uriString = "data:application/x-www-form-urlencoded;charset=UTF-8," + query;

        return Uri.parse(uriString);
    }
}
