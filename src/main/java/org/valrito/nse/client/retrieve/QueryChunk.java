/*
 * Holds one free-text query token, with quotes and sign removed, and whether it must match, must
 * not match, or is optional.
 */
package org.valrito.nse.client.retrieve;

public class QueryChunk {

    public enum ChunkType {

        PLUS, MINUS, SHOULD;
    }

    public QueryChunk(String cText, ChunkType cType) {
        this.text = cText;
        this.type = cType;
    }

    public final String text;
    public ChunkType type;

    @Override
    public String toString() {
        return type.toString() + " : " + text;
    }
}
