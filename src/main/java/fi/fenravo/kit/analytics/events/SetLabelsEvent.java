/*
 * Gathers media player labels into one HashMap keyed by the ns_st_* constants declared here. The
 * map starts empty and no constructor fills it, so a key appears only after its setter is called.
 * Each setter writes one key, replacing any earlier value, and int arguments are turned into
 * decimal text.
 */
package fi.fenravo.kit.analytics.events;

import java.util.HashMap;

public class SetLabelsEvent extends Event {
	private static final long serialVersionUID = -4421298110386930545L;
	
	public static final String LABEL_MEDIA_PLAYER_NAME           = "ns_st_mp";
	public static final String LABEL_MEDIA_PLAYER_VERSION        = "ns_st_mv";
	public static final String LABEL_IMPLEMENTATION_TYPE         = "ns_st_it";
	public static final String LABEL_PLAYBACK_BIT_RATE           = "ns_st_br";
	public static final String LABEL_PLAYER_WINDOW_STATE         = "ns_st_ws";
	public static final String LABEL_PLAYER_VOLUME_LEVEL         = "ns_st_vo";
    
    private HashMap<String, String> labels = new HashMap<String, String>();

    /**
     * Returns the live map rather than a copy, so callers can add or remove labels directly.
     */
    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setMediaPlayerName(String name) {
        labels.put(LABEL_MEDIA_PLAYER_NAME, name);
    }

    public void setMediaPlayerVersion(String version) {
        labels.put(LABEL_MEDIA_PLAYER_VERSION, version);
    }

    public void setImplementationType(String type) {
        labels.put(LABEL_IMPLEMENTATION_TYPE, type);
    }

    public void setPlaybackBitRate(int rate) {
        // No range check is made; a rate of 1200 is stored as "1200".
        labels.put(LABEL_PLAYBACK_BIT_RATE, "" + rate);
    }

    public void setWindowState(String state) {
        labels.put(LABEL_PLAYER_WINDOW_STATE, state);
    }

    public void setPlayerVolumeLevel(int level) {
        labels.put(LABEL_PLAYER_VOLUME_LEVEL, "" + level);
    }
}
