package org.valrito.noorreader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonStyleTest {

    /** The numeric ids in ButtonStyle reach the pinned resources: a state background and text colours. */
    @Test
    public void stylesTakeThePinnedBackgroundAndTextColours() {
        Button button = new Button(RuntimeEnvironment.getApplication());

        ButtonStyle.ACCENT.setStyle(button);
        assertTrue(button.getBackground() instanceof StateListDrawable);
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        button.setEnabled(false);
        assertEquals(0x80FFFFFF, button.getCurrentTextColor());

        button.setEnabled(true);
        ButtonStyle.NORMAL.setStyle(button);
        assertEquals(0xDE000000, button.getCurrentTextColor());
    }
}
