package org.valrito.noorreader.content;

import com.google.gson.annotations.SerializedName;

/**
 * Each constant is serialized through its SerializedName string rather than its name or ordinal, so
 * renaming or reordering constants keeps the "0", "1", "2" wire values.
 */
public enum EventChange {
    @SerializedName("0")
    NONE,
    @SerializedName("1")
    ADD,
    @SerializedName("2")
    REMOVE
}
