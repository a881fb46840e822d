/*
 * Central store for reader settings, backed by the default SharedPreferences. One process-wide
 * instance, created lazily, reads typed values and falls back to defaults when an entry is missing
 * or cannot be parsed. Every write goes through putPreference, which commits each change at once.
 * Most enum settings are read by upper-casing the stored text before valueOf, so lower-case
 * defaults still resolve. Display mode decides the colours, the brightness key, the theme and the
 * icon. initStyleSpans copies the current mode's colours into the shared StyleRegistry, so after
 * the mode changes reloadDisplaySettings must run to refresh them.
 */
package org.valrito.noorreader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.search.SearchType;
import org.valrito.util.Language;

import unnamed.CollectionUtils;
import unnamed.FontLoader;
import unnamed.MessageBuilder;
import unnamed.SearchHistoryItem;
import unnamed.StringUtils;
import unnamed.StyleRegistry;
import unnamed.StyleSet;

import static org.valrito.noorreader.app.ConfigKey.*;

public class Configuration {
    public static final String samplesDirectory = MessageBuilder.appendTwoStrings(MessageBuilder.newBuilderOf("books"),
            File.separator, "samples");
    public static int defaultPageBatchSize = 20;
    public static int pageCacheLimit = 100;
    public static int toolbarHeight;
    public static int toolbarPadding;
    /**
     * Lower and upper bounds that getScrollSpeed clamps the stored speed into.
     */
    public static int minScrollSpeed = 10;
    public static int maxScrollSpeed = 160;
    public static float maxLineSpacing = 1.5f;
    public static Configuration instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. The instance is built
     * from ReaderApp.appContext, which has to be set before the first call.
     */
    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration(ReaderApp.appContext);
        }
        return instance;
    }
    /**
     * All reads and writes in this class go through this default SharedPreferences file, which
     * getPreferences also hands out.
     */
    public SharedPreferences preferences;
    public Context context;
    public Language defaultLanguage;

    public Language language;

    /**
     * The constructor also writes the static toolbarHeight and toolbarPadding fields (the smallest
     * and largest reading text size), so every new instance refreshes them. Style spans are built here, which means the colours follow the
     * display mode stored at construction time.
     */
    public Configuration(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        // Runs after preferences and context are assigned, because it reads the display mode and
        // resource colours through them.
        initStyleSpans();
        try {
            toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
            toolbarPadding = context.getResources().getDimensionPixelSize(R.dimen.max_text_size);
            // If either dimension lookup throws, this line is skipped and the catch still sets
            // defaultLanguage to Language.fa.
            defaultLanguage = Language.valueOf("fa");
        } catch (Exception e) {
            if (defaultLanguage == null) {
                defaultLanguage = Language.fa;
            }
        }
    }

    /**
     * Trims the term, removes any equal item from that type's history so it appears only once, and
     * inserts it at the front. It then keeps the 30 most recent items and writes the list back.
     * Null or empty terms are ignored. The removal relies on SearchHistoryItem equality.
     */
    public void addSearchHistory(String term, SearchType searchType) {
        if (StringUtils.isNotEmpty(term)) {
            term = term.trim();
            List<SearchHistoryItem> historyItems = getSearchHistory(searchType);
            if (historyItems == null) {
                historyItems = new ArrayList<>();
            }
            SearchHistoryItem historyItem = new SearchHistoryItem(term);
            historyItems.remove(historyItem);
            historyItems.add(0, historyItem);
            // For example, a list that reaches 31 items after the insert loses its last and oldest
            // item, leaving 30.
            while (historyItems.size() > 30) {
                historyItems.remove(historyItems.size() - 1);
            }
            setSearchHistory(searchType, historyItems);
        }
    }

    public void clearSearchHistory(SearchType searchType) {
        ConfigKey searchHistoryKey = null;
        // Ordinals 0, 1 and 2 map to the content, book-title and author keys, so reordering the
        // SearchType constants changes which history is touched. The same mapping is repeated in
        // getSearchHistory and setSearchHistory.
        switch (searchType.ordinal()) {
            case 0:
                searchHistoryKey = SEARCH_HISTORY_CONTENT;
                break;
            case 1:
                searchHistoryKey = SEARCH_HISTORY_BOOK_TITLE;
                break;
            case 2:
                searchHistoryKey = SEARCH_HISTORY_AUTHOR;
                break;
        }
        // commit writes synchronously before returning, unlike apply.
        preferences.edit().remove(searchHistoryKey.getKey()).commit();
    }

    public int getAccentColor() {
        // Only NIGHT uses the night accent; DAY and OLD share the day accent.
        return ContextCompat.getColor(context, getDisplayMode() == DisplayMode.NIGHT ?
                R.color.accent_color_night : R.color.accent_color_day);
    }

    public int getBackgroundColor() {
        DisplayMode displayMode = getDisplayMode();
        // Three-way choice: NIGHT, then DAY, and any other mode (OLD) gets the sepia background.
        return ContextCompat.getColor(context, displayMode == DisplayMode.NIGHT ?
                R.color.page_background_night : displayMode == DisplayMode.DAY ?
                R.color.page_background_day : R.color.page_background_sepia);

    }
    /**
     * Brightness is kept in two keys, one for night and one for every other mode, each defaulting
     * to 50. setBrightness picks its key the same way, so switching the display mode switches
     * which value is read and written.
     */
    public int getBrightness() {
        if (getDisplayMode() == DisplayMode.NIGHT) {
            return preferences.getInt(ConfigKey.NIGHT_BRIGHT.getKey(), 50);
        } else {
            return preferences.getInt(ConfigKey.DAY_BRIGHT.getKey(), 50);
        }
    }

    public CardViewMode getCardViewMode(ConfigKey configKey) {
        return getCardViewModeOrDefault(configKey, CardViewMode.GRID);
    }

    /**
     * Values are stored lower-case or as constant names, and are upper-cased before valueOf.
     */
    public CardViewMode getCardViewModeOrDefault(ConfigKey configKey, CardViewMode defaultMode) {
        String cardViewMode = preferences.getString(configKey.getKey(),
                defaultMode.name().toLowerCase());
        try {
            // For example, a stored "grid" becomes GRID, while an unknown name throws and
            // defaultMode is returned.
            return CardViewMode.valueOf(cardViewMode.toUpperCase());
        } catch (IllegalArgumentException e) {
            return defaultMode;
        }
    }

    public String getCreditExpireDate() {
        return preferences.getString(ConfigKey.CREDIT_EXPIRE_DATE.getKey(), "");
    }

    public int getCurrentCredit() {
        return preferences.getInt(ConfigKey.CURRENT_CREDIT.getKey(), 0);
    }

    /**
     * Reads the DATA_STORAGE choice, defaulting to INTERNAL, and returns the internal or external
     * app files directory, creating it if it is absent. Here the stored name is not upper-cased,
     * so it must match a constant exactly, or valueOf throws to the caller.
     */
    public synchronized File getDataDirectory() {
        DataStorageOption dataStorageOption = DataStorageOption.valueOf(preferences.getString(ConfigKey.DATA_STORAGE.getKey(), DataStorageOption.INTERNAL.name()));
        File dataDirectory = null;
        switch (dataStorageOption) {
            case INTERNAL:
                dataDirectory = new File(context.getFilesDir().getAbsolutePath());
                break;
            case EXTERNAL:
                try {
                    // getExternalFilesDir returns null when shared storage is unavailable, and the
                    // resulting exception lands in the catch.
                    dataDirectory = new File(context.getExternalFilesDir(null).getAbsolutePath());
                } catch (Exception e) {
                    // fall back to internal storage
                    dataDirectory = new File(context.getFilesDir().getAbsolutePath());
                }
                break;
        }
        if (!dataDirectory.exists()) {
            dataDirectory.mkdirs();
        }
        return dataDirectory;
    }

    public DisplayMode getDisplayMode() {
        try {
            // A stored "night" or "NIGHT" both parse to NIGHT. Any failure, such as an unknown
            // name, falls through to DAY.
            return DisplayMode.valueOf(preferences.getString(ConfigKey.DISPLAY_MODE.getKey(), DisplayMode.DAY.name().toLowerCase()).toUpperCase());
        } catch (Exception e) {
        }
        return DisplayMode.DAY;
    }

    public int getHeaderTextColor() {
        return ContextCompat.getColor(context, getDisplayMode() == DisplayMode.NIGHT ?
                R.color.heading_text_night : R.color.heading_text);
    }

    public int getDividerColor() {
        return ContextCompat.getColor(context, getDisplayMode() == DisplayMode.NIGHT ?
                R.color.divider_night : R.color.divider_day);
    }

    /**
     * Returns the stored DEVICE_ID when one exists. Otherwise it tries ANDROID_ID, but only when
     * no account is logged in and no guest token is held. Next it tries the telephony device ID,
     * skipping it when permission is denied, and then the Wi-Fi MAC address. The result is stored,
     * so later calls reuse it.
     */
    public String getDeviceId2() {
        String deviceId = preferences.getString(DEVICE_ID.getKey(), "");
        if (StringUtils.isEmpty(deviceId)) {
            if (!INoorAccount.getInstance().isLoggedIn() && StringUtils.isEmpty(getGuestAuthToken())) {
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }
            }
            if (StringUtils.isEmpty(deviceId)) {
                try {
                    deviceId = ((TelephonyManager) ReaderApp.appContext.getSystemService(
                            Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                }
            }
            if (StringUtils.isEmpty(deviceId)) {
                WifiManager mWiFiManager = (WifiManager) ReaderApp.appContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = mWiFiManager.getConnectionInfo();
                deviceId = wInfo.getMacAddress();
            }
            putPreferenceByKey(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getGuestAuthToken() {
        return preferences.getString(ConfigKey.AUTH_TOKEN_GUEST.getKey(), null);
    }

    public AnimationStyle getHorizontalAnimation() {
        // No catch here: an unknown stored name makes valueOf throw IllegalArgumentException to
        // the caller. getVerticalAnimation behaves the same way.
        return AnimationStyle.valueOf(preferences.getString(ConfigKey.H_ANIMATION.getKey(), AnimationStyle.SLIDE.name().toLowerCase()).toUpperCase());
    }

    /**
     * Returns the explicitly set language, or the stored LANGUAGE choice the first time, falling
     * back to defaultLanguage. The result is kept in the field on that first call.
     */
    public Language getLanguage() {
        if (language == null){
            try {
                language = Language.valueOf(preferences.getString(LANGUAGE.getKey(), defaultLanguage.name()));
            } catch (Exception e) {
                language = defaultLanguage;
            }
        }
        return language;
    }

    public LibraryFilter.OrderBy getLibraryOrder() {
        // The default is taken from LibraryDataProvider.OrderBy but parsed as
        // LibraryFilter.OrderBy, so READ_DATE must exist in both enums.
        return LibraryFilter.OrderBy.valueOf(preferences.getString(LIB_ORDER.getKey(), LibraryDataProvider.OrderBy.READ_DATE.name().toLowerCase()).toUpperCase());
    }

    public CardViewMode getLibraryViewMode() {
        // The library view defaults to FULL, while the store view, through getCardViewMode,
        // defaults to GRID.
        return getCardViewModeOrDefault(LIB_VIEW, CardViewMode.FULL);
    }

    /**
     * Line spacing is stored as tenths in an int. For example, 15 becomes 1.5f. The default of 5
     * gives 0.5f.
     */
    public float getLineSpacing() {
        return preferences.getInt(ConfigKey.LINE_SPACING.getKey(), 5) / 10.0f;
    }

    public int getMarginBottom() {
        // Top and bottom margins share the page_margin_bottom default, and left and right share
        // page_margin_horizontal. All values are in pixels.
        return preferences.getInt(MARGIN_BOTTOM.getKey(), context.getResources().getDimensionPixelSize(R.dimen.page_margin_bottom));
    }

    public int getMarginLeft() {
        return preferences.getInt(MARGIN_LEFT.getKey(), context.getResources().getDimensionPixelSize(R.dimen.page_margin_horizontal));
    }

    public int getMarginRight() {
        return preferences.getInt(MARGIN_RIGHT.getKey(), context.getResources().getDimensionPixelSize(R.dimen.page_margin_horizontal));
    }

    public int getMarginTop() {
        return preferences.getInt(MARGIN_TOP.getKey(), context.getResources().getDimensionPixelSize(R.dimen.page_margin_bottom));
    }

    /**
     * Reads the JSON list under the key for the search type. When nothing is stored, Gson returns
     * null for the null string. Malformed JSON removes the stored entry. A null or empty result
     * becomes a new ArrayList, so callers such as addSearchHistory can modify it.
     */
    public List<SearchHistoryItem> getSearchHistory(SearchType searchType) {
        String searchHistoryJson;
        ConfigKey configKey = null;
        switch (searchType.ordinal()) {
            case 0:
                configKey = SEARCH_HISTORY_CONTENT;
                break;
            case 1:
                configKey = SEARCH_HISTORY_BOOK_TITLE;
                break;
            case 2:
                configKey = SEARCH_HISTORY_AUTHOR;
                break;
        }
        List<SearchHistoryItem> history = null;
        try {
            searchHistoryJson = preferences.getString(configKey.getKey(), null);
            // The anonymous TypeToken subclass captures the generic element type, so Gson builds
            // SearchHistoryItem objects instead of plain maps.
            Type listType = new TypeToken<List<SearchHistoryItem>>() {
            }.getType();
            Gson gson = new Gson();
            history = gson.fromJson(searchHistoryJson, listType);
        } catch (Exception e) {
            preferences.edit().remove(configKey.getKey()).commit();
        }
        if (CollectionUtils.isEmpty(history)) {
            history = new ArrayList<>();
        }
        return history;
    }

    public String getStorageDirectoryPath() {
        // The default argument is evaluated eagerly, so getDataDirectory runs and may create the
        // directory even when a path is already stored.
        return preferences.getString(ConfigKey.STORAGE_DIRECTORY.getKey(), getDataDirectory().getAbsolutePath());
    }

    public CardViewMode getStoreViewMode() {
        return getCardViewMode(ConfigKey.STORE_VIEW);
    }

    public int getTextColor() {
        return ContextCompat.getColor(context, getDisplayMode() == DisplayMode.NIGHT ? R.color.footnote_text_night : R.color.footnote_text);
    }
    public int getTextSize2() {
        // The size is stored in pixels. The default is the page_text_size dimension converted to
        // pixels.
        return preferences.getInt((ConfigKey.TEXT_SIZE.getKey()), context.getResources().getDimensionPixelSize(R.dimen.page_text_size));
    }

    /**
     * Reads epoch milliseconds. If the key holds another type, getLong throws ClassCastException
     * and defaultValue is used instead.
     */
    public final Timestamp getTimestamp(ConfigKey configKey, Long defaultValue) {
        Timestamp timestamp;
        try {
            Long ts = preferences.getLong(configKey.getKey(), defaultValue);
            timestamp = new Timestamp(ts);
        } catch (Exception e) {
            timestamp = new Timestamp(defaultValue);
        }
        return timestamp;
    }

    public int getThemeIconResId() {
        DisplayMode displayMode = getDisplayMode();
        return displayMode == DisplayMode.NIGHT ? R.drawable.night_cast :
                displayMode == DisplayMode.DAY ? R.drawable.day_cast : R.drawable.sepia_cast;
    }

    public int getThemeResId() {
        // OLD maps to the sepia theme. AppTheme is returned only for a mode other than these
        // three.
        if (getDisplayMode() == DisplayMode.DAY)
            return R.style.DayTheme;
        else if (getDisplayMode() == DisplayMode.NIGHT)
            return R.style.NightTheme;
        else if (getDisplayMode() == DisplayMode.OLD)
            return R.style.SepiaTheme;
        else
            return R.style.AppTheme;
    }

    public AnimationStyle getVerticalAnimation() {
        return AnimationStyle.valueOf(preferences.getString(ConfigKey.V_ANIMATION.getKey(), AnimationStyle.SLIDE.name().toLowerCase()).toUpperCase());
    }

    public int getWishlistCount() {
        return preferences.getInt(WISHLIST_COUNT.getKey(), 0);
    }

    /**
     * Rebuilds the shared StyleRegistry from scratch. Clearing cache and styles first drops spans
     * that still carry the previous mode's colours. Each tag maps either to one span or to a
     * StyleSet keyed by span class, so a set holds at most one span per class. The colours are
     * read once here and stay fixed until this method runs again.
     */
    public void initStyleSpans() {
        StyleRegistry styleRegistry = StyleRegistry.getInstance();
        styleRegistry.cache.clear();
        styleRegistry.styles.clear();
        StyleRegistry.getInstance().styles.
                put("footnotes", new RelativeSizeSpan(0.8F));

        // Taliqe text is shown at 80% size in the footnote colour; the size and colour spans go in
        // one set.
        StyleSet taliqeStyle = new StyleSet();
        RelativeSizeSpan taliqeSizeSpan = new RelativeSizeSpan(0.8F);
        taliqeStyle.spans.put(taliqeSizeSpan.getClass(), taliqeSizeSpan);
        ForegroundColorSpan taliqeColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context,
                getDisplayMode() == DisplayMode.NIGHT ? R.color.footnote_text_night : R.color.footnote_text));
        taliqeStyle.spans.put(taliqeColorSpan.getClass(), taliqeColorSpan);
        StyleRegistry.getInstance().styles.
                put("taliqe", taliqeStyle);

        StyleRegistry.getInstance().styles.
                put("heading", new ForegroundColorSpan(ContextCompat.getColor(context,
                        getDisplayMode() == DisplayMode.NIGHT ? R.color.heading_text_night : R.color.heading_text)));
        StyleRegistry.getInstance().styles.
                put("ayah", new ForegroundColorSpan(ContextCompat.getColor(context,
                        getDisplayMode() == DisplayMode.NIGHT ? R.color.quran_text_night : R.color.quran_text)));
        StyleRegistry.getInstance().styles.
                put("hadith", new ForegroundColorSpan(ContextCompat.getColor(context,
                        getDisplayMode() == DisplayMode.NIGHT ? R.color.hadith_text_night : R.color.hadith_text)));

        // lfootnote markers are raised as superscript and coloured with the reference colour.
        StyleSet referenceStyle = new StyleSet();
        ForegroundColorSpan referenceColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context,
                getDisplayMode() == DisplayMode.NIGHT ? R.color.reference_night : R.color.reference_day));
        referenceStyle.spans.put(referenceColorSpan.getClass(), referenceColorSpan);
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        referenceStyle.spans.put(superscriptSpan.getClass(), superscriptSpan);
        StyleRegistry.getInstance().styles.
                put("lfootnote", referenceStyle);

        // The a, BC and DE tags all use the accent colour, each with its own span object.
        StyleRegistry.getInstance().styles.
                put("a", new ForegroundColorSpan(getAccentColor()));
        StyleRegistry.getInstance().styles.
                put("BC", new ForegroundColorSpan(getAccentColor()));
        StyleRegistry.getInstance().styles.
                put("DE", new ForegroundColorSpan(getAccentColor()));

        // M is drawn bold, underlined and in the drop-cap colour.
        StyleSet dropCapStyle = new StyleSet();
        ForegroundColorSpan dropCapColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context,
                getDisplayMode() == DisplayMode.NIGHT ? R.color.dropcap_text_night : R.color.dropcap_text_day));
        dropCapStyle.spans.put(dropCapColorSpan.getClass(), dropCapColorSpan);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        dropCapStyle.spans.put(boldSpan.getClass(), boldSpan);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        dropCapStyle.spans.put(underlineSpan.getClass(), underlineSpan);
        StyleRegistry.getInstance().styles.
                put("M", dropCapStyle);

    }

    public boolean isBrightnessControlled() {
        return preferences.getBoolean(BRIGHTNESS_CTRL.getKey(), false);
    }

    public boolean isHyphenationRemoved() {
        return preferences.getBoolean(REMOVE_HYPHENATION.getKey(), true);
    }

    public boolean isKeepScreenOn() {
        return preferences.getBoolean(KEEP_SCREEN_ON.getKey(), true);
    }

    public boolean isScrolling() {
        return preferences.getBoolean(SCROLLING.getKey(), false);
    }

    /**
     * Removes every key of the given category through one editor, so they all disappear in a
     * single commit. Later reads then return the getters' defaults.
     */
    public void resetCategory(Category category) {
        SharedPreferences.Editor editor = preferences.edit();
        for (ConfigKey configKey : ConfigKey.values()) {
            if (configKey.getCategory() == category) {
                editor.remove(configKey.getKey());
            }
        }
        editor.commit();
    }

    /**
     * Re-saving the current mode rewrites it as the upper-case constant name, and an unparsable
     * stored mode becomes DAY. The spans are then rebuilt with the new colours. Any exception is
     * reported as false instead of being thrown.
     */
    public boolean reloadDisplaySettings() {
        boolean result = true;
        try {
            setDisplayMode(getDisplayMode());
            initStyleSpans();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Dispatches on the runtime type. String, Integer and Boolean are stored directly, and Date is
     * stored as epoch milliseconds. Any other type, such as Long or Float, throws
     * IllegalArgumentException before anything is written.
     */
    public final void putPreference(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Date) {
            editor.putLong(key, ((Date) value).getTime());
        } else {
            throw new IllegalArgumentException(MessageBuilder.newBuilderOf("Unsupported type: ").append(value.getClass().getSimpleName()).toString());
        }
        editor.commit();
    }


    public final void putPreferenceByKey(ConfigKey configKey, Object value) {
        putPreference(configKey.getKey(), value);
    }

    public void putBoolean(String key, boolean value) {
        putPreference(key, value);
    }

    public void setBoolean(ConfigKey configKey, boolean value) {
        putPreferenceByKey(configKey, value);
    }

    public void setValue(ConfigKey configKey, Object value) {
        putPreferenceByKey(configKey, value);
    }

    public void setPageViewType(PageViewType pageViewType) {
        // Enum choices are saved by constant name, and the matching getters upper-case the value
        // before valueOf.
        putPreferenceByKey(PAGE_VIEW_TYPE, pageViewType.name());
    }

    public void setReadingFont(FontFamily fontFamily) {
        putPreferenceByKey(READING_FONT, fontFamily.name());
    }

    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        putPreferenceByKey(SCREEN_ORIENTATION, screenOrientation.name());
    }

    public void setBrightness(int brightness) {
        if (getDisplayMode() == DisplayMode.NIGHT) {
            putPreferenceByKey(NIGHT_BRIGHT, brightness);
        } else {
            putPreferenceByKey(DAY_BRIGHT, brightness);
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        putPreferenceByKey(DISPLAY_MODE, displayMode.name());
    }

    public void setLineSpacing(float lineSpacing) {
        // For example, 1.5f is stored as 15. The cast truncates, so 1.25f is stored as 12 and
        // reads back as 1.2f.
        putPreferenceByKey(LINE_SPACING, (int) (lineSpacing * 10));
    }

    public void setScrollSpeed(int scrollSpeed) {
        // Stored unclamped; getScrollSpeed clamps the value on read.
        putPreference(ConfigKey.SCROLL_SPEED.getKey(), scrollSpeed);
    }

    public void setSearchHistory(SearchType searchType, List<SearchHistoryItem> searchHistory) {
        ConfigKey searchHistoryKey = null;
        switch (searchType.ordinal()) {
            case 0:
                searchHistoryKey = SEARCH_HISTORY_CONTENT;
                break;
            case 1:
                searchHistoryKey = SEARCH_HISTORY_BOOK_TITLE;
                break;
            case 2:
                searchHistoryKey = SEARCH_HISTORY_AUTHOR;
                break;
        }
        // Written with AppGson.GSON, while getSearchHistory reads with a fresh Gson, so both must
        // agree on the SearchHistoryItem JSON shape.
        String historyJson = AppGson.GSON.toJson(searchHistory);
        putPreference(searchHistoryKey.getKey(), historyJson);
    }
    public void setSelectedDrawerItem(int position) {
        putPreferenceByKey(SELECTED_DRAWER_ITEM, position);
    }

    public void setSeriesOwnerTimestamp(Timestamp timestamp) {
        Gson gson = new Gson();
        // Stored as a JSON string of the Timestamp, not as a long value.
        putPreferenceByKey(SERIES_OWNER_TIMESTAMP, gson.toJson(timestamp));
    }

    public void setSeriesSubjectTimestamp(Timestamp timestamp) {
        Gson gson = new Gson();
        putPreferenceByKey(SERIES_SUBJECT_TIMESTAMP, gson.toJson(timestamp));
    }

    public void setTextSize(int textSize) {
        putPreferenceByKey(TEXT_SIZE, textSize);
    }



    public void setWishlistCount(int wishlistCount) {
        // A negative count is saved as 0.
        putPreferenceByKey(WISHLIST_COUNT, Math.max(0, wishlistCount));
    }



    public static enum CardViewMode {SIMPLE, FULL, GRID}

    ;

    public static enum DisplayMode {DAY, NIGHT, OLD}

    ;

    public static enum AnimationStyle {CURL, SLIDE, NONE}

    ;

    public static enum DataStorageOption {INTERNAL, EXTERNAL}

    ;

    public static enum UIItem {
        DEFAULT, DEFAULT_BOLD, TAB, TOAST
    }

    /**
     * toString returns the localized title through ReaderApp.appContext, so printing a constant
     * needs the app context to be set. ScreenOrientation and FontFamily work the same way.
     */
    public enum PageViewType {
        SINGLE(R.string.single_page), CONTINUOUS(R.string.continuous_page);
        private int titleResId;
        PageViewType(int titleResId) {
            this.titleResId = titleResId;
        }
        @Override
        public String toString() {
            return ReaderApp.appContext.getString(titleResId);
        }
    }
    public enum ScreenOrientation {
        AUTO(R.string.screen_orientation_auto), PORTRAIT(R.string.screen_orientation_portrait),
        LANDSCAPE(R.string.screen_orientation_landscape);

        private int titleResId;
        ScreenOrientation(int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public String toString() {
            return ReaderApp.appContext.getString(titleResId);
        }
    }

    /**
     * Each font carries a factor that scales the shared text size. For example, 30 px stored gives
     * (int)(30 * 0.92f) = 27 px for DROIDNASKH.
     */
    public enum FontFamily {
        PARASTU(R.string.font_name_parastu, 1.0f),
        DROIDNASKH(R.string.font_name_droid_naskh, 0.92f),
        VAZIR_LIGHT(R.string.font_name_vazir_light, 0.94f),
        IRAN_SANS_LIGHT(R.string.font_name_iran_sans_light, 0.92f);

        private int titleResId;
        private float factor;
        FontFamily(int titleResId, float factor) {
            this.titleResId = titleResId;
            this.factor = factor;
        }

        public String getFontPath() {
            return MessageBuilder.newBuilderOf("assets://fonts/").append(name().toLowerCase()).append(".ttf").toString();
        }
        public int getTextSize() {
            // Reads the size through the singleton instead of an instance the caller holds.
            return (int) (Configuration.getInstance().getTextSize2() * factor);
        }
        public Typeface getTypeface(Context context) {
            return FontLoader.getInstance().load(context, getFontPath());
        }

        @Override
        public String toString() {
            return ReaderApp.appContext.getString(titleResId);
        }
    }

    public FontFamily getReadingFont() {
        // setReadingFont saves the upper-case name; unknown names fall back to PARASTU.
        String fontFamily = preferences.getString(READING_FONT.getKey(), FontFamily.PARASTU.name());
        try {
            return FontFamily.valueOf(fontFamily.toUpperCase());
        } catch (Exception e) {
            return FontFamily.PARASTU;
        }
    }

    public PageViewType getPageViewType() {
        // Defaults to CONTINUOUS when the value is absent or unparsable.
        String pageViewType = preferences.getString(PAGE_VIEW_TYPE.getKey(), PageViewType.CONTINUOUS.name());
        try {
            return PageViewType.valueOf(pageViewType.toUpperCase());
        } catch (Exception e) {
            return PageViewType.CONTINUOUS;
        }
    }
    public ScreenOrientation getScreenOrientation() {
        try {
            return ScreenOrientation.valueOf(preferences.getString(SCREEN_ORIENTATION.getKey(),
                    ScreenOrientation.AUTO.name().toLowerCase()).toUpperCase());
        } catch (Exception e) {
            return ScreenOrientation.AUTO;
        }
    }

    public int getScrollSpeed() {
        // Clamps the stored speed, default 50, into minScrollSpeed..maxScrollSpeed. For example,
        // 200 reads as 160 and 5 reads as 10.
        return Math.max(minScrollSpeed, Math.min(maxScrollSpeed, preferences.getInt(SCROLL_SPEED.getKey(), 50)));
    }
}
