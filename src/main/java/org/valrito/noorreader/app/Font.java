/*
 * Two UI font weights, each mapped to a bundled font asset and loaded as a Typeface through
 * FontLoader with the app context.
 */
package org.valrito.noorreader.app;

import android.graphics.Typeface;

import unnamed.FontLoader;

public enum Font {
    REGULAR, MEDIUM;

    public String getPath() {
        return this == MEDIUM ? "assets://fonts/iran_sans.ttf" : "assets://fonts/iran_sans_light.ttf";
    }

    public Typeface getTypeface() {
        return FontLoader.getInstance().load(ReaderApp.appContext, getPath());
    }
}
