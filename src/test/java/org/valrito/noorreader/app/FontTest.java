package org.valrito.noorreader.app;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;

/** The app's fonts: the Ex widgets take the font their layout names, loaded once for the app. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    @Test
    public void widgetsShareTheAppFontTheirLayoutNames() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "iran_sans").build();
        TextViewEx text = new TextViewEx(context, attrs);
        assertSame(Font.MEDIUM.getTypeface(), text.getTypeface());
        assertSame(text.getTypeface(), new ButtonEx(context, attrs).getTypeface());
        assertNotSame(Font.REGULAR.getTypeface(), Font.MEDIUM.getTypeface());
    }
}
