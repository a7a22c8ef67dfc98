// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.configuration;

import android.location.Location;

import com.adtech.mobilesdk.publisher.LocationReportingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdtechAdConfiguration {

    private static LocationReportingMode locationReportingMode;
    private static Location location;

    private final String appName;
    private String alias;
    private String domain;
    private int networkId;
    private int subnetworkId;
    private boolean hideAfterRefreshInterval;
    private final Map<String, List<String>> extraKeyValueParams = new LinkedHashMap<String, List<String>>();

    public AdtechAdConfiguration(String appName) {
        this.appName = appName;
    }

    public static void setLocationReportingMode(LocationReportingMode mode) {
        locationReportingMode = mode;
    }

    public static void updateLocation(Location newLocation) {
        location = newLocation;
    }

    public static Location getLocation() {
        return location;
    }

    public String getAppName() {
        return appName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void setHideAfterRefreshInterval(boolean hideAfterRefreshInterval) {
        this.hideAfterRefreshInterval = hideAfterRefreshInterval;
    }

    /**
     * Adds the values to the key; adding the same key again appends to its values.
     */
    public void addKeyValueParameter(String key, String... values) {
        List<String> list = extraKeyValueParams.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            extraKeyValueParams.put(key, list);
        }
        Collections.addAll(list, values);
    }

    public Map<String, List<String>> getExtraKeyValueParams() {
        return extraKeyValueParams;
    }
}
