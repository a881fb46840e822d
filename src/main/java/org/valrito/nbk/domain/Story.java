/*
 * Labels which text flow content belongs to; isFootnote treats Footnote and Taliqe alike, but not
 * Endnote.
 */
package org.valrito.nbk.domain;

public enum Story {

    Undefined(),

    MainText(),

    Footnote(),

    Taliqe(),

    //حاشیه جدید
    Endnote();

    public boolean isFootnote() {
        return this == Story.Footnote || this == Story.Taliqe;
    }
}
