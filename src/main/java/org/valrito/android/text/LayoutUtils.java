package org.valrito.android.text;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Caches the results of probing how this device's StaticLayout places right-to-left text, so each
 * probe runs at most once per process.
 */
public class LayoutUtils {
    public static enum LayoutTest {
        PASSED,
        LEFTINDENTNEEDED,
        FAIL
    }
    /**
     * Null until isAlignmentReversed() first runs; after that it holds the cached answer.
     */
    public static Boolean alignmentReversed;
    public static LayoutTest layoutTestResult;

    /**
     * Checks whether normal alignment puts right-to-left text (ie. Persian language) on the left side of the layout
     *
     * */
    public static boolean isAlignmentReversed (){
        if(alignmentReversed == null){
            // get string for test layout
            final String testString = "به نام\n" + "به نامبه نام";
            SpannableStringBuilder ssb = new SpannableStringBuilder(testString);
            // create test layout
            TextPaint textPaint = new TextPaint();
            // Width 500 is wider than the short first line, so a non-zero left offset can only
            // come from alignment.
            StaticLayout layout = new StaticLayout(ssb, textPaint, 500, Layout.Alignment.ALIGN_NORMAL,1,0,false);
            // get lnie left offset , in reversed language it maybe in right side because align to right side of layout
            float leftOffset = layout.getLineLeft(0);
            // compare line left offset with zero, if it is alignment on right side offset will not be zero
            alignmentReversed =  leftOffset == 0;
        }
        return alignmentReversed;
    }

    public static boolean isRightToLeft() {
        return isAlignmentReversed();
    }

    public static boolean isRtl() {
        return isAlignmentReversed();
    }

    /**
     * Check layout behavoir when align on lines:
     * whether the left edge of the first line maps to its visible end
     * */
    public static LayoutTest getLayoutTest(){
        // The probe uses the alignment chosen by isAlignmentReversed(), so it reflects how lines
        // are actually drawn.
        if(layoutTestResult == null){
            // get layout test string
            final String testString = "به نام\n" + "به نامبه نام";
            SpannableStringBuilder ssb = new SpannableStringBuilder(testString);
            // create test layout
            TextPaint textPaint = new TextPaint();
            StaticLayout layout = new StaticLayout(ssb, textPaint, 500,
                    isAlignmentReversed() ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,1,0,false);
            // check line offset for first line
            float leftOffset = layout.getLineLeft(0);
            // get line character offset
            int offset = layout.getOffsetForHorizontal(0, leftOffset);
            // PASSED when hit-testing the line's left edge lands on its visible end; otherwise x =
            // 0 is tried to decide between LEFTINDENTNEEDED and FAIL.
            if (offset == layout.getLineVisibleEnd(0)) {
                layoutTestResult = LayoutTest.PASSED;
            }else{
                // we can fix this behavoir by padding left text
                layoutTestResult = (layout.getOffsetForHorizontal(0, 0)==layout.getLineVisibleEnd(0)? LayoutTest.LEFTINDENTNEEDED : LayoutTest.FAIL );
            }
        }
        return layoutTestResult;
    }



}
