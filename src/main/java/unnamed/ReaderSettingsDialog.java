/*
 * Builds a reader settings dialog whose controls read from, and write directly into, the shared
 * Configuration instance, with no separate apply step. onCreate inflates the layout and fills the
 * page view, orientation and font spinners through EnumArrayAdapter. It then wires the step
 * buttons, seek bars and check boxes, and calls the update helpers so labels and enabled states
 * match the stored values. Fields read from config at construction act as a snapshot: dismiss
 * compares them with the live configuration and logs one change_settings analytics event per
 * setting that differs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Configuration.DisplayMode;
import org.valrito.noorreader.app.Configuration.FontFamily;
import org.valrito.noorreader.app.Configuration.PageViewType;
import org.valrito.noorreader.app.Configuration.ScreenOrientation;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.util.AnalyticsUtil;

/**
 * Acts as its own click listener for the OK, step, display mode, brightness control and autoscroll
 * views; the remaining check boxes and the spinners use inline listeners.
 */
public class ReaderSettingsDialog extends Dialog implements View.OnClickListener {
    /**
     * Empty marker posted on the default EventBus when the OK button closes the dialog.
     */
    public static class SettingsDismissedEvent {
    }

    /**
     * Declared before the snapshot fields because their initializers call it, and Java runs field
     * initializers in declaration order.
     */
    public Configuration config = Configuration.getInstance();
    public Context context;
    /**
     * These values are captured when the dialog is constructed, before any change, and are only
     * read in dismiss to decide which analytics events to send.
     */
    public boolean diacriticsVisible = config.isHyphenationRemoved();
    public FontFamily fontFamily = config.getReadingFont();
    public int textSize = config.getTextSize2();
    public float lineSpacing = config.getLineSpacing();
    public int brightness = config.getBrightness();
    public float autoScrollSpeed = config.getScrollSpeed();
    public boolean autoScrolling = config.isScrolling();
    public PageViewType pageViewType = config.getPageViewType();

    /**
     * Read inside onCreate, which runs during the first show, so it must be set before show or
     * showAtPosition; when true it hides the spacing, text size and brightness frames, two spacer
     * views and the check_diacritics box.
     */
    public boolean hideExtras;
    public View contentView;
    public Spinner pageViewSpinner;
    public Spinner orientationSpinner;
    public Spinner fontSpinner;
    public TextView textSizeLabel;
    public TextView lineSpacingLabel;
    public SeekBar brightnessSeekBar;
    public ImageView brightnessDownButton;
    public ImageView brightnessUpButton;
    public CheckedTextView brightnessCtrlCheck;
    public SeekBar speedSeekBar;
    public ImageView speedDownButton;
    public ImageView speedUpButton;
    public CheckedTextView autoScrollCheck;
    public CheckedTextView diacriticsCheck;
    public Button dayButton;
    public Button oldButton;
    public Button nightButton;

    public ReaderSettingsDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
    }

    /**
     * Shows the text size as a whole percent of the text_size_2 dimension; e.g. a size of 36 px
     * against a 30 px base gives 120.0 and displays 120%, with any fraction dropped by the int
     * cast.
     */
    public final void updateTextSizeLabel() {
        int textSize = config.getTextSize2();
        Resources res = config.context.getResources();
        int baseSize = res.getDimensionPixelSize(R.dimen.text_size_2);
        float percents = (textSize * 100.0f) / baseSize;
        textSizeLabel.setText(((int) (percents)) + "%");
    }

    /**
     * The stored spacing is shown with 1 added, as a percent, so a spacing of 0 reads 100% and 0.5
     * reads 150%.
     */
    public final void updateLineSpacingLabel() {
        float spacing = config.getLineSpacing();
        int percents = (int) ((spacing + 1.0f) * 100.0f);
        lineSpacingLabel.setText(percents + "%");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_settings_dialog, null);
        setContentView(contentView);

        pageViewSpinner = (Spinner) contentView.findViewById(R.id.spinner_page_layout);
        orientationSpinner = (Spinner) contentView.findViewById(R.id.spinner_orientation);
        fontSpinner = (Spinner) contentView.findViewById(R.id.spinner_font);

        // Each selection writes the chosen type to config immediately; the setSelection call below
        // can also fire this once with the stored value, which just writes that value back.
        pageViewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PageViewType selectedViewType = (PageViewType) ((Spinner) parent).getSelectedItem();
                config.setPageViewType(selectedViewType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only these two page view types are offered, and the stored type's index in this same
        // array picks the initial row.
        PageViewType[] values = new PageViewType[]{
            PageViewType.SINGLE, PageViewType.CONTINUOUS
        };

        ArrayAdapter<PageViewType> adapter = new EnumArrayAdapter<PageViewType>(getContext(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(R.layout.view_spinner_item);
        pageViewSpinner.setAdapter(adapter);
        int idx = ArrayUtil.indexOf(values, config.getPageViewType());
        pageViewSpinner.setSelection(idx);

        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ScreenOrientation selectedOrientation = (ScreenOrientation) ((Spinner) parent).getSelectedItem();
                Configuration.getInstance().setScreenOrientation(selectedOrientation);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner order is AUTO, PORTRAIT, LANDSCAPE; the stored orientation's index in this array
        // selects the starting row.
        ScreenOrientation[] orientations = new ScreenOrientation[]{
            ScreenOrientation.AUTO, ScreenOrientation.PORTRAIT, ScreenOrientation.LANDSCAPE
        };

        ArrayAdapter<ScreenOrientation> adapter2 = new EnumArrayAdapter<ScreenOrientation>(getContext(), android.R.layout.simple_spinner_item, orientations);
        adapter2.setDropDownViewResource(R.layout.view_spinner_item);
        orientationSpinner.setAdapter(adapter2);
        int idx2 = ArrayUtil.indexOf(orientations, config.getScreenOrientation());
        orientationSpinner.setSelection(idx2);

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FontFamily selectedFontFamily = (FontFamily) ((Spinner) parent).getSelectedItem();
                config.setReadingFont(selectedFontFamily);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Every FontFamily constant is offered, in declaration order.
        FontFamily[] families = FontFamily.values();
        ArrayAdapter<FontFamily> adapter3 = new EnumArrayAdapter<FontFamily>(getContext(), android.R.layout.simple_spinner_item, families);
        adapter3.setDropDownViewResource(R.layout.view_spinner_item);
        fontSpinner.setAdapter(adapter3);
        int idx3 = ArrayUtil.indexOf(families, config.getReadingFont());
        fontSpinner.setSelection(idx3);

        textSizeLabel = (TextView) contentView.findViewById(R.id.label_text_size);
        lineSpacingLabel = (TextView) contentView.findViewById(R.id.label_line_spacing);

        // Labels are filled from config before the step buttons are wired, so they show the stored
        // values from the start.
        updateLineSpacingLabel();
        contentView.findViewById(R.id.button_line_plus).setOnClickListener(this);
        contentView.findViewById(R.id.button_line_minus).setOnClickListener(this);

        updateTextSizeLabel();

        contentView.findViewById(R.id.button_size_plus).setOnClickListener(this);
        contentView.findViewById(R.id.button_size_minus).setOnClickListener(this);

        brightnessSeekBar = (SeekBar) contentView.findViewById(R.id.brightness_seek_bar);
        // The range is offset so that progress 0 means a brightness of defaultPageBatchSize and
        // the far end means pageCacheLimit; a brightness B shows as progress B minus that offset.
        brightnessSeekBar.setMax(Configuration.pageCacheLimit - Configuration.defaultPageBatchSize);
        brightnessSeekBar.setProgress(config.getBrightness() - Configuration.defaultPageBatchSize);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored, because the step buttons set the progress from code
                // after they have already written the value.
                if (fromUser) {
                    config.setBrightness(Configuration.defaultPageBatchSize + seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        brightnessDownButton = (ImageView) contentView.findViewById(R.id.button_decrease_brightness);
        brightnessUpButton = (ImageView) contentView.findViewById(R.id.button_increase_brightness);
        brightnessCtrlCheck = (CheckedTextView) contentView.findViewById(R.id.check_brightness_control);
        // Listeners are set before updateBrightnessControls because setOnClickListener makes a
        // view clickable and would undo the unclickable state that call may apply.
        brightnessDownButton.setOnClickListener(this);
        brightnessUpButton.setOnClickListener(this);
        updateBrightnessControls();
        // the check box is checked when brightness control is off
        brightnessCtrlCheck.setChecked(!config.isBrightnessControlled());

        brightnessCtrlCheck.setOnClickListener(this);

        // Autoscroll controls are wired only for the two scroll view activities; elsewhere the
        // area is hidden and the speed fields stay null, so updateAutoScrollControls and the speed
        // click cases depend on this branch having run.
        if (context instanceof ScrollViewActivity || context instanceof SampleScrollViewActivity) {
            speedSeekBar = (SeekBar) contentView.findViewById(R.id.autoscroll_seek_bar);
            // Same offset scheme as brightness: progress 0 is minScrollSpeed and the maximum
            // progress is maxScrollSpeed.
            speedSeekBar.setMax(Configuration.maxScrollSpeed - Configuration.minScrollSpeed);
            speedSeekBar.setProgress(config.getScrollSpeed() - Configuration.minScrollSpeed);
            speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser guard stops the step buttons' programmatic setProgress from
                    // storing the speed a second time.
                    if (fromUser) {
                        config.setScrollSpeed(Configuration.minScrollSpeed + seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            speedDownButton = (ImageView) contentView.findViewById(R.id.button_scroll_slow_down);
            speedUpButton = (ImageView) contentView.findViewById(R.id.button_scroll_speed_up);
            autoScrollCheck = (CheckedTextView) contentView.findViewById(R.id.check_autoscroll);
            speedDownButton.setOnClickListener(this);
            speedUpButton.setOnClickListener(this);
            updateAutoScrollControls();
            // Unlike the brightness check, this one mirrors the stored flag directly.
            autoScrollCheck.setChecked(config.isScrolling());
            autoScrollCheck.setOnClickListener(this);
        } else {
            findViewById(R.id.autoscroll_area).setVisibility(View.GONE);
        }

        diacriticsCheck = (CheckedTextView) contentView.findViewById(R.id.check_diacritics);
        diacriticsCheck.setChecked(config.isHyphenationRemoved());
        diacriticsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckedTextView does not toggle itself on click, so the listener toggles it
                // first and then stores the new checked state.
                diacriticsCheck.toggle();
                config.putBoolean(ConfigKey.REMOVE_HYPHENATION.getKey(), diacriticsCheck.isChecked());
            }
        });

        // Keep screen on is only stored; it has no snapshot field, so dismiss never logs it.
        final CheckedTextView keepScreenOnCheck = (CheckedTextView) contentView.findViewById(R.id.check_keep_screen_on);
        keepScreenOnCheck.setChecked(config.isKeepScreenOn());
        keepScreenOnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepScreenOnCheck.toggle();
                config.putBoolean(ConfigKey.KEEP_SCREEN_ON.getKey(), keepScreenOnCheck.isChecked());
            }
        });
        dayButton = (Button) contentView.findViewById(R.id.button_day);
        oldButton = (Button) contentView.findViewById(R.id.button_old);
        nightButton = (Button) contentView.findViewById(R.id.button_night);
        dayButton.setOnClickListener(this);
        oldButton.setOnClickListener(this);
        nightButton.setOnClickListener(this);
        updateDisplayModeButtons();

        contentView.findViewById(R.id.button_ok).setOnClickListener(this);

        // Hiding happens after all wiring, so the hidden controls still carry listeners and
        // initial values.
        if (hideExtras) {
            contentView.findViewById(R.id.view_sp2).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_sp1).setVisibility(View.GONE);

            contentView.findViewById(R.id.dialog_line_spacing_frame).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_text_size_frame).setVisibility(View.GONE);

            contentView.findViewById(R.id.dialog_brightness_frame).setVisibility(View.GONE);

            contentView.findViewById(R.id.check_diacritics).setVisibility(View.GONE);
        }
    }

    /**
     * Enables the brightness buttons and seek bar only while config reports brightness control on;
     * otherwise the buttons become unclickable and take the disabled tint, and the seek bar is
     * disabled.
     */
    public final void updateBrightnessControls() {
        boolean enablePlus = config.isBrightnessControlled();
        brightnessDownButton.setClickable(enablePlus);
        brightnessUpButton.setClickable(enablePlus);
        brightnessDownButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, (enablePlus ? R.color.button_color : R.color.disabled_text_color)), PorterDuff.Mode.SRC_ATOP);
        brightnessUpButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, (enablePlus ? R.color.button_color : R.color.disabled_text_color)), PorterDuff.Mode.SRC_ATOP);

        brightnessSeekBar.setEnabled(enablePlus);
    }

    /**
     * super.dismiss runs first, then each setting is compared with its construction-time snapshot.
     * Every changed setting sends its own change_settings event carrying only that setting's new
     * value, so changing font and text size logs two events, while a value changed and then
     * restored logs nothing.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (config.isHyphenationRemoved() != diacriticsVisible) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("diacritics_visibility", diacriticsCheck.isChecked());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.getReadingFont() != fontFamily) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("font", config.getReadingFont());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.getTextSize2() != textSize) {
            Bundle bundle = new Bundle();
            bundle.putInt("text_size", config.getTextSize2());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.getLineSpacing() != lineSpacing) {
            Bundle bundle = new Bundle();
            bundle.putFloat("line_spacing", config.getLineSpacing());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.getBrightness() != brightness) {
            Bundle bundle = new Bundle();
            bundle.putFloat("brightness", (float) config.getBrightness());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.getPageViewType() != pageViewType) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("view_type", config.getPageViewType());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        if (config.isScrolling() != autoScrolling) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("auto_scrolling", config.isScrolling());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }

        // autoScrollSpeed holds the int speed as a float, so the getter's int is widened for this
        // comparison.
        if (config.getScrollSpeed() != autoScrollSpeed) {
            Bundle bundle = new Bundle();
            bundle.putInt("auto_scrolling_speed", config.getScrollSpeed());
            AnalyticsUtil.firebaseAnalytics.logEvent("change_settings", bundle);
        }
    }

    /**
     * Mirrors updateBrightnessControls for the speed controls, keyed on config.isScrolling; it
     * needs the speed views found in the autoscroll branch of onCreate.
     */
    public final void updateAutoScrollControls() {
        boolean enablePlus = config.isScrolling();
        speedDownButton.setClickable(enablePlus);
        speedUpButton.setClickable(enablePlus);
        speedDownButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, (enablePlus ? R.color.button_color : R.color.disabled_text_color)), PorterDuff.Mode.SRC_ATOP);
        speedUpButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, (enablePlus ? R.color.button_color : R.color.disabled_text_color)), PorterDuff.Mode.SRC_ATOP);
        speedSeekBar.setEnabled(enablePlus);
    }

    /**
     * All three buttons are cleared first so exactly one ends up selected; default shares the DAY
     * branch, so any other mode highlights the day button.
     */
    public final void updateDisplayModeButtons() {
        dayButton.setSelected(false);
        oldButton.setSelected(false);
        nightButton.setSelected(false);

        DisplayMode displayMode = config.getDisplayMode();
        switch (displayMode) {
            default:
            case DAY:
                dayButton.setSelected(true);
                break;
            case OLD:
                oldButton.setSelected(true);
                break;
            case NIGHT:
                nightButton.setSelected(true);
                break;
        }
    }

    /**
     * Dispatches on view id for every view registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the OK button posts SettingsDismissedEvent; a touch outside the dialog
            // dismisses it and runs the analytics in dismiss without posting.
            case R.id.button_ok:
                dismiss();
                EventBus.getDefault().post(new SettingsDismissedEvent());
                break;
            // Adds 0.1 while the spacing is below maxLineSpacing and otherwise sets the max; the
            // label is then recomputed from config.
            case R.id.button_line_plus: {
                float lineSpacing = config.getLineSpacing();
                float max = Configuration.maxLineSpacing;
                if (lineSpacing < max) {
                    config.setLineSpacing(lineSpacing + 0.1f);
                } else {
                    config.setLineSpacing(max);
                }
                updateLineSpacingLabel();
            }
            break;
            // Subtracts 0.1 while the spacing is above zero, otherwise pins it at 0.
            case R.id.button_line_minus: {
                float lineSpacing = config.getLineSpacing();
                if (lineSpacing > 0f) {
                    config.setLineSpacing(lineSpacing - 0.1f);
                } else {
                    config.setLineSpacing(0.0f);
                }
                updateLineSpacingLabel();
            }
            break;
            // Text size moves in steps of 2, with its upper bound read from
            // Configuration.toolbarPadding and, in the next case, its lower bound from
            // Configuration.toolbarHeight.
            case R.id.button_size_plus: {
                int textSize = config.getTextSize2();
                int max = Configuration.toolbarPadding;
                if (textSize < max) {
                    config.setTextSize(textSize + 2);
                } else {
                    config.setTextSize(max);
                }
                updateTextSizeLabel();
            }
            break;
            case R.id.button_size_minus: {
                int textSize = config.getTextSize2();
                int min = Configuration.toolbarHeight;
                if (textSize > min) {
                    config.setTextSize(textSize - 2);
                } else {
                    config.setTextSize(min);
                }
                updateTextSizeLabel();
            }
            break;
            // Steps by 10 and clamps: with a max of 100 and brightness 95, 105 is not below 100,
            // so 100 is stored. The seek bar is then moved to match, and its fromUser guard keeps
            // that move from storing again.
            case R.id.button_increase_brightness: {
                int max = Configuration.pageCacheLimit;
                int brightness = config.getBrightness();
                if (brightness + 10 < max) {
                    config.setBrightness(brightness + 10);
                } else {
                    config.setBrightness(max);
                }
                brightnessSeekBar.setProgress(config.getBrightness() - Configuration.defaultPageBatchSize);
            }
            break;
            // Mirror of the increase step, clamping down to defaultPageBatchSize, which is also
            // progress 0 on the seek bar.
            case R.id.button_decrease_brightness: {
                int min = Configuration.defaultPageBatchSize;
                int brightness = config.getBrightness();
                if (brightness - 10 > min) {
                    config.setBrightness(brightness - 10);
                } else {
                    config.setBrightness(min);
                }
                brightnessSeekBar.setProgress(config.getBrightness() - Configuration.defaultPageBatchSize);
            }
            break;
            // The check is inverted relative to the stored flag, so after toggling, the negation
            // of the new checked state is written under BRIGHTNESS_CTRL before the controls are
            // re-enabled or disabled.
            case R.id.check_brightness_control: {
                brightnessCtrlCheck.toggle();
                config.putBoolean(ConfigKey.BRIGHTNESS_CTRL.getKey(), !brightnessCtrlCheck.isChecked());
                updateBrightnessControls();
            }
            break;
            // Each mode button stores its mode, re-highlights the buttons and logs the change
            // immediately, rather than leaving it to the snapshot comparison in dismiss.
            case R.id.button_day: {
                config.setDisplayMode(DisplayMode.DAY);
                updateDisplayModeButtons();
                AnalyticsUtil.logChangeSettings(DisplayMode.DAY);
            }
            break;
            case R.id.button_old: {
                config.setDisplayMode(DisplayMode.OLD);
                updateDisplayModeButtons();
                AnalyticsUtil.logChangeSettings(DisplayMode.OLD);
            }
            break;
            case R.id.button_night: {
                config.setDisplayMode(DisplayMode.NIGHT);
                updateDisplayModeButtons();
                AnalyticsUtil.logChangeSettings(DisplayMode.NIGHT);
            }
            break;
            // Speed steps by 10 between minScrollSpeed and maxScrollSpeed; e.g. with a max of 100,
            // a speed of 95 becomes 100 rather than 105.
            case R.id.button_scroll_speed_up:
                int maxScroll = Configuration.maxScrollSpeed;
                int scrollSpeed = config.getScrollSpeed();
                if (scrollSpeed + 10 < maxScroll) {
                    config.setScrollSpeed(scrollSpeed + 10);
                } else {
                    config.setScrollSpeed(maxScroll);
                }
                speedSeekBar.setProgress(config.getScrollSpeed() - Configuration.minScrollSpeed);
                break;
            case R.id.button_scroll_slow_down:
                int minScroll = Configuration.minScrollSpeed;
                int scrollSpeed2 = config.getScrollSpeed();
                if (scrollSpeed2 - 10 > minScroll) {
                    config.setScrollSpeed(scrollSpeed2 - 10);
                } else {
                    config.setScrollSpeed(minScroll);
                }
                speedSeekBar.setProgress(config.getScrollSpeed() - Configuration.minScrollSpeed);
                break;
            // After toggling, the new state is stored and the speed controls are enabled or
            // disabled to follow it.
            case R.id.check_autoscroll:
                autoScrollCheck.toggle();
                config.setBoolean(ConfigKey.SCROLLING, autoScrollCheck.isChecked());
                updateAutoScrollControls();
                break;
        }
    }

    /**
     * Positions the window before showing it: the size wraps the content, gravity sets the anchor,
     * and x and y are offsets from that anchor. Because onCreate runs inside the first show,
     * hideExtras must already be set.
     */
    public void showAtPosition(int x, int y, int gravity) {
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;

        getWindow().setAttributes(lp);
        show();
    }

    /**
     * Non-static inner adapter for enum spinners; both the closed view and the dropdown rows get
     * the regular font at small_font_size.
     */
    public class EnumArrayAdapter<E extends Enum<E>> extends ArrayAdapter<E> {
        public EnumArrayAdapter(Context context, int resource, E[] objects) {
            super(context, resource, objects);
        }

        @Override
        public long getItemId(int position) {
            // The id is the constant's ordinal rather than its row position in the adapter.
            E e = this.getItem(position);
            return e.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The font is reapplied on every call, including when a recycled convertView row is
            // returned.
            View view = super.getView(position, convertView, parent);
            FontUtil.applyFont(view, Font.REGULAR.getTypeface(), this.getContext().getResources().getDimensionPixelSize(R.dimen.small_font_size));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View dropDownView = super.getDropDownView(position, convertView, parent);
            FontUtil.applyFont(dropDownView, Font.REGULAR.getTypeface(), this.getContext().getResources().getDimensionPixelSize(R.dimen.small_font_size));
            return dropDownView;
        }
    }
}
