/*
 * Holds encrypted key strings as constants only; the private constructor keeps the class from
 * being instantiated.
 */
package unnamed;

/**
 * Keys that the app keeps encrypted with the native {@link org.valrito.coding} library; CryptoUtil
 * decrypts them at run time. Where that library can't be loaded the decryption fails (null).
 */
public final class EncodedKeys {
    /** The feedback server's API key, encrypted (Base64). */
    public static final String feedbackKey = "bSYjXWyf1b3CJhdKA9t90siIlLMAGsKIPDUqfh3Mi/g2Y3Qhn3F336ft0TyIGpHW";

    private EncodedKeys() {
    }
}
