/*
 * Reads a view's styled attributes into public fields, falling back to density-scaled defaults,
 * and prepares the paints, paths and rectangle that drawing code reuses. The constructor does all
 * reading and setup in one pass. dpToPx and pxToDp convert through the context's current display
 * density.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

public class AttributeStyle {
    public Context context;
    public int width;
    public int height;
    public int StrokeWidth;
    public String text;
    public int backgroundColor;
    public int foregroundColor;
    public int textSize;
    public int gravity;
    public int tintColor;
    public boolean enabled;
    public int mode;
    public Paint fillPaint;
    public Paint strokePaint;
    public Path fillPath;
    public Path strokePath;
    public Paint linePaint;
    public Rect bounds;

    public AttributeStyle(Context context, AttributeSet attributeSet, int i) {
        this.context = context;
        // The getters below take positions in AttributeStyleAttrs.ATTRS, not attribute ids, so
        // reordering that array remaps every field. The caller's style attribute supplies
        // defaults, and no default style resource is used.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, AttributeStyleAttrs.ATTRS, i, 0);
        this.width = obtainStyledAttributes.getDimensionPixelSize(1, dpToPx(40.0f));
        this.height = obtainStyledAttributes.getDimensionPixelSize(2, dpToPx(20.0f));
        this.StrokeWidth = obtainStyledAttributes.getDimensionPixelSize(5, dpToPx(1.0f));
        // Stays null when the attribute is unset, since getString takes no default.
        this.text = obtainStyledAttributes.getString(6);
        this.backgroundColor = obtainStyledAttributes.getColor(0, -1624781376);
        this.foregroundColor = obtainStyledAttributes.getColor(4, -1);
        this.textSize = obtainStyledAttributes.getDimensionPixelSize(8, dpToPx(14.0f));
        this.gravity = obtainStyledAttributes.getInt(9, 0);
        this.tintColor = obtainStyledAttributes.getColor(7, -1);
        this.enabled = obtainStyledAttributes.getBoolean(10, true);
        this.mode = obtainStyledAttributes.getInteger(3, 1);
        // Must follow every read above, because a recycled TypedArray can no longer be read.
        obtainStyledAttributes.recycle();
        this.fillPaint = new Paint();
        this.fillPaint.setDither(true);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint();
        this.strokePaint.setDither(true);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPath = new Path();
        this.fillPath.reset();
        this.strokePath = new Path();
        this.strokePath.reset();
        this.linePaint = new Paint();
        this.linePaint.setDither(true);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.SQUARE);
        this.bounds = new Rect();
    }

    /**
     * Adding 0.5 before truncating rounds non-negative results to the nearest pixel: at density
     * 1.5, 1 dp gives 2 px and 40 dp gives 60.5, so 60 px.
     */
    public final int dpToPx(float f) {
        return (int) ((f * this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Uses the same rounding as dpToPx in reverse: at density 1.5, 31 px gives 20.67 + 0.5,
     * truncated to 21 dp.
     */
    public final int pxToDp(float f) {
        return (int) ((f / this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
