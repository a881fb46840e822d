/*
 * Maps title kinds to lowercase string values and back.
 */
package org.valrito.nbk.domain;

import static java.util.Objects.requireNonNull;

public enum TitleType {
    MAIN("main"),
    SHORT("short"),
    PART("part");

    private String value;

    TitleType(String value) {
        this.value = value;
    }

    public String value() { return value; }

    /**
     * Matching is exact and case-sensitive, so "short" gives SHORT but "Short" throws
     * IllegalArgumentException; a null value throws from requireNonNull first.
     */
    public static TitleType fromValue(String value) {
        requireNonNull(value);
        for (TitleType titleType : values()) {
            if (titleType.value.equals(value))
                return titleType;
        }

        throw new IllegalArgumentException(String.format("no title type corresponding to '%s' was found", value));
    }
}
