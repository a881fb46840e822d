/*
 * Inflates the author_header layout into this frame and keeps its title TextView, which setData
 * fills through ViewUtils with View.GONE given for the hidden state.
 */
package org.valrito.noorreader.bibliography.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import org.valrito.android.text.LayoutUtils;

import unnamed.ViewUtils;

public class AuthorHeaderView extends FrameLayout {

    public TextView titleView;

    public AuthorHeaderView(Context context) {
        super(context);
        initView();
    }

    public AuthorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {

        // Passing this as the root attaches the layout as a child, so findViewById searches the
        // inflated tree.
        View view = View.inflate(getContext(), R.layout.author_header, this);
        titleView = view.findViewById(R.id.title);
        if(LayoutUtils.isAlignmentReversed()) {
            titleView.setGravity(Gravity.RIGHT);
        }
    }

    public void setData(CharSequence title) {
        ViewUtils.setTextOrHide(titleView, title, View.GONE);
    }
}
