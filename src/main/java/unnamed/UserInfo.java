/*
 * Gson model of a user profile whose serialized names follow the account server's JSON keys.
 * fromLegacy converts an older stored profile into this shape field by field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile as the account server's user info endpoint gives it; it is kept as
 * JSON in the account's "userInfo" data.
 */
public class UserInfo {
    /**
     * Maps the JSON key preferred_username; a reply without that key leaves userName null.
     */
    @SerializedName("preferred_username")
    private String userName;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    /** Path of the avatar image on the portal's CDN. */
    @SerializedName("avatar")
    private String avatarPath;

    /** The profile of an account stored in the old format; null for none. */
    public static UserInfo fromLegacy(LegacyUserInfo legacy) {
        // A null legacy profile gives null, so callers must handle a missing profile themselves.
        if (legacy == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userName = legacy.userName;
        info.email = legacy.email;
        info.mobile = legacy.mobile;
        // Only the name differs: the legacy avatar field maps onto avatarPath.
        info.avatarPath = legacy.avatar;
        return info;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
