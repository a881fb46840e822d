/*
 * Combines plain hashing and encoding helpers with calls backed by the native coding object. The
 * constructor tries once to build coding and take its decrypt cipher. If that fails, both stay
 * null and process, decrypt and KeyProvider return null. encode and decode store a JSON value
 * together with a series id in a Base64 blob, and decode checks the id before it reads the value.
 * getInstance keeps one shared instance.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.valrito.coding;
import org.valrito.noorreader.app.ReaderApp;

/**
 * The app's hashing and encoding helpers. What needs the app's own key goes through the native
 * {@link coding} library; where that library cannot be loaded those calls fail (null results).
 */
public class CryptoUtil {
    public static CryptoUtil instance;

    public coding coding;
    /** The decrypting cipher of the native library, or null without it. */
    public Cipher cipher;
    public KeyProvider keyProvider = new KeyProvider();
    public final Gson gson = new Gson();

    /**
     * Synchronized so that concurrent first calls construct only one instance, and so only one
     * coding object.
     */
    public static synchronized CryptoUtil getInstance() {
        if (instance == null) instance = new CryptoUtil();
        return instance;
    }

    public CryptoUtil() {
        try {
            coding = new coding(ReaderApp.appContext);
            cipher = coding.decryptCipher;
        } catch (Throwable e) {
            Log.w(CryptoUtil.class.getSimpleName(), "native coding library not available", e);
        }
    }

    /**
     * SHA-256 of the id's UTF-8 bytes; it is kept with a series to check its row later.
     */
    public byte[] computeHash(String id) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Java platforms are required to support SHA-256, and wrapping the checked exception
            // keeps it out of the method signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the value as JSON bound to its series id, so that the blob reads back only for that
     * series. With strict set a null series id is refused.
     */
    public byte[] encode(Object value, String seriesId, boolean strict) {
        // A null value gives null even when strict is set, before the series id is checked.
        if (value == null) return null;
        if (seriesId == null && strict) throw new IllegalArgumentException("series id required");
        // E.g. the value 5 with series "s1" becomes the JSON text ["s1",5] before Base64, and a
        // null series id becomes [null,5].
        JsonArray pair = new JsonArray();
        pair.add(seriesId);
        pair.add(gson.toJsonTree(value));
        return Base64.encode(pair.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reads back what encode made for the same series id. A blob of another series or a broken
     * one throws with strict set and gives null without it.
     */
    public <T> T decode(byte[] data, Class<T> type, String seriesId, boolean strict) {
        if (data == null) return null;
        try {
            JsonArray pair = JsonParser.parseString(new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8)).getAsJsonArray();
            // A JSON null in the first slot marks a blob that was encoded without a series id.
            String owner = pair.get(0).isJsonNull() ? null : pair.get(0).getAsString();
            // The ids must match exactly, and null matches only null; e.g. a blob of "s1" read
            // with "s2", or with null, fails here.
            if (owner == null ? seriesId != null : !owner.equals(seriesId)) {
                throw new IllegalStateException("encoded value belongs to another series");
            }
            return gson.fromJson(pair.get(1), type);
        } catch (RuntimeException e) {
            if (strict) throw e;
            return null;
        }
    }

    public static byte[] decode(String base64) {
        // A static helper that decodes Base64 text with default flags and does no series check.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Encrypts the text with the app's key, Base64 encoded; null when that fails.
     */
    public String process(String text) {
        if (coding == null || text == null) return null;
        byte[] encrypted = coding.encrypt(text.getBytes(StandardCharsets.UTF_8));
        // A null result from the native encrypt is returned as null instead of being encoded.
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String encrypt(String text) {
        return process(text);
    }

    /**
     * Decrypts Base64 text made with the app's key; null when that fails.
     */
    public String decrypt(String encrypted) {
        if (coding == null || encrypted == null) return null;
        try {
            // Any exception becomes null, so a caller cannot tell bad input apart from a failed
            // decryption.
            return coding.decryptBase64(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the passwords of protected PDF documents.
     */
    public class KeyProvider {
        public String getDocumentPassword(String documentId) {
            if (coding == null) return null;
            try {
                return coding.getPdfPass(documentId);
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
