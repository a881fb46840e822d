package unnamed;

import android.text.Layout;

import org.valrito.noorreader.library.ui.view.PageView;

public class LineScrollTask implements Runnable {
    public final PageView pageView;
    public final int offset;
    public final int lineOffset;

    public LineScrollTask(PageView pageView, int offset, int lineOffset) {
        this.pageView = pageView;
        this.offset = offset;
        this.lineOffset = lineOffset;
    }

    @Override
    public void run() {
        Layout layout = pageView.textView.getLayout();
        // With no layout yet, line positions are unknown, so the task does nothing.
        if (layout == null) return;

        int line = layout.getLineForOffset(offset) - lineOffset;
        int scroll = layout.getLineTop(Math.max(0, line));
        pageView.scrollTo(0, Math.max(0, scroll));
    }
}
