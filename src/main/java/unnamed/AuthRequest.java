/*
 * Holds the values of one authorization request in final fields. The Builder generates the random
 * state and nonce and the PKCE verifier with its challenge. The additional parameters map is kept
 * by reference, in insertion order when it comes from the Builder.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An OpenID Connect authorization request: what the login page's address carries.
 */
public class AuthRequest {
    public final ServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;
    public final String nonce;
    /**
     * Under PKCE only the challenge derived from this belongs in the authorization request; the
     * verifier itself is presented when the code is exchanged.
     */
    public final String codeVerifier;
    public final String codeChallenge;
    public final String codeChallengeMethod;
    public final Map<String, String> additionalParameters;

    /**
     * display, loginHint, prompt, responseMode and claims are parameters this app never sets; they
     * are not kept.
     */
    public AuthRequest(ServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri,
                       String display, String loginHint, String prompt, String scope, String state, String nonce,
                       String codeVerifier, String codeChallenge, String codeChallengeMethod, String responseMode,
                       Map<String, String> additionalParameters, String claims) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.state = state;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
        // Stored without copying, so later changes to the caller's map show through.
        this.additionalParameters = additionalParameters;
    }

    /** Collects a request's values; a new builder has a random state, nonce and code verifier. */
    public static class Builder {
        public ServiceConfiguration configuration;
        public String clientId;
        public String responseType;
        public Uri redirectUri;
        public String scope;
        public String state;
        public String nonce;
        public String codeVerifier;
        public String codeChallenge;
        public String codeChallengeMethod;
        /**
         * LinkedHashMap keeps the parameters in the order they are added.
         */
        public Map<String, String> additionalParameters = new LinkedHashMap<>();

        public Builder(ServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
            // state and nonce come from separate random draws.
            this.state = randomState();
            this.nonce = randomState();
            this.codeVerifier = CodeVerifiers.generateRandom();
            // Derived from the verifier made just above, so the pair matches until either field is
            // reassigned.
            this.codeChallenge = CodeVerifiers.deriveChallenge(codeVerifier);
            this.codeChallengeMethod = CodeVerifiers.getChallengeMethod();
        }

        private static String randomState() {
            // 16 random bytes give 22 URL-safe Base64 characters, with no padding or line breaks,
            // so the value fits in a URL unescaped.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
