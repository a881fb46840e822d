/*
 * Gson fills these four public fields from the JSON keys UserName, Email, Mobile and Avatar, as
 * the SerializedName annotations map them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The profile as accounts of the old format (version 0) kept it, encrypted in "user_data".
 */
public class LegacyUserInfo {
    @SerializedName("UserName")
    public String userName;

    @SerializedName("Email")
    public String email;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("Avatar")
    public String avatar;
}
