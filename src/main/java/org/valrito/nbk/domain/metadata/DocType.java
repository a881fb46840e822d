/*
 * Names the document kinds, each carrying a lowercase name used for lookup.
 */
package org.valrito.nbk.domain.metadata;

import static java.util.Objects.requireNonNull;

public enum  DocType {

    BOOK("book"),JOURNAL("journal"), MAGAZINE("magazine"), NEWSPAPER("newspaper");

    private final String name;

    DocType(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Compares against the stored lowercase name ignoring case, so "Journal" yields JOURNAL; a
     * null name throws first, and an unmatched one throws IllegalArgumentException.
     */
    public static DocType fromName(String name) {
        requireNonNull(name);

        for (DocType type : DocType.values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }

        throw new IllegalArgumentException(String.format("no document type corresponding to '%s' was found", name));
    }

}
