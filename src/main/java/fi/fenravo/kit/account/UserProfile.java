package fi.fenravo.kit.account;

import com.google.gson.annotations.SerializedName;

/**
 * This is an DTO class to hold the user profile information obtained from the user profile API.
 */
public class UserProfile {
    /**
     * The JSON "id" maps to identifier; name and email map by field name.
     */
    @SerializedName("id")
    public String identifier;
    public String name;
    public String email;

}
