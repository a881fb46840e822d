/*
 * Provides the horizontal toolbar shown for a text selection, which starts hidden. It inflates its
 * layout into itself, adds one circular swatch per highlight color, and wires the clear-color,
 * comment, OK, cancel and dictionary buttons. Swatch, comment and dictionary taps go through
 * helper listener objects that receive this toolbar. OK and cancel share actionClickListener,
 * which reports them to the ToolbarListener as -1 and -2. selectedColor holds the current
 * highlight, and colorViews maps each color to its swatch so the selection ring can move between
 * swatches.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.model.Comment;

import unnamed.ColorClickListener;
import unnamed.CommentEditorActionListener;
import unnamed.CommentToggleListener;
import unnamed.DictionaryClickListener;

public class SelectionToolbarView extends LinearLayout {

    /**
     * Type passed to onActionClick when the clicked view is neither OK nor cancel.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Set through setOnColorChangeListener; within this class only onColorCleared and
     * onActionClick are called directly.
     */
    public interface ToolbarListener {
        void onColorSelected(Comment.Color color);
        void onColorCleared();
        void onClose();
        void onActionClick(int id);
        void onDictionaryClick();
    }

    /**
     * Circle drawn for one highlight color; when selected it also draws an outer ring.
     */
    public class ColorSwatchView extends View {

        public int color;
        public boolean selected = false;
        public Paint strokePaint, fillPaint;

        public ColorSwatchView(Context context, int color) {
            super(context);
            this.color = color;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Ring and fill both use the color with its HSV saturation multiplied by 2.5, and the
            // two paints are built on the first draw and reused after that.
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[1] *= 2.5F;
            int strokeColor = Color.HSVToColor(hsv);

            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setColor(strokeColor);
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setAntiAlias(true);
            }
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(
                        getContext().getResources().getDimensionPixelSize(
                                R.dimen.base_ui_element_margin_tiny)
                );
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
            }

            // Radii scale with height: on a 40 px tall swatch the ring has radius 18 and the
            // filled circle 15, leaving a 3 px gap between them; centers use integer halves of the
            // size.
            if (selected) {
                canvas.drawCircle(getWidth()/2, getHeight()/2,
                        getHeight() * 18 / 40, strokePaint);
            }
            canvas.drawCircle(getWidth()/2, getHeight()/2,
                    getHeight() * 15 / 40, fillPaint);
        }

        /**
         * Only stores the flag and redraws; the View implementation is not called, so the view's
         * own selected state is left unchanged.
         */
        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            invalidate();
        }
    }

    public ToolbarListener listener;
    /**
     * Filled in init with four entries, one per swatch, keyed by Comment.Color.
     */
    public HashMap<Comment.Color, ColorSwatchView> colorViews;
    public LinearLayout colorContainer;
    public ImageButton colorButton;
    public TextInputEditText editText;

    /**
     * Null until a color is chosen; setSelectedColor compares it by reference.
     */
    public Comment.Color selectedColor;

    public SelectionToolbarView(Context context) {
        super(context);
        init(context);
    }

    public SelectionToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; the toolbar starts GONE, with the color row showing and the
     * comment layout hidden.
     */
    public final void init(Context context) {
        this.setOrientation(HORIZONTAL);
        inflate(context, R.layout.actionbar_view, this);
        setVisibility(GONE);

        colorContainer = findViewById(R.id.color_selection);

        Comment.Color[] colors = Comment.Color.values();
        colorViews = new HashMap<>(4);

        // Only the first four Comment.Color values get swatches, so the enum needs at least four
        // constants; each swatch is a base_ui_button_size square with the text margin on every
        // side.
        for (int i = 0; i < 4; i++) {
            Comment.Color color = colors[i];
            ColorSwatchView swatch = new ColorSwatchView(getContext(), color.getValue());
            final int dimen = getResources().getDimensionPixelSize(R.dimen.base_ui_button_size);
            final int margin = getResources().getDimensionPixelSize(R.dimen.base_ui_text_margin);
            LayoutParams params = new LayoutParams(dimen, dimen);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new ColorClickListener(this, color, swatch));
            colorViews.put(color, swatch);
            colorContainer.addView(swatch);
        }

        colorButton = findViewById(R.id.color_button);
        colorButton.setColorFilter(
                ContextCompat.getColor(ReaderApp.appContext, R.color.selection_toolbar_icon),
                PorterDuff.Mode.SRC_ATOP);
        // Clearing only notifies the listener and changes no swatch here.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onColorCleared();
            }
        });

        // Default is color button
        getCommentLayout().setVisibility(GONE);

        ImageButton commentButton = findViewById(R.id.comment_button);
        commentButton.setColorFilter(
                ContextCompat.getColor(ReaderApp.appContext, R.color.selection_toolbar_icon),
                PorterDuff.Mode.SRC_ATOP);
        commentButton.setVisibility(VISIBLE);
        commentButton.setOnClickListener(new CommentToggleListener(this));

        editText = findViewById(R.id.comment_text);
        editText.setOnEditorActionListener(new CommentEditorActionListener(this));

        // OK and cancel share one listener that tells them apart by view id.
        getActionButton(-1).setOnClickListener(actionClickListener);
        getActionButton(-2).setOnClickListener(actionClickListener);

        findViewById(R.id.dictionary_button).setOnClickListener(new DictionaryClickListener(this));
    }

    public void setOnColorChangeListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * For a new color, it unrings the old swatch, records the color and rings the new swatch; a
     * null or unmapped color leaves every swatch unringed. The clear button is shown or hidden on
     * every call, even when the color is unchanged.
     */
    public void setSelectedColor(Comment.Color color) {
        if (color != this.selectedColor) {
            ColorSwatchView previous = colorViews.get(getSelectedColor());
            if (previous != null) {
                previous.setSelected(false);
            }
            this.selectedColor = color;
            ColorSwatchView swatch = colorViews.get(color);
            if (swatch != null) { setViewSelected(swatch); }

        }
        colorButton.setVisibility(color == null ? GONE : VISIBLE);
    }

    public Comment.Color getSelectedColor() {
        return selectedColor;
    }

    public View getCommentLayout() {
        return findViewById(R.id.comment_layout);
    }

    public View getDictionaryIcon() {
        return findViewById(R.id.dictionary_button);
    }

    /**
     * Applies the font to the comment field and both action buttons.
     */
    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
        getActionButton(-1).setTypeface(typeface);
        getActionButton(-2).setTypeface(typeface);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * -1 returns the OK button, -2 the cancel button, and any other value null.
     */
    public Button getActionButton(int buttonType) {
        switch (buttonType) {
            case -1:
                return findViewById(R.id.ok_button);
            case -2:
                return findViewById(R.id.cancel_button);
            default: break;
        }
        return null;
    }

    /**
     * Reverses getActionButton: OK maps to -1, cancel to -2 and any other view to DEFAULT_MODE;
     * listener is called without a null check, so it must be set first.
     */
    public View.OnClickListener actionClickListener = v -> {
        int type = DEFAULT_MODE;
        switch (v.getId()) {
            case R.id.ok_button:
                type = -1;
                break;
            case R.id.cancel_button:
                type = -2;
                break;
            default:
                break;
        }
        listener.onActionClick(type);
    };

    /**
     * Static entry that lets the helper listeners ring a swatch; unlike setSelectedColor it leaves
     * selectedColor as it is.
     */
    public static void selectColorView(SelectionToolbarView toolbar, ColorSwatchView view) {
        toolbar.setViewSelected(view);
    }

    /**
     * Clears every swatch before ringing the given one, so at most one ring shows.
     */
    private void setViewSelected(ColorSwatchView selected) {
        for (Map.Entry<Comment.Color, ColorSwatchView> pair : colorViews.entrySet()) {
            pair.getValue().setSelected(false);
        }
        selected.setSelected(true);
    }
}
