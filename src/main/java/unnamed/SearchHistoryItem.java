/*
 * A search-history entry wrapping one phrase. toString returns the phrase, so lists and adapters
 * show it as it is.
 */
package unnamed;

/**
 * One phrase of the search history; stored as JSON in the preferences, equal by phrase.
 */
public class SearchHistoryItem {
    public String phrase;

    public SearchHistoryItem(String phrase) {
        this.phrase = phrase;
    }

    public String getPhrase() {
        return phrase;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash depend only on the phrase, so collections treat two items with the
        // same phrase as one entry.
        return obj instanceof SearchHistoryItem && phrase != null
                && phrase.equals(((SearchHistoryItem) obj).phrase);
    }

    @Override
    public int hashCode() {
        return phrase == null ? 0 : phrase.hashCode();
    }

    @Override
    public String toString() {
        return phrase;
    }
}
