/*
 * Collects coach-mark steps and shows them one at a time over parentView, with one hole around a
 * single target or two holes around a pair of created targets. addStep and addOffsetStep append to
 * three parallel lists, so a step's views, listeners and item share one index. showCurrentStep
 * walks the steps in insertion order via currentIndex, while showSteps maps chosen items to
 * indices and walks them with showStep. Each step is built by a create method that marks the item
 * shown and posts show() to the UI thread.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;

import unnamed.CircleHoleCoachMark;
import unnamed.CoachMark;
import unnamed.CoachMarkItem;
import unnamed.DoubleHoleCoachMark;
import unnamed.RectangleHoleCoachMark;

public class NoorCoachMark {
    /**
     * Positions into steps chosen by showSteps; a -1 marks an item that was never added, and
     * showStep skips it.
     */
    public int[] indices;
    /**
     * Per step: the first target, the second target (null for a single-hole step), and the step's
     * text.
     */
    public List<Pair<Pair<View, View>, CharSequence>> targetViews = new ArrayList<>();
    /**
     * Per step: the first-hole and second-hole listeners, then the outside listener. All three are
     * null for steps added with addStep.
     */
    public List<Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener>> clickListeners = new ArrayList<>();
    public List<CoachMarkItem> steps = new ArrayList<>();
    public Context context;
    public View parentView;
    public Activity activity;
    /**
     * Set by every addOffsetStep call and read when any double-hole step is built, so the last
     * call's value applies to all of them.
     */
    public Orientation orientation;
    /**
     * Next step for showCurrentStep. It only grows, so steps before it are never revisited.
     */
    public int currentIndex = 0;
    public Type type;

    public NoorCoachMark(Activity activity, View parentView, Type type) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.parentView = parentView;
        this.type = type;
        new Handler(Looper.getMainLooper());
    }

    /**
     * A null target is ignored, so nothing is appended and the three lists stay the same length.
     */
    public void addStep(View targetView, CoachMarkItem coachMarkItem) {
        if (targetView != null) {
            targetViews.add(Pair.create(Pair.create(targetView, null), coachMarkItem.getText()));
            // The all-null listener entry keeps this list aligned by index with targetViews and
            // steps.
            clickListeners.add(Pair.create(Pair.create(null, null), null));
            steps.add(coachMarkItem);
        }
    }

    public void addOffsetStep(Orientation orientation,
                              int leftWidth, int leftMargin,
                              int rightWidth, int rightMargin,
                              CoachMarkItem coachMarkItem,
                              View.OnClickListener firstClickListener,
                              View.OnClickListener secondClickListener,
                              View.OnClickListener outsideClickListener
    ) {
        this.orientation = orientation;
        // Both targets are fresh views created here rather than views taken from the screen; their
        // layout params and padding carry the sizes and margins passed in.
        View leftTarget = new View(context);
        View rightTarget = new View(context);
        // Width is used for both dimensions, so each target describes a square; for example, a
        // leftWidth of 48 gives 48x48.
        leftTarget.setLayoutParams(new ViewGroup.LayoutParams(leftWidth, leftWidth));
        rightTarget.setLayoutParams(new ViewGroup.LayoutParams(rightWidth, rightWidth));
        // The margin goes on the outer side: left or top padding on the first target, and right or
        // bottom padding on the second.
        switch (orientation) {
            case HORIZONTAL:
                leftTarget.setPadding(leftMargin, 0, 0, 0);
                rightTarget.setPadding(0, 0, rightMargin, 0);
                break;
            case VERTICAL:
                leftTarget.setPadding(0, leftMargin, 0, 0);
                rightTarget.setPadding(0, 0, 0, rightMargin);
                break;
        }
        targetViews.add(Pair.create(Pair.create(leftTarget, rightTarget), coachMarkItem.getText()));
        clickListeners.add(Pair.create(Pair.create(firstClickListener, secondClickListener), outsideClickListener));
        steps.add(coachMarkItem);
    }

    /**
     * Returns false for a null first view, and true at once when a second view is given, so
     * double-hole steps are shown without any measuring. A single view must be fully shown by
     * every ancestor and lie inside the display bounds.
     */
    public final boolean isVisibleOnScreen(View view, View secondView) {
        if (view == null) {
            return false;
        }
        if (secondView != null) {
            return true;
        }
        // The cast requires the view to have a ViewGroup parent.
        boolean isVisible = isViewVisibleInParent(((ViewGroup) view.getParent()), view);

        boolean isSecondViewVisible = true;
        if (secondView != null) {
            isSecondViewVisible = isViewVisibleInParent(((ViewGroup) secondView.getParent()), secondView);
        }
        if (!isVisible || !isSecondViewVisible) {
            return false;
        }
        // Example: on a 1080x1920 display, a view at (1000, 500) that is 120 wide reaches 1120, so
        // it fails the containment test.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        Rect screen = new Rect(0, 0, widthPixels, heightPixels);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] secondViewLocation = new int[2];
        if (secondView != null) {
            secondView.getLocationOnScreen(secondViewLocation);
        }
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        Rect secondRect = null;
        if (secondView != null) {
            secondRect = new Rect(secondViewLocation[0], secondViewLocation[1], secondViewLocation[0] + secondView.getWidth(), secondViewLocation[1] + secondView.getHeight());
        }
        if (secondView != null && screen.contains(rect) && screen.contains(secondRect)) {
            return true;
        }
        return screen.contains(rect);
    }

    /**
     * Recurses up to the topmost ViewGroup, whose own parent is taken as visible, then checks each
     * ancestor on the way back. At every level the view's visible rectangle must lie inside the
     * ancestor's screen bounds, and its visible height must equal its full height. For example, a
     * 120 px view scrolled half away (visible height 60) fails.
     */
    public final boolean isViewVisibleInParent(ViewGroup parent, View view) {
        boolean parentVisible = false;
        if (parent.getParent() instanceof ViewGroup) {
            parentVisible = isViewVisibleInParent(((ViewGroup) parent.getParent()), view);
        } else {
            parentVisible = true;
        }
        if (parentVisible) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + parent.getWidth(), location[1] + parent.getHeight());
            Rect rect2 = new Rect();

            view.getGlobalVisibleRect(rect2);
            boolean b = rect.contains(rect2);
            Log.e("A", "b:" + b + " rectChild:" + rect2.height() + " child:" + view.getHeight());
            if (b && rect2.height() == view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips steps that were already shown or are not visible by incrementing currentIndex and
     * recursing. Returns the item it shows, or null once the index passes the last step.
     */
    public CoachMarkItem showCurrentStep() {
        Log.e("coach mark", "" + targetViews.size());
        Log.e("coach mark", "counter" + currentIndex);
        if (currentIndex < targetViews.size()) {
            CoachMarkItem coachMarkItem = steps.get(currentIndex);
            if (!coachMarkItem.isShown() && isVisibleOnScreen(targetViews.get(currentIndex).first.first, targetViews.get(currentIndex).first.second
            )) {
                Pair<Pair<View, View>, CharSequence> p = targetViews.get(currentIndex);
                Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener> listenerPair = clickListeners.get(currentIndex);
                CoachMark coachMarkTarget = null;
                // A null second target selects a single hole, which gets only the first-hole
                // listener and the outside listener.
                if (p.first.second == null) {
                    coachMarkTarget = createSingleHoleTarget(p.first.first, coachMarkItem, listenerPair.first.first, listenerPair.second);
                } else {
                    coachMarkTarget = createDoubleHoleTarget(p.first.first, p.first.second, coachMarkItem, listenerPair.first.first, listenerPair.first.second, listenerPair.second);
                }
                if (type == Type.SHOW_ONE) {
                    // The view returned by getView must contain coachmarkButton. In SHOW_ONE mode
                    // the button only gets the end label; no click listener is set here.
                    Button buttonClose = coachMarkTarget.getView().findViewById(R.id.coachmarkButton);
                    buttonClose.setText(context.getString(R.string.coach_mark_end));
                } else if (type == Type.SHOW_ALL) {
                    Button buttonNext = coachMarkTarget.getView().findViewById(R.id.coachmarkButton);
                    // Steps before the last get the next label, and the last step's button keeps
                    // its existing text.
                    if (currentIndex < targetViews.size() - 1) {
                        buttonNext.setText(context.getString(
                                currentIndex < targetViews.size() - 1 ? R.string.coach_mark_next : R.string.coach_mark_end
                        ));
                    }
                    CoachMark finalCoachMarkTarget = coachMarkTarget;
                    // Dismisses this step, advances the shared index and shows the next visible
                    // step, so the sequence moves forward only through this button.
                    buttonNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalCoachMarkTarget.dismiss();
                            currentIndex++;
                            showCurrentStep();
                        }
                    });
                }
                return coachMarkItem;
            } else {
                currentIndex++;
                return showCurrentStep();
            }
        }
        return null;
    }

    /**
     * Walks indices starting at position index. Entries outside steps, including -1, are skipped
     * by recursion, but a valid step that is already shown or not visible ends the walk with null.
     */
    public CoachMarkItem showStep(int index) {
        if (index < indices.length) {
            if (indices[index] <= -1 || indices[index] >= steps.size()) {
                return showStep(index + 1);
            }
            CoachMarkItem coachMarkItem = steps.get(indices[index]);
            if (!coachMarkItem.isShown() && isVisibleOnScreen(targetViews.get(indices[index]).first.first, targetViews.get(indices[index]).first.second
            )) {
                Pair<Pair<View, View>, CharSequence> p = this.targetViews.get(indices[index]);
                Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener> listenerPair = this.clickListeners.get(indices[index]);
                CoachMark coachMarkTarget = null;
                if (p.first.second == null) {
                    coachMarkTarget = createSingleHoleTarget(p.first.first, coachMarkItem, listenerPair.first.first, listenerPair.second);
                } else {
                    coachMarkTarget = createDoubleHoleTarget(p.first.first, p.first.second, coachMarkItem, listenerPair.first.first, listenerPair.first.second, listenerPair.second);
                }
                Button buttonNext = coachMarkTarget.getView().findViewById(R.id.coachmarkButton);
                // At the last position the button only dismisses; at earlier positions it
                // dismisses and then tries the next position.
                if (index == indices.length - 1) {
                    buttonNext.setText("خب");
                    CoachMark finalCoachMarkTarget = coachMarkTarget;
                    buttonNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalCoachMarkTarget.dismiss();
                        }
                    });
                } else {
                    buttonNext.setText("بعدی");
                    CoachMark finalCoachMarkTarget = coachMarkTarget;
                    buttonNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalCoachMarkTarget.dismiss();
                            showStep(index + 1);
                        }
                    });
                }
                return coachMarkItem;
            }
        }


        return null;
    }

    /**
     * indexOf matches by equals and returns the first match, so an item added twice maps to its
     * first step and an unknown item maps to -1. For example, steps [a,b,c] with items [c,x,a]
     * give indices [2,-1,0].
     */
    public CoachMarkItem showSteps(List<CoachMarkItem> items) {
        int i = 0;
        int[] temp = new int[items.size()];
        for (CoachMarkItem item : items) {
            temp[i] = steps.indexOf(item);
            i++;
        }
        indices = temp;
        return showStep(0);
    }

    public final CoachMark createDoubleHoleTarget(View leftView, View view, CoachMarkItem coachMarkItem, View.OnClickListener clickListener, View.OnClickListener secondClickListener, View.OnClickListener outsideClickListener) {
        DoubleHoleCoachMark.Builder coachMarkBuilder = new DoubleHoleCoachMark.Builder(context, parentView, coachMarkItem.getText());
        coachMarkBuilder.firstTarget = leftView;
        coachMarkBuilder.secondTarget = view;
        coachMarkBuilder.orientation = orientation;
        coachMarkBuilder.firstClickListener = clickListener;
        coachMarkBuilder.secondClickListener = secondClickListener;
        coachMarkBuilder.outsideClickListener = outsideClickListener;
        coachMarkBuilder.autoDismiss = 0L;

        final CoachMark coachMark =
                new DoubleHoleCoachMark(coachMarkBuilder);
        // Marking the item shown before the post keeps showCurrentStep and showStep from picking
        // it again, even before it appears.
        coachMarkItem.setShown(true);
        // The post defers show() to the UI thread's queue, so the caller's button setup runs
        // before the coach mark appears.
        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                coachMark.show();
            }
        });
        return coachMark;
    }

    public final CoachMark createSingleHoleTarget(View v, CoachMarkItem coachMarkItem, View.OnClickListener onClickListener, View.OnClickListener outSideClickListener) {
        // This is an aspect ratio, not a width. A ratio strictly between 0.5 and 1.5 gives a
        // circle (100x80 gives 1.25); anything else gives a rectangle (300x60 gives 5). A zero
        // height yields Infinity or NaN, and both fall to the rectangle branch.
        float width = (float) v.getWidth() / (float) v.getHeight();
        CoachMark coachMarkTarget;
        if (width > 0.5 && width < 1.5) {
            CircleHoleCoachMark.Builder builder = new CircleHoleCoachMark.Builder(context, parentView, coachMarkItem.getText());
            builder.hole = v;
            builder.firstClickListener = onClickListener;
            builder.outsideClickListener = outSideClickListener;
            builder.autoDismiss = 0L;
            coachMarkTarget = new CircleHoleCoachMark(builder);
        } else {
            RectangleHoleCoachMark.Builder builder = new RectangleHoleCoachMark.Builder(context, parentView, coachMarkItem.getText());
            builder.hole = v;
            builder.firstClickListener = onClickListener;
            builder.outsideClickListener = outSideClickListener;
            builder.autoDismiss = 0L;
            coachMarkTarget = new RectangleHoleCoachMark(builder);
        }
        coachMarkItem.setShown(true);
        final CoachMark coachMark = coachMarkTarget;
        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                coachMark.show();
            }
        });
        return coachMark;
    }

    /**
     * Decides which sides addOffsetStep pads, and is passed on to the double-hole builder.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * SHOW_ONE labels the button as the end; SHOW_ALL makes showCurrentStep chain steps through
     * the button.
     */
    public enum Type {
        SHOW_ONE,
        SHOW_ALL
    }
}
