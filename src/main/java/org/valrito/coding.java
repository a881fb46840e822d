/*
 * Wraps an encrypt and a decrypt Cipher that the native "coding" library builds for each instance,
 * after loading that library once per process behind a static flag. encrypt and decrypt are
 * synchronized because each shares one Cipher instance. decryptBase64 decodes Base64 before
 * decrypting, and getPdfPass passes its code and the stored context to native code.
 */
package org.valrito;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;

public class coding {

    public static Boolean libraryLoaded= false;
    public Context context;
    public Cipher encryptCipher,decryptCipher;
    public int count;
    public String []values;

    public coding(Context context){
        synchronized (libraryLoaded){
            if (!libraryLoaded){
                System.loadLibrary("coding");
                libraryLoaded=true;
            }
        }
        this.context=context;
        encryptCipher=cipher(Cipher.ENCRYPT_MODE);
        decryptCipher=cipher(Cipher.DECRYPT_MODE);
    }
    // Builds the cipher for the given mode in the native library
    public final native Cipher cipher(int opmode);
    /**
     * Any cipher exception is swallowed and reported as a null return.
     */
    public synchronized byte[] encrypt(byte[] encrypted){
        try {
            return encryptCipher.doFinal(encrypted);
        } catch (Exception e) {
        }
        return null;
    }
    public synchronized byte[] decrypt(byte[] encrypted){
        try {
            return decryptCipher.doFinal(encrypted);
        } catch (Exception e) {
        }
        return null;
    }
    public  String decryptBase64(String encrypted){
        byte[] cipher= Base64.decode(encrypted,Base64.DEFAULT);
        return new String(decrypt(cipher));
    }
    public final native byte[] getExtra(byte[] data,Context con);
    public final native String pdfpass(String encrypted,Context con);
    public String getPdfPass(String code){
        return pdfpass(code,context);
    }
}
