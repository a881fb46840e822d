/*
 * Pairs a finish listener with the view it reports on, both fixed at construction, so a panel
 * state listener can tell that listener which view finished.
 */
package unnamed;

import android.view.View;

/**
 * Hands the end of a panel animation on to a listener, with the view it concerns.
 */
public class ListenerBridge implements BottomPanel.PanelStateListener {
    public final FinishListener listener;
    public final View target;

    public ListenerBridge(FinishListener listener, View target) {
        this.listener = listener;
        this.target = target;
    }

    /**
     * Told that the panel animation of target has finished.
     */
    public interface FinishListener {
        void onFinished(View target);
    }
}
