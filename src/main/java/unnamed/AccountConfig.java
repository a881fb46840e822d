/*
 * Two public static string constants and no methods.
 */
package unnamed;

/**
 * The app's client registration with the account server. The app is a public client: it has an
 * id and no secret.
 */
public class AccountConfig {
    public static final String clientId = "noor-reader";
    public static final String clientSecret = "";
}
