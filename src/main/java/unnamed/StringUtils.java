/*
 * Groups null-tolerant emptiness and blankness tests, a direction check based on the first strong
 * character, digit localisation through PersianTextUtils, and substring search. findMatch returns
 * (start, end) pairs and lowers both strings when case is ignored. countMatches chains findMatch,
 * restarting each search at the end of the previous match.
 */
package unnamed;

import android.text.style.BackgroundColorSpan;
import android.util.Pair;

/**
 * Null-safe string checks, and the substring matching and highlighting of the search suggestions.
 */
public class StringUtils {
    /** Marks text left out of an excerpt. */
    public static String marker = " ... ";
    /** Words of context kept on each side of a highlight in an excerpt. */
    public static int contextWords = 5;

    /** Background highlight of a matched part of a text. */
    public static class HighlightSpan extends BackgroundColorSpan {
        public HighlightSpan(int color) {
            super(color);
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        // trim drops leading and trailing characters up to a space, so "  \t" counts as blank.
        return text == null || text.trim().length() == 0;
    }

    public static boolean hasText(String text) {
        return !isBlank(text);
    }

    /** True when the first character with a strong direction is right-to-left. */
    public static boolean isRtlText(String text) {
        if (text != null) {
            // Weak and neutral characters such as digits, spaces and punctuation are skipped; for
            // "(abc" the '(' is passed over and 'a' returns false. Text with no strong character
            // also gives false.
            for (int i = 0; i < text.length(); i++) {
                byte direction = Character.getDirectionality(text.charAt(i));
                if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    return true;
                }
                if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    return false;
                }
            }
        }
        return false;
    }

    /** The text with its digits in the numerals of a language; see PersianTextUtils.localize. */
    public static String formatForDisplay(String text, int language) {
        return PersianTextUtils.localize(text, language);
    }

    /**
     * Returns the same as formatForDisplay.
     */
    public static String truncate(String text, int language) {
        return PersianTextUtils.localize(text, language);
    }

    /**
     * The next occurrence of query in text at or after from, as a (start, end) pair; (-1, -1) when
     * there is none or the query is empty.
     */
    public static Pair<Integer, Integer> findMatch(String text, String query, int from, boolean caseSensitive) {
        if (text != null && query != null && query.length() > 0) {
            String haystack = caseSensitive ? text : text.toLowerCase();
            String needle = caseSensitive ? query : query.toLowerCase();
            // A negative from is treated as 0. Example: text "Abcabc", query "BC", from 2,
            // ignoring case: "bc" is found at index 4 of "abcabc", giving (4, 6).
            int start = haystack.indexOf(needle, Math.max(0, from));
            if (start >= 0) {
                return new Pair<>(start, start + needle.length());
            }
        }
        return new Pair<>(-1, -1);
    }

    /** Non-overlapping occurrences of query in text, ignoring case. */
    public static int countMatches(CharSequence text, String query) {
        if (text == null) {
            return 0;
        }
        String value = text.toString();
        int count = 0;
        Pair<Integer, Integer> match = findMatch(value, query, 0, false);
        // (-1, -1) ends the loop, as does an empty or null query. For "aaaa" and "aa" the matches
        // are (0, 2) and (2, 4); the search from 4 then fails, so the count is 2.
        while (match.second > match.first) {
            count++;
            match = findMatch(value, query, match.second, false);
        }
        return count;
    }
}
