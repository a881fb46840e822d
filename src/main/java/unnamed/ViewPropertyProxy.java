/*
 * Applies alpha, translation, scale and rotation, all kept in fields, to a view. It does this by
 * attaching a zero-length, fill-after Animation and building the transform in applyTransformation.
 * of() gives out one proxy per view from a weak-keyed cache and replaces it when the view's
 * current animation is no longer that proxy. The translation setters save the old on-screen
 * bounds, change the value, then invalidate the union of the old and new bounds in the parent, so
 * both areas are redrawn.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

@SuppressWarnings("unused")
public final class ViewPropertyProxy extends Animation {

    /**
     * Build.VERSION.SDK is the API level as a string; it is parsed here and compared with
     * Honeycomb.
     */
    public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Weak keys let a view drop out of the cache once nothing else refers to it; the proxy refers
     * to its view only weakly.
     */
    public static final WeakHashMap<View, ViewPropertyProxy> CACHE = new WeakHashMap<View, ViewPropertyProxy>();
    public final WeakReference<View> viewRef;
    public final Camera camera = new Camera();
    public float alpha = 1f;
    public float translationX, translationY;
    public float scaleX = 1f, scaleY = 1f;
    public float rotationX, rotationY, rotationZ;
    public float pivotX, pivotY;
    public boolean hasPivot;
    public final RectF bounds = new RectF();
    public final RectF prevBounds = new RectF();
    public final Matrix matrix = new Matrix();

    public ViewPropertyProxy(View view) {
        // Zero duration with fill-after keeps the transformation applied after the animation ends,
        // so the field values stay on screen.
        this.setDuration(0);
        this.setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public static ViewPropertyProxy of(View view) {
        ViewPropertyProxy result = CACHE.get(view);

        // A new proxy is made when none is cached, or when something else has replaced the view's
        // animation, because only the attached animation affects drawing.
        if (result == null || result != view.getAnimation()) {
            result = new ViewPropertyProxy(view);
            CACHE.put(view, result);
        }

        return result;
    }

    /**
     * Adds to the given matrix in this order: rotation about the pivot through the Camera, then
     * scale, then translation. The pivot is the view's centre unless one was set.
     */
    public final void applyMatrix(Matrix matrix, View view) {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float pivotX = hasPivot ? this.pivotX : viewWidth / 2f;
        float pivotY = hasPivot ? this.pivotY : viewHeight / 2f;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Translating by minus the pivot before the rotation and back after it turns the view
            // about the pivot instead of its top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        if (scaleX != 1f || scaleY != 1f) {
            matrix.postScale(scaleX, scaleY);
            // Keeps the pivot fixed while scaling. With width 100, pivotX 50 and scaleX 2,
            // postScale moves point 50 to 100, and -(50/100)*(200-100) = -50 brings it back to 50.
            matrix.postTranslate(
                    -(pivotX / viewWidth) * ((viewWidth * scaleX) - viewWidth),
                    -(pivotY / viewHeight) * ((viewHeight * scaleY) - viewHeight)
            );
        }
        matrix.postTranslate(translationX, translationY);
    }

    public final void computeBounds(RectF rect, View view) {
        // Maps the view's local rectangle through the current transform, then shifts it by the
        // view's left and top into parent coordinates. The swaps put the edges back in order when
        // a negative scale has flipped the rectangle.
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());
        if (rect.right < rect.left) {
            float f = rect.right;
            rect.right = rect.left;
            rect.left = f;
        }
        if (rect.bottom < rect.top) {
            float f = rect.top;
            rect.top = rect.bottom;
            rect.bottom = f;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime is ignored: every frame applies the current field values, and nothing
        // is applied once the view has been collected.
        View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);

            applyMatrix(transformation.getMatrix(), view);
        }
    }

    public float getX() {
        View view = viewRef.get();
        // Parent-coordinate position is the layout left plus the translation, or 0 after the view
        // has been collected.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    public final void invalidateParent() {
        // Must follow saveBounds. It joins the new bounds with the saved ones and invalidates that
        // area in the parent, rounded outward with floor and ceil so partly covered pixels are
        // included.
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF prevBounds = this.prevBounds;
            computeBounds(prevBounds, view);
            prevBounds.union(bounds);
            ((View) view.getParent()).invalidate(
                    (int) Math.floor(prevBounds.left),
                    (int) Math.floor(prevBounds.top),
                    (int) Math.ceil(prevBounds.right),
                    (int) Math.ceil(prevBounds.bottom)
            );
        }
    }

    public final void saveBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    public void setAlpha(float alpha) {
        // Alpha does not move the view, so only the view itself is invalidated, and only when the
        // value changes.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            // saveBounds must run before the field changes so that the old area is captured.
            saveBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // Turns an absolute position into a translation: x 150 on a view whose left is 100
            // sets translationX to 50.
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

}
