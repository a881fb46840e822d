/*
 * Checks Configuration's rules for search history, for stored names it doesn't know, and for
 * values it refuses. Each test uses its own Configuration over the test application's preferences.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.search.SearchType;
import org.valrito.util.Language;

import unnamed.SearchHistoryItem;

/** The rules of the settings that every screen reads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh Configuration.
     */
    private final Configuration config = new Configuration(RuntimeEnvironment.getApplication());

    @Test
    public void searchHistoryPutsTheLatestFirstOnceAndKeepsThirty() {
        // Adds "term 0" to "term 30", 31 entries. The limit of 30 drops the oldest, "term 0".
        for (int i = 0; i < 31; i++) {
            config.addSearchHistory("term " + i, SearchType.BOOK_TITLE);
        }
        // The padded phrase is trimmed and moved to the front instead of being added twice. The
        // order becomes term 5, term 30, term 29 … term 6, term 4 … term 1, which is still 30
        // entries.
        config.addSearchHistory(" term 5 ", SearchType.BOOK_TITLE);
        List<SearchHistoryItem> history = config.getSearchHistory(SearchType.BOOK_TITLE);
        assertEquals(30, history.size());
        assertEquals("term 5", history.get(0).getPhrase());
        assertEquals("term 30", history.get(1).getPhrase());
        assertEquals("term 1", history.get(29).getPhrase());
        // History is kept per search type, so author search has none.
        assertEquals(0, config.getSearchHistory(SearchType.BOOK_AUTHOR).size());
    }

    @Test
    public void unknownStoredNamesFallBackToTheDefaults() {
        config.putPreferenceByKey(ConfigKey.DISPLAY_MODE, "purple");
        config.putPreferenceByKey(ConfigKey.READING_FONT, "comic");
        config.putPreferenceByKey(ConfigKey.LANGUAGE, "xx");
        config.putPreferenceByKey(ConfigKey.STORE_VIEW, "simple");
        assertEquals(Configuration.DisplayMode.DAY, config.getDisplayMode());
        assertEquals(Configuration.FontFamily.PARASTU, config.getReadingFont());
        assertEquals(Language.fa, config.getLanguage());
        assertEquals(Configuration.CardViewMode.SIMPLE, config.getStoreViewMode());
    }

    @Test
    public void onlyPlainValuesAreStored() {
        // 500 is above the limit, and reading back gives maxScrollSpeed.
        config.putPreferenceByKey(ConfigKey.SCROLL_SPEED, 500);
        assertEquals(Configuration.maxScrollSpeed, config.getScrollSpeed());
        // An array is refused with IllegalArgumentException, and nothing is written under its key.
        assertThrows(IllegalArgumentException.class, () -> config.putPreference("list", new int[0]));
        assertFalse(config.preferences.contains("list"));
    }
}
