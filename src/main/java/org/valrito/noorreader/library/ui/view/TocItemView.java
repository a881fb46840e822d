/*
 * Shows one checkable row of a book's table of contents, bound to a BookTree node. setNode chooses
 * whether the expand button or the leaf icon appears and sets the title; the checked flag feeds
 * the drawable state so the background can show it. Inflation links the child views, gives the
 * expand button its click handler, shows a coach mark over it after the first layout, and makes a
 * title tap open the node's URL. The title handler reads node at tap time, so setNode must run
 * before the title is tapped.
 */
package org.valrito.noorreader.library.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import org.valrito.coach_mark.NoorCoachMark;

import unnamed.BookTree;
import unnamed.CoachMarkTargets;
import unnamed.ExpandClickListener;
import unnamed.IntentUtils;

public class TocItemView extends RelativeLayout implements Checkable {

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public TextView titleView;
    public View expandButton;
    public BookTree node;
    public boolean checked;
    public View leafIcon;
    public Context context;

    public TocItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable background = getBackground();

        if (background != null) {
            // Pushes the new state to the background so a selector drawable can show the checked
            // look.
            background.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one more slot so the checked state can be merged into the array without
        // overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the child views are not linked and no handlers are attached.
        if (isInEditMode())
            return;


        titleView = (TextView) findViewById(R.id.title);
        expandButton = findViewById(R.id.expandButton);

        ((ImageView) findViewById(R.id.img)).setColorFilter
                (ContextCompat.getColor(getContext(), R.color.toc_icon), PorterDuff.Mode.SRC_ATOP);
        leafIcon = findViewById(R.id.leafIcon);

        expandButton.setOnClickListener(new ExpandClickListener(this));

        // Coach mark for the expand button
        expandButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each view tries to show the
                // coach mark only once.
                expandButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                try {
                    // The context is cast to an Activity; if the cast, the lookup or the coach
                    // mark fails, the row works as normal without it.
                    View targetParent = ((Activity) context).findViewById(R.id.container0);
                    NoorCoachMark c = new NoorCoachMark(((Activity) context),
                            targetParent, NoorCoachMark.Type.SHOW_ONE);
                    c.addStep(expandButton, CoachMarkTargets.TOC_ITEM);
                    c.showCurrentStep();
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the entry with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an
                // existing instance of the target instead of stacking a new one on them.
                IntentUtils.openTocEntry(
                        getContext(),
                        getContext().getString(R.string.toc_title),
                        node.getUrl(),
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilds the drawable state, which calls onCreateDrawableState and adds or drops the
        // checked state.
        refreshDrawableState();
    }

    public void setNode(BookTree node) {
        // A null node leaves the row showing the node it had before.
        if (node == null)
            return;

        this.node = node;
        expandButton.setVisibility(node.isLeaf() ? View.GONE : View.VISIBLE);
        // The leaf icon follows the opposite rule to the expand button: it is shown only for leaves.
        leafIcon.setVisibility(node.isLeaf() ? View.VISIBLE : View.GONE);
        setTitle(node.getTitle());
    }

    public void setTitle(CharSequence title) {
        // Does nothing before inflation; a null title hides the view.
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else
                titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }


}
