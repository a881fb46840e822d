/*
 * Holds a slider's slides and turn interval, and works out its height from the section size.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard slider: its slides, turned every interval seconds.
 */
public class SliderSection extends DashboardSection {
    public List<SliderItem> items = new ArrayList<>();
    public int itemCount;
    public int interval = 4;

    /** The slider's height in pixels: 120 dp for SMALL, 40 dp more for each larger size. */
    public int getHeight(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // With size at ordinal 2 and density 2.0, (120 + 80) * 2 gives 400 pixels; the cast drops
        // any fraction.
        return (int) ((120 + 40 * size.ordinal()) * density);
    }
}
