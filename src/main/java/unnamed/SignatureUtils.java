/*
 * Reads the archive key from the assets once, caches it in publicKey and hands out Signature
 * objects initialized with it.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of book archives: SHA256withRSA with the public key that the app ships as
 * the asset archive_key.der (X.509 DER).
 * <p>
 * A book archive is a zip whose comment holds the UTF-8 header that ArchiveVerifier reads:
 * <pre>
 * &lt;valrito-archive&gt;&lt;archive-data&gt;&lt;files&gt;&lt;file name="1024_1.db" crc="16e18c17"/&gt;...&lt;/files&gt;
 *   &lt;document id="1024_1" ...&gt;...&lt;/document&gt;&lt;/archive-data&gt;
 *   &lt;signature&gt;Base64 signature of the exact &lt;archive-data&gt;...&lt;/archive-data&gt; text&lt;/signature&gt;
 * &lt;/valrito-archive&gt;
 * </pre>
 * Every zip entry outside an "image/" folder is listed once with its CRC-32 in lower-case hex
 * without leading zeros, and nothing else is listed. The &lt;document&gt; element is ArchiveDocumentInfo's
 * metadata. The entries are extracted into the series folder books/&lt;series id&gt;/: the content
 * database &lt;document id&gt;.db (or the PDF &lt;document id&gt;.pdf) and the cover &lt;series id&gt;.jpg.
 */
public final class SignatureUtils {
    public static final String KEY_ASSET = "archive_key.der";
    public static final String ALGORITHM = "SHA256withRSA";

    public static PublicKey publicKey;

    private SignatureUtils() {
    }

    /**
     * A Signature ready to verify data signed with the archive key.
     */
    public static Signature getVerifier(Context context) throws Exception {
        // Returns a new Signature on every call, since a Signature keeps the data fed to it. The
        // caller passes the signed bytes to update and then calls verify.
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(getPublicKey(context));
        return signature;
    }

    /**
     * Synchronized, so concurrent first calls read the asset only once. If loading fails,
     * publicKey stays null and the next call tries again.
     */
    public static synchronized PublicKey getPublicKey(Context context) throws Exception {
        if (publicKey == null) {
            InputStream in = context.getAssets().open(KEY_ASSET);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; every byte of the
                // asset ends up in out.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // The whole DER file is decoded as an X.509 encoded RSA public key; a malformed
                // file throws here and nothing is cached.
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(out.toByteArray()));
            } finally {
                // The asset stream is closed on success and on failure.
                in.close();
            }
        }
        return publicKey;
    }
}
