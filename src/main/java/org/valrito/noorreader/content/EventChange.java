package org.valrito.noorreader.content;

import unnamed.JsonField;

/**
 * Each constant is serialized through its JsonField string rather than its name or ordinal, so
 * renaming or reordering constants keeps the "0", "1", "2" wire values.
 */
public enum EventChange {
    @JsonField("0")
    NONE,
    @JsonField("1")
    ADD,
    @JsonField("2")
    REMOVE
}
