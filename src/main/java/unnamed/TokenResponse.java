/*
 * Holds the access and refresh tokens. Gson fills the annotated fields directly, while the builder
 * copies them from a JSONObject and also records the request. request is transient, so Gson
 * neither writes nor reads it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The tokens that the token endpoint gives: read from its JSON by Gson (refresh calls) or by the
 * builder (the login's code exchange).
 */
public class TokenResponse {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /** The request that was answered, when the builder made this response. */
    public transient TokenRequest request;

    public static class Builder {
        public final TokenRequest request;
        public String accessToken;
        public String refreshToken;

        public Builder(TokenRequest request) {
            this.request = request;
        }

        public Builder fromJson(JSONObject json) {
            // With a null fallback, a missing key gives null, so an absent refresh token stays
            // null rather than becoming an empty string.
            accessToken = json.optString("access_token", null);
            refreshToken = json.optString("refresh_token", null);
            return this;
        }

        public TokenResponse build() {
            TokenResponse response = new TokenResponse();
            response.request = request;
            response.accessToken = accessToken;
            response.refreshToken = refreshToken;
            return response;
        }
    }
}
