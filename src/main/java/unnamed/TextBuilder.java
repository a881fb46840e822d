/*
 * render takes markup, a layout direction and options, and the options resolve file names that
 * appear in the markup.
 */
package unnamed;

import android.text.Spannable;

import java.io.File;

/**
 * Turns a book's markup into styled text.
 */
public interface TextBuilder {
    /**
     * Where the files (images) that the markup names are found.
     */
    interface TextOptions {
        /**
         * Maps a name used in the markup to a File.
         */
        File getFile(String name);
    }

    Spannable render(String markup, LayoutDirection direction, TextOptions options);
}
