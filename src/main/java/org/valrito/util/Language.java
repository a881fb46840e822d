/*
 * The constant names are the lowercase codes themselves, so name() and valueOf use them directly.
 */
package org.valrito.util;

/**
 * Languages of the books and of the interface, by their ISO 639-1 codes.
 */
public enum Language {
    fa, ar, en;

    /** True for the languages written right to left. */
    public boolean isRtlContext() {
        return this == fa || this == ar;
    }
}
