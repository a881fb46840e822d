/*
 * Builds theme-dependent sizes, colours and background drawables for views. getAvailableWidth
 * derives a usable width from the screen width, the action bar size and a maximum-width dimension.
 * createSelectorColorStateList gives a two-state colour list. setRippleBackground combines a
 * selected-state fill with touch feedback, choosing its shapes from a theme flag read through
 * getBooleanFromTheme and its layering from the API level.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

@SuppressLint("InlinedApi")
public class ThemeUtils {
    /**
     * The index is a position within ResourceIds.secondaryStyleIds, not an attribute id; def is
     * returned when the theme leaves that attribute unset.
     */
    public static boolean getBooleanFromTheme(Context context, int indexToReadBooleanFrom, boolean def) {
        return context.getTheme().obtainStyledAttributes(ResourceIds.secondaryStyleIds)
                .getBoolean(indexToReadBooleanFrom, def);
    }

    //calculate width considerering theme and action bar width   
    public static int getAvailableWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Try to retrieve action bar height
        int actionBarHeight;

        TypedArray actionBarStyle = null;
        try {
            // Reads actionBarSize from the current theme; the finally block recycles the
            // TypedArray even if reading throws.
            actionBarStyle = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            actionBarHeight = actionBarStyle.getDimensionPixelSize(0, 0);
        } finally {
            if (actionBarStyle != null) {
                actionBarStyle.recycle();
            }
        }
        // A zero result, from an unset attribute or a zero size, falls back to the default
        // material action bar height.
        if (actionBarHeight == 0) {
            actionBarHeight =
                    context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        }

        // Example: a 1080 px wide screen with a 168 px action bar gives 912, which is then capped
        // by the max-width dimension if that is smaller.
        return Math.min(
                screenWidth - actionBarHeight,
                context.getResources().getDimensionPixelSize(R.dimen.m3_sys_layout_max_width));
    }

    public static ColorStateList createSelectorColorStateList(int defaultColor, int selectColor) {
        // The first matching state set wins, so the selected entry must come before the empty set,
        // which matches every state. Selected views get selectColor and all others get
        // defaultColor.
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[0]}, new int[]{selectColor, defaultColor});
    }

    public static void setRippleBackground(Context context, View target, int color, boolean fadeTransition) {
        Drawable rippleDrawable;
        Drawable selectedDrawable;
        // When the theme flag at index 6 is true, a plain fill and the theme's
        // selectableItemBackground are used; otherwise rounded, inset shapes are built below.
        if (getBooleanFromTheme(context, 6, false)) {
            selectedDrawable = new ColorDrawable(color);

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            rippleDrawable = ContextCompat.getDrawable(context, outValue.resourceId);
        } else {
            int cornerRadius =
                    context.getResources().getDimensionPixelSize(R.dimen.cpb_corner_radius_top);
            int verticalInset =
                    context.getResources().getDimensionPixelSize(R.dimen.abc_list_item_padding_horizontal_material);
            int horizontalInset =
                    context.getResources().getDimensionPixelSize(R.dimen.mtrl_navigation_item_horizontal_padding);
            GradientDrawable selectedGradient = new GradientDrawable();
            selectedGradient.setColor(color);
            selectedGradient.setCornerRadius(cornerRadius);
            // InsetDrawable takes left, top, right and bottom, so horizontalInset pads the sides
            // and verticalInset the top and bottom. The same insets and radius are reused for the
            // ripple mask and the pressed shape, so the feedback matches the selected shape.
            selectedDrawable =
                    new InsetDrawable(
                            selectedGradient,
                            horizontalInset,
                            verticalInset,
                            horizontalInset,
                            verticalInset);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GradientDrawable rippleMask = new GradientDrawable();
                // The mask only limits where the ripple draws; its black colour is not shown.
                rippleMask.setColor(Color.BLACK);
                rippleMask.setCornerRadius(cornerRadius);
                Drawable rippleMaskInset =
                        new InsetDrawable(
                                rippleMask,
                                horizontalInset,
                                verticalInset,
                                horizontalInset,
                                verticalInset);
                // The ripple uses the theme's colorControlHighlight in every state; with null
                // content, only the ripple draws, inside the mask.
                rippleDrawable =
                        new RippleDrawable(
                                new ColorStateList(
                                        new int[][]{new int[0]},
                                        new int[]{
                                                DisplayUtils.resolveThemeAttr(
                                                        context, androidx.appcompat.R.attr.colorControlHighlight)
                                        }),
                                null,
                                rippleMaskInset);
            } else {
                // Below API 21 a StateListDrawable stands in for the ripple: a highlight-coloured
                // rounded shape while pressed, transparent otherwise.
                GradientDrawable pressedGradient = new GradientDrawable();
                pressedGradient.setColor(
                        DisplayUtils.resolveThemeAttr(context, androidx.appcompat.R.attr.colorControlHighlight));
                pressedGradient.setCornerRadius(cornerRadius);
                Drawable pressedDrawable =
                        new InsetDrawable(
                                pressedGradient,
                                horizontalInset,
                                verticalInset,
                                horizontalInset,
                                verticalInset);
                StateListDrawable pressedStateDrawable = new StateListDrawable();
                rippleDrawable = pressedStateDrawable;
                // With fadeTransition, state changes fade in and out over the system's short
                // animation time.
                if (fadeTransition) {
                    int animTime =
                            context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                    pressedStateDrawable.setEnterFadeDuration(animTime);
                    pressedStateDrawable.setExitFadeDuration(animTime);
                }
                pressedStateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                pressedStateDrawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            }
        }

        StateListDrawable itemBackground = new StateListDrawable();
        if (fadeTransition) {
            int animTime;
            animTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            itemBackground.setEnterFadeDuration(animTime);
            itemBackground.setExitFadeDuration(animTime);
        }
        // From API 23 the touch feedback is drawn as foreground, before that as the unselected background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The empty state set comes last so it catches every state that is not selected.
            itemBackground.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            itemBackground.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            target.setBackground(itemBackground);
            // As the foreground, the feedback draws on top of the selected fill.
            target.setForeground(rippleDrawable);
        } else {
            // Before API 23 the ripple is the unselected background, so the selected fill replaces
            // it while the view is selected.
            itemBackground.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            itemBackground.addState(new int[0], rippleDrawable);
            target.setBackground(itemBackground);
        }
    }
}
