// Stand-in for MuPDF's MuPDFCore (the MuPDF renderer is not part of this build). It opens a PDF
// file only far enough to tell whether it is encrypted; it cannot decrypt or read an outline.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MuPDFCore {
    public final String path;
    public final boolean encrypted;

    public MuPDFCore(String path, boolean encrypted) {
        this.path = path;
        this.encrypted = encrypted;
    }

    /**
     * Opens the PDF at path; buffer and magic (an in-memory document and its type) are not
     * supported by this stand-in.
     */
    public static MuPDFCore openDocument(Context context, String path, byte[] buffer, String magic) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            String text = new String(bytes, 0, read, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                throw new IOException("not a PDF file: " + path);
            }
            // The encrypted flag only records whether the text "/Encrypt" occurs anywhere in the
            // file; MuPDF instead parses the document to decide.
            return new MuPDFCore(path, text.contains("/Encrypt"));
        } finally {
            in.close();
        }
    }

    public boolean needsPassword() {
        return encrypted;
    }

    /**
     * This stand-in cannot decrypt, so no password opens an encrypted file.
     */
    public boolean authenticatePassword(String password) {
        return !encrypted;
    }

    /**
     * This stand-in reads no outline.
     */
    public OutlineItem[] getOutline() {
        return null;
    }
}
