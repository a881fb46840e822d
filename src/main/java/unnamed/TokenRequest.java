/*
 * Holds the fields of one token endpoint grant, and its only behavior is turning them into form
 * parameters through getRequestParameters. The code exchange sets authorizationCode and
 * codeVerifier, and a refresh sets refreshToken. Unset fields stay null and are left out of the
 * parameters.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the token endpoint: a grant (an authorization code or a refresh token) to exchange
 * for tokens.
 */
public class TokenRequest {
    public final ServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final Uri redirectUri;
    public final String scope;
    public final String authorizationCode;
    public final String refreshToken;
    public final String codeVerifier;
    public final Map<String, String> additionalParameters;

    /** nonce and clientSecret are never set by this app; they are not kept. */
    public TokenRequest(ServiceConfiguration configuration, String clientId, String nonce, String grantType,
                        Uri redirectUri, String scope, String authorizationCode, String refreshToken,
                        String codeVerifier, Map<String, String> additionalParameters, String clientSecret) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.authorizationCode = authorizationCode;
        this.refreshToken = refreshToken;
        this.codeVerifier = codeVerifier;
        this.additionalParameters = additionalParameters;
    }

    /** The form fields of the request (without client credentials), in a map the caller may change. */
    public Map<String, String> getRequestParameters() {
        Map<String, String> params = new HashMap<>();
        // grant_type is always put, even when it is null.
        params.put("grant_type", grantType);
        // Uri values are written with toString. An absent field leaves no key at all, rather than
        // an empty value.
        putIfNotNull(params, "redirect_uri", redirectUri);
        putIfNotNull(params, "code", authorizationCode);
        putIfNotNull(params, "refresh_token", refreshToken);
        putIfNotNull(params, "code_verifier", codeVerifier);
        putIfNotNull(params, "scope", scope);
        // These are added last, so an extra parameter with a standard name overrides the value set
        // above. additionalParameters must not be null, since putAll would throw.
        params.putAll(additionalParameters);
        return params;
    }

    private static void putIfNotNull(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }
}
