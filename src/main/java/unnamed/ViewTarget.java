/*
 * Declares an empty interface typed by a View subtype.
 */
package unnamed;

import android.view.View;

public interface ViewTarget<T extends View>
{
}
