/*
 * Static helpers for the client side of PKCE: generateRandom makes a verifier, deriveChallenge
 * turns it into the challenge sent with the authorization request, and getChallengeMethod names
 * the method sent alongside it.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * PKCE code verifiers (RFC 7636): making one, deriving its challenge and checking its form.
 */
public final class CodeVerifiers {
    /**
     * Letters, digits, hyphen, dot, underscore and tilde only; the anchors make the whole string
     * match, not just a part of it.
     */
    public static final Pattern PATTERN = Pattern.compile("^[0-9a-zA-Z\\-._~]{43,128}$");

    private CodeVerifiers() {
    }

    /** Throws IllegalArgumentException unless codeVerifier has the form RFC 7636 asks for. */
    public static void validate(String codeVerifier) {
        // A null verifier throws NullPointerException from matcher, not IllegalArgumentException.
        if (!PATTERN.matcher(codeVerifier).matches()) {
            throw new IllegalArgumentException("codeVerifier must be 43 to 128 characters of [A-Za-z0-9-._~]");
        }
    }

    /** A new verifier: 64 random bytes, base64url without padding (86 characters). */
    public static String generateRandom() {
        byte[] bytes = new byte[64];
        new SecureRandom().nextBytes(bytes);
        // 64 bytes give ceil(64 × 4 / 3) = 86 characters without padding, inside the 43 to 128
        // range, and every base64url character is one that validate accepts.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The S256 challenge of the verifier; the verifier itself where SHA-256 is missing. */
    public static String deriveChallenge(String codeVerifier) {
        try {
            // The verifier is hashed as US-ASCII bytes; every character validate allows is ASCII,
            // so nothing is lost.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            // The plain fallback returns the verifier itself; getChallengeMethod makes the same
            // check, so the two agree.
            return codeVerifier;
        }
    }

    /** The method that deriveChallenge used: "S256", or "plain" without SHA-256. */
    public static String getChallengeMethod() {
        try {
            MessageDigest.getInstance("SHA-256");
            return "S256";
        } catch (NoSuchAlgorithmException e) {
            return "plain";
        }
    }
}
