/*
 * Computes the SHA-1 digest of an installed package's signing certificate. getPackageSha1 gets the
 * package's signatures from the package manager of the context that AppContextProvider holds, then
 * hashes them with a digest from getMessageDigest.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureDigests{
	public static byte[] getPackageSha1(Context context,String pkgName) throws PackageManager.NameNotFoundException
    {
		AppContextProvider provider=AppContextProvider.getInstance(context);
        PackageManager pm = provider.context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = pi.signatures;
        // A package with zero or several signatures gets null, not a digest of one of its signers.
        if (signatures != null && signatures.length == 1)
        {
            //Signature[0].toByteArray() is the raw certificate
            MessageDigest sha1digest = getMessageDigest("SHA1");
            if (sha1digest != null) {
                return sha1digest.digest(pi.signatures[0].toByteArray());
            }
        }
        return null;
    }
	public static MessageDigest getMessageDigest(String sh1) {
		final int TRIES = 2;
        MessageDigest digest = null;
        // Tries the lookup at most twice; if both attempts throw, null is returned, and
        // getPackageSha1 then returns null.
        for (int i = 0; i < TRIES; i++) {
            try {
                digest = MessageDigest.getInstance(sh1);
                if (digest != null) {
                    break;
                }
            } catch (NoSuchAlgorithmException e) {
                // OK until we run out of tries
            }
        }
		return digest;
	}
}
