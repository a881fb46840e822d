/*
 * Two fixed asset fonts. Each is loaded through FontLoader's shared cache, so repeated getTypeface
 * calls reuse one Typeface per path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts of the update prompt: its title and its body text.
 */
public enum Fonts {
    TITLE("fonts/iran_sans.ttf"),
    BODY("fonts/iran_sans_light.ttf");

    public final String path;

    Fonts(String path) {
        this.path = path;
    }

    public Typeface getTypeface(Context context) {
        return FontLoader.getInstance().load(context, path);
    }
}
