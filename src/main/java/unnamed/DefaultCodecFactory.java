/*
 * Keeps one shared instance, created lazily under the class lock. It passes byte arrays to
 * CryptoUtil's native coding object together with the app context.
 */
package unnamed;

import org.valrito.noorreader.app.ReaderApp;

/**
 * Decodes the protected values (ExtraData) of a book's content database with the app's native
 * coding library; without that library the result is null.
 */
public class DefaultCodecFactory {
    public static DefaultCodecFactory instance;

    public static synchronized DefaultCodecFactory getInstance() {
        if (instance == null) instance = new DefaultCodecFactory();
        return instance;
    }

    public byte[] decode(byte[] data) {
        CryptoUtil crypto = CryptoUtil.getInstance();
        // The result is null both when the coding object is absent and when no data is given.
        if (crypto.coding == null || data == null) return null;
        try {
            return crypto.coding.getExtra(data, ReaderApp.appContext);
        } catch (Throwable e) {
            return null;
        }
    }
}
