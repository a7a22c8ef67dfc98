/*
 * Records an activity resume or pause and maps that type to "activity_resume" or "activity_pause"
 * for backends to send.
 */
package fi.fenravo.kit.analytics.events;

public class ActivityEvent extends Event {

    public enum ActivityEventType {
        Resume,
        Pause
    }

    private static final long serialVersionUID = -5568968720997156220L;
    public final String TYPE_RESUME = "activity_resume";
    public final String TYPE_PAUSE = "activity_pause";

    private ActivityEventType activityEventType;


    public ActivityEvent(ActivityEventType appEventType) {
        this.activityEventType = appEventType;
    }


    public ActivityEventType getActivityEventType() {
        return activityEventType;
    }

    /**
     * Both enum constants have a case, so a non-null type never yields the empty default. A null
     * type, which the constructor accepts, throws NullPointerException at the switch.
     */
    @SuppressWarnings("incomplete-switch")
    public String getAppEventTypeString() {
        String s = "";
        switch (getActivityEventType()) {
            case Resume:
                s = TYPE_RESUME;
                break;
            case Pause:
                s = TYPE_PAUSE;
                break;
        }
        return s;
    }

}
