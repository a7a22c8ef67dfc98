/*
 * Collects streaming clip metadata as string labels in one map keyed by the ns_st_* constants. The
 * constructor fills five core labels through the same setters that callers can use later, so the
 * formatting is the same either way. Each setter overwrites the previous value for its key, so
 * only the last call counts. Numbers are stored as decimal text and booleans as "1" or "0", and
 * getClipLabels hands out the map itself.
 */
package fi.fenravo.kit.analytics.events;

import java.util.HashMap;

public class SetClipEvent extends Event {
    public static final String LABEL_CLIP_NUMBER = "ns_st_cn";
    public static final String LABEL_CONTENT_ID = "ns_st_ci";
    public static final String LABEL_CLIP_LENGTH = "ns_st_cl";
    public static final String LABEL_CLIP_URL = "ns_st_cu";
    public static final String LABEL_PART_NUMBER = "ns_st_pn";
    public static final String LABEL_TOTAL_PARTS = "ns_st_tp";

    public static final String LABEL_EPISODE_LENGTH = "ns_st_el";
    public static final String LABEL_PUBLISHER_BRAND_NAME = "ns_st_pu";
    public static final String LABEL_PROGRAM_TITLE = "ns_st_pr";
    public static final String LABEL_EPISODE_TITLE = "ns_st_ep";
    public static final String LABEL_STREAM_TYPE = "ns_st_ty";
    public static final String LABEL_CONTENT_GENRE = "ns_st_ge";
    public static final String LABEL_PRODUCTION_DATE = "ns_st_dt";
    public static final String LABEL_STATION_TITLE = "ns_st_st";
    public static final String LABEL_MONETARY_VALUE = "ns_st_fee";
    public static final String LABEL_ADVERTISEMENT_FLAG = "ns_st_ad";
    public static final String LABEL_LIVE_FLAG = "ns_st_li";
    public static final String LABEL_VIDEO_DIMENSIONS = "ns_st_cs";

    /**
     * Holds at most one entry per label constant; getClipLabels returns this same instance, so
     * changes made through it show up in later reads.
     */
    private HashMap<String, String> clipLabels = new HashMap<String, String>();

    public SetClipEvent(int clipNumber,
                        String contentId,
                        int clipLength,
                        int partNumber,
                        int totalParts) {
        // For new SetClipEvent(2, "abc", 30000, 1, 3) the map holds ns_st_cn="2", ns_st_ci="abc",
        // ns_st_cl="30000", ns_st_pn="1" and ns_st_tp="3".
        this.setClipNumber(clipNumber);
        this.setContentId(contentId);
        this.setClipLength(clipLength);
        this.setPartNumber(partNumber);
        this.setTotalParts(totalParts);
    }

    public HashMap getClipLabels() {
        return clipLabels;
    }

    public void setClipNumber(int clipNumber) {
        // The concatenation with "" turns the int into decimal text and keeps the sign, so -1
        // becomes "-1".
        clipLabels.put(LABEL_CLIP_NUMBER, "" + clipNumber);
    }

    public void setContentId(String contentId) {
        // A null contentId is stored as a null value, which HashMap allows, so the key is still
        // present.
        clipLabels.put(LABEL_CONTENT_ID, contentId);
    }

    public void setClipLength(int clipLength) {
        clipLabels.put(LABEL_CLIP_LENGTH, "" + clipLength);
    }

    public void setPartNumber(int partNumber) {
        clipLabels.put(LABEL_PART_NUMBER, "" + partNumber);
    }

    public void setTotalParts(int totalParts) {
        clipLabels.put(LABEL_TOTAL_PARTS, "" + totalParts);
    }

    public void setEpisodeLength(int episodeLength) {
        clipLabels.put(LABEL_EPISODE_LENGTH, "" + episodeLength);
    }

    public void setPublisherBrandName(String publisherBrandName) {
        clipLabels.put(LABEL_PUBLISHER_BRAND_NAME, publisherBrandName);
    }

    public void setProgramTitle(String programTitle) {
        clipLabels.put(LABEL_PROGRAM_TITLE, programTitle);
    }

    public void setEpisodeTitle(String episodeTitle) {
        clipLabels.put(LABEL_EPISODE_TITLE, episodeTitle);
    }

    public void setStreamType(String streamType) {
        clipLabels.put(LABEL_STREAM_TYPE, streamType);
    }

    public void setContentGenre(String contentGenre) {
        clipLabels.put(LABEL_CONTENT_GENRE, contentGenre);
    }

    public void setProductionDate(String productionDate) {
        clipLabels.put(LABEL_PRODUCTION_DATE, productionDate);
    }

    public void setStationTitle(String stationTitle) {
        clipLabels.put(LABEL_STATION_TITLE, stationTitle);
    }

    public void setMonetaryValue(String monetaryValue) {
        clipLabels.put(LABEL_MONETARY_VALUE, monetaryValue);
    }

    public void setAdvertisementFlag(boolean advertisementFlag) {
        // Stores "1" for true and "0" for false rather than "true" or "false".
        clipLabels.put(LABEL_ADVERTISEMENT_FLAG, advertisementFlag ? "1" : "0");
    }

    public void setLiveFlag(boolean liveFlag) {
        clipLabels.put(LABEL_LIVE_FLAG, liveFlag ? "1" : "0");
    }

    public void setVideoDimensions(String videoDimensions) {
        clipLabels.put(LABEL_VIDEO_DIMENSIONS, videoDimensions);
    }

    public void setClipUrl(String clipUrl) {
        // The constructor does not set the clip URL, so this key is absent until this setter is
        // called.
        clipLabels.put(LABEL_CLIP_URL, clipUrl);
    }
}
