/*
 * Wraps each screen's content in a shared base layout that has a toolbar. onCreate installs that
 * frame, and both setContentView overrides put the subclass's view inside its main container
 * rather than replacing the whole window.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import org.valrito.noorreader.R;

public class BaseActivity extends BaseActivity3 {
    private FrameLayout mActivityRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's overrides need mActivityRoot, which is
        // only looked up on the next line.
        super.setContentView(R.layout.activity_base);
        mActivityRoot = (FrameLayout) findViewById(R.id.mainContainer);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolbarOverlay(false);
    }

    @Override
    public void setContentView(View view) {
        mActivityRoot.removeAllViews();
        mActivityRoot.addView(view);
    }

    public void setToolbarOverlay(boolean overlay) {
        // The cast requires the container's parent to be a RelativeLayout, and requestLayout below
        // applies the added rule.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActivityRoot.getLayoutParams();
        if (overlay) {
            layoutParams.addRule(10);
        } else {
            layoutParams.addRule(3, R.id.appBar);
        }
        mActivityRoot.requestLayout();
    }

    public void addPaddingToToolBar() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates against the container so its layout params apply, but without attaching,
        // because setContentView(View) clears the old view and then adds this one.
        setContentView(getLayoutInflater().inflate(layoutResID, mActivityRoot, false));
    }
}
