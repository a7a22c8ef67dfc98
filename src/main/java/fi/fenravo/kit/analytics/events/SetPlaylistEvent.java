/*
 * Stores the playlist title, length and clip count under three ns_st_* keys in one map. Numbers
 * are kept as decimal strings, and getPlayListLabels exposes that map directly.
 */
package fi.fenravo.kit.analytics.events;

import java.util.HashMap;

public class SetPlaylistEvent extends Event {
	private static final long serialVersionUID = -7986519769771421083L;

	public static final String LABEL_PLAYLIST_TITLE      = "ns_st_pl";
    public static final String LABEL_PLAYLIST_LENGTH     = "ns_st_ca";
    public static final String LABEL_TOTAL_NUMBER_OF_CLIPS = "ns_st_cp";
    
    private HashMap<String, String> playListLabels = new HashMap<String, String>();

    public HashMap<String, String> getPlayListLabels() {
        return playListLabels;
    }

    public void setPlaylistTitle(String title) {
        playListLabels.put(LABEL_PLAYLIST_TITLE, title);
    }

    public void setPlaylistLength(int length) {
        // A length of 5 becomes "5"; calling this again replaces the earlier value.
        playListLabels.put(LABEL_PLAYLIST_LENGTH, "" + length);
    }

    public void setTotalNumberOfClips(int numberOfClips) {
        playListLabels.put(LABEL_TOTAL_NUMBER_OF_CLIPS, "" + numberOfClips);
    }
}
