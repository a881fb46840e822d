/*
 * Rewrites Latin digits as the Persian or Arabic-Indic digits a Language picks, folds search text
 * to one letter and digit form, cuts text to a length and converts between char indexes and
 * code-point offsets. The int-language methods all go through localize, which resolves the
 * language and calls formatForLanguage; most other digit methods only forward to these two.
 * indexOf builds on normalizeQuery: it matches on folded copies, then walks the original text to
 * map the match back.
 */
package unnamed;

import org.valrito.noorreader.app.Configuration;
import org.valrito.util.Language;

/**
 * Display helpers for Persian and Arabic text: digits in the reader's numerals, letter
 * normalization, word counts and length limits, and code-point offsets of stored positions.
 */
public class PersianTextUtils {

    /**
     * The text with its Latin digits in the numerals of a language: language is a Language
     * ordinal, or -1 for the configured language. Null gives an empty string.
     */
    public static String localize(String text, int language) {
        // Any value outside the ordinals falls back to the configured language, not just -1: a
        // value of Language.values().length or more does the same.
        Language target = language < 0 || language >= Language.values().length
                ? Configuration.getInstance().getLanguage() : Language.values()[language];
        return formatForLanguage(text, target);
    }

    /** The text with its Latin digits in the numerals of language (Persian or Arabic-Indic). */
    public static String formatForLanguage(String text, Language language) {
        if (text == null) {
            return "";
        }
        char zero;
        if (language == Language.fa) {
            zero = '\u06F0';
        } else if (language == Language.ar) {
            zero = '\u0660';
        } else {
            // Any other language gets the very same string back, with its digits untouched.
            return text;
        }
        // one character is replaced by one, so offsets into the text stay valid
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                // Both digit ranges run in order from their zero, so '7' becomes zero + 7: U+06F7
                // for Persian, U+0667 for Arabic.
                chars[i] = (char) (zero + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    public static String localizeNumbers(String text, Language language) {
        return formatForLanguage(text, language);
    }

    public static String localizeDigits(String text, int language) {
        return localize(text, language);
    }

    public static String format(String text, int language) {
        return localize(text, language);
    }

    public static String formatNumber(String text, int language) {
        return localize(text, language);
    }

    public static String formatValue(String text, int language) {
        return localize(text, language);
    }

    public static String pad(String text, int language) {
        return localize(text, language);
    }

    public static String toDisplayText(String text, int language) {
        return localize(text, language);
    }

    /** The value as localized text; null gives an empty string. */
    public static String toStringOrDefault(Object value, int language) {
        return localize(value == null ? null : String.valueOf(value), language);
    }

    public static String normalize(String text, int language) {
        return localize(text, language);
    }

    public static String normalize(String text) {
        return localize(text, -1);
    }

    /** The text as converter gives it. */
    public static String convert(String text, TextConverter converter) {
        return converter.convert(text);
    }

    /**
     * A search phrase in the form the index holds: Arabic yeh and kaf as their Persian letters,
     * Persian and Arabic digits as Latin ones, runs of white space as one space, trimmed.
     */
    public static String normalizeQuery(String text) {
        if (text == null) {
            return null;
        }
        // Each char maps to exactly one char, so the built copy has the input's length until the
        // trim and collapse at the end.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u064A' || c == '\u0649') {
                c = '\u06CC';
            } else if (c == '\u0643') {
                c = '\u06A9';
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            builder.append(c);
        }
        // Example: "  a \t b " becomes "a b".
        return builder.toString().trim().replaceAll("\\s+", " ");
    }

    /** Position of phrase in text, comparing normalized letters and ignoring case; -1 if absent. */
    public static int indexOf(String text, String phrase) {
        if (text == null || phrase == null) {
            return -1;
        }
        int index = normalizeQuery(text).toLowerCase().indexOf(normalizeQuery(phrase).toLowerCase());
        if (index < 0) {
            return -1;
        }
        // map the index in the trimmed, collapsed copy back onto the text
        String spaces = " \t\n\013\f\r";
        int i = 0;
        while (i < text.length() && text.charAt(i) <= ' ') {
            i++;
        }
        // Leading characters up to the space were skipped above, as trim dropped them. Each char
        // of the copy before the match then stands for one original char or one whole white-space
        // run. Example: text "  a  b c", phrase "c": the copy "a b c" matches at 4, and i starts
        // at 2 and steps over a, the run at 3 to 4, b and the space at 6, ending at 7, where text
        // has 'c'. An empty phrase matches at 0 and gives the first index past the leading white
        // space.
        for (int k = 0; k < index; k++) {
            if (spaces.indexOf(text.charAt(i)) >= 0) {
                while (i < text.length() && spaces.indexOf(text.charAt(i)) >= 0) {
                    i++;
                }
            } else {
                i++;
            }
        }
        return i;
    }

    /** Words of the text, separated by white space. */
    public static int countWords(String text) {
        String trimmed = text == null ? "" : text.trim();
        // Trimming first keeps split from yielding an empty leading token; "a  b\tc" gives 3, and
        // null or blank text gives 0.
        return trimmed.length() == 0 ? 0 : trimmed.split("\\s+").length;
    }

    /** The first maxLength characters of the text. */
    public static String limitLength(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    public static String truncateText(String text, int maxLength) {
        return limitLength(text, maxLength);
    }

    /** At most maxLength characters, ending in an ellipsis when the text was cut. */
    public static String abbreviate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // One char is given up for the ellipsis, so the result is maxLength long: "abcdef" with 4
        // gives "abc…".
        return text.substring(0, Math.max(0, maxLength - 1)) + '\u2026';
    }

    /** The stored offset (in code points) of a char index of the text. */
    public static int toCharOffset(String text, int index) {
        // The index is first clamped to 0..length. A supplementary character is two chars but one
        // code point, so in such a character followed by "a", index 3 gives 2.
        return text.codePointCount(0, Math.max(0, Math.min(index, text.length())));
    }

    /** The char index of a stored offset (in code points), clamped to the text. */
    public static int toCharIndex(String text, int offset) {
        int count = text.codePointCount(0, text.length());
        // The inverse of toCharOffset, with the offset clamped to 0..code-point count: in the same
        // text, offset 1 gives index 2.
        return text.offsetByCodePoints(0, Math.max(0, Math.min(offset, count)));
    }

    public static int toPosition(String text, int offset) {
        return toCharIndex(text, offset);
    }
}
