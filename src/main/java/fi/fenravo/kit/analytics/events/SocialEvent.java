/*
 * Describes a social interaction with an id, an action, a network and the section hierarchy it
 * happened in, and turns the two enums into lowercase strings through two switches. Every field
 * has a setter, so the string getters read whatever values are set at the time of the call.
 */
package fi.fenravo.kit.analytics.events;

public class SocialEvent extends Event {

    public static enum SocialEventNetwork {
        Unknown,
        Facebook,
        Twitter,
        GooglePlus,
        LinkedIn,
        Mail,
        Sms,
        Other
    }

    public static enum SocialEventAction {
        Share,
        Like,
        Comment
    }

	private static final long serialVersionUID = -6360144379321354817L;

	private String id;
    private SocialEventAction action;
    private SocialEventNetwork network;
    private String[] sectionHierarchy;

    public SocialEvent(String id, SocialEventAction action, SocialEventNetwork network, String... sectionHierarchy) {
        this.id = id;
        this.action = action;
        this.network = network;
        // The varargs array is stored by reference; with no hierarchy arguments it is a
        // zero-length array.
        this.sectionHierarchy = sectionHierarchy;
    }

    public SocialEventAction getAction() {
        return action;
    }

    public void setAction(SocialEventAction action) {
        this.action = action;
    }

    public SocialEventNetwork getNetwork() {
        return network;
    }

    public void setNetwork(SocialEventNetwork network) {
        this.network = network;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    /**
     * Maps each action to its lowercase name, so Like gives "like". The initial "" is returned
     * only for a constant that has no case here, and a null action makes the switch throw
     * NullPointerException.
     */
    public String getSocialActionString() {
        String a = "";
        switch (action) {
            case Share:
                a = "share";
                break;
            case Like:
                a = "like";
                break;
            case Comment:
                a = "comment";
                break;
        }
        return a;
    }

    /**
     * GooglePlus becomes "googleplus", with no separator. A null network throws
     * NullPointerException here, as a null action does in the switch above.
     */
    public String getSocialNetworkString() {
        String n = "";
        switch (network) {
            case Facebook:
                n = "facebook";
                break;
            case Twitter:
                n = "twitter";
                break;
            case GooglePlus:
                n = "googleplus";
                break;
            case LinkedIn:
                n = "linkedin";
                break;
            case Mail:
                n = "mail";
                break;
            case Sms:
                n = "sms";
                break;
            case Unknown:
                n = "unknown";
                break;
            // Other has no case of its own and lands here, as would any constant added to the enum
            // later.
            default:
            	n = "other";
        }
        return n;
    }
}
