/*
 * Keeps two static credential constants in a class with a private constructor, so it cannot be
 * instantiated and the values are only read by name.
 */
package unnamed;

/**
 * The store's client credentials, kept encrypted with the app's key and read through CryptoUtil.
 * The encrypted values are not part of this source: they stay empty, so the credentials come out
 * null and the store sees an unknown client.
 */
public final class CryptoKeys {
    public static final String CLIENT_ID_KEY = "";
    public static final String CLIENT_SECRET_KEY = "";

    private CryptoKeys() {
    }
}
