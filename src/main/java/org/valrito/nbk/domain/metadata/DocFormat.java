/*
 * Names the document formats, each with a lowercase file extension, and marks which of them are
 * sample books.
 */
package org.valrito.nbk.domain.metadata;

import static java.util.Objects.requireNonNull;

public enum DocFormat {
    MBK("mbk"),
    PBK("pbk"),

    /**
     * Sample of main book file.
     */
    PMBK("pmbk"),

    PPBK("ppbk");

    private String extension;

    DocFormat(String extension) {
        this.extension = extension;
    }

    /**
     * Compares against the constant name ignoring case, not the extension field, so "ppbk" and
     * "PPBK" both give PPBK; null and unknown names throw.
     */
    public static DocFormat fromName(String name) {
        requireNonNull(name);

        for (DocFormat format : DocFormat.values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }

        throw new IllegalArgumentException(String.format("no document type corresponding to '%s' was found", name));
    }

    public String getExtension() {
        return extension;
    }

    public boolean isSampleBook() {
        return this == PMBK || this == PPBK;
    }

}
