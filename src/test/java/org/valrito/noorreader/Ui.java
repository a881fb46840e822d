/*
 * Reads Robolectric state for assertions. started drains the activity's queue of started intents
 * up to the wanted screen. texts and find walk the view tree depth-first, and both skip any view
 * that is not VISIBLE along with everything under it.
 */
package org.valrito.noorreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows and what it started, under Robolectric. */
public final class Ui {
    private Ui() {
    }

    /** The next screen of type that activity started, past others (the update prompt); null if none. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        // getNextStartedActivity removes each intent it returns, so intents skipped on the way are
        // gone for later calls. An intent without a component throws NullPointerException here.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so no child text is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // TextViews with empty text add nothing. A parent's own text comes before its children's,
        // in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first visible text view under view whose text is text. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters exactly, case included, whatever CharSequence type
        // the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
