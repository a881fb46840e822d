/*
 * Holds the paints, a path and gradient colour and stop arrays used to draw a shadow.
 * setShadowColor derives three colours from one base colour, and shadowPaint starts out with the
 * strongest. The colour arrays are static, so all instances share them. The constructor leaves
 * them as zeros.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

  public static final int[] colors3 = new int[3];
  public static final float[] stops3 = new float[] { 0f, .5f, 1f };
  public static final int[] colors4 = new int[4];
  public static final float[] stops4 = new float[] { 0, 0, .5f, 1f };
  public int startAlpha, midAlpha, endAlpha;

  public final Path path = new Path();

  public Paint clearPaint = new Paint();
  public final Paint shadowPaint;
  public final Paint cornerPaint;
  public final Paint edgePaint;

  public ShadowRenderer() {
    shadowPaint = new Paint();
    setShadowColor(Color.BLACK);
    clearPaint.setColor(Color.TRANSPARENT);

    // Initialize the corners, edges
    cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    // The copy is made after the fill style is set, so edgePaint inherits both the dither flag and
    // FILL.
    edgePaint = new Paint(cornerPaint);
  }

  /**
   * Despite their names, the three fields hold whole ARGB colours: the base RGB with alpha 68, 20
   * and 0.
   */
  public void setShadowColor(int color) {
    // For Color.BLACK the three colours come out as 0x44000000, 0x14000000 and 0x00000000.
    startAlpha = ColorUtils.setAlphaComponent(color, 68);
    midAlpha = ColorUtils.setAlphaComponent(color, 20);
    endAlpha = ColorUtils.setAlphaComponent(color, 0);
    shadowPaint.setColor(startAlpha);
  }
}
