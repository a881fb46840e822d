/*
 * Lists text granularities, from a whole section down to one character.
 */
package org.valrito.nbk.domain;

public enum TextUnit {

    SECTION,
    PAGE,
    ITEM,
    PARAGRAPH,
    SENTENCE,
    WORD,
    CHARACTER;

}
