/*
 * Keeps the state of a bottom panel's show and hide animation together: the view whose visibility
 * changes, whether an animation is running, and the animator that runs it.
 */
package unnamed;

import android.animation.Animator;

/**
 * A panel at the bottom of the screen that is shown and hidden with an animation.
 */
public class BottomPanel {
    /**
     * The view whose visibility the show and hide animations change.
     */
    public final PanelView panelView;
    /** 0 when no animation runs, 2 while one does. */
    public int animState;
    /** The running show or hide animation, or null. */
    public Animator currentAnimator;

    public BottomPanel(PanelView panelView) {
        this.panelView = panelView;
    }

    /**
     * The panel's view.
     */
    public interface PanelView {
        /**
         * Sets the view's visibility; fromUser tells whether the change was asked for by the user.
         */
        void setVisibilityInternal(int visibility, boolean fromUser);
    }

    /**
     * Told when the panel's show or hide animation has ended.
     */
    public interface PanelStateListener {
    }
}
