/*
 * Keeps BottomPanel's animation fields current: while an animation runs, animState is 2 and
 * currentAnimator holds it; when it ends, they return to 0 and null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tracks the panel's animation state and notifies the listener
 * when the animation ends.
 */
public class TransitionListener extends AnimatorListenerAdapter {

    public final BottomPanel owner;
    public final boolean show;
    public final BottomPanel.PanelStateListener endListener;

    public TransitionListener(BottomPanel bottomPanel, boolean show, BottomPanel.PanelStateListener panelStateListener) {
        owner = bottomPanel;
        this.show = show;
        this.endListener = panelStateListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.panelView.setVisibilityInternal(0, show);
        owner.animState = 2;
        owner.currentAnimator = animation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animState = 0;
        owner.currentAnimator = null;
        if (endListener != null) {
            // endListener must be a ListenerBridge; any other implementation throws
            // ClassCastException here.
            ListenerBridge bridge = (ListenerBridge) endListener;
            bridge.listener.onFinished(bridge.target);
        }
    }
}
