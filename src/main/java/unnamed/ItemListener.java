/*
 * Colours each match of the stored query in a row's text by laying a ForegroundColorSpan over a
 * SpannableString copy, plus a BackgroundColorSpan when a background colour is set. setQuery and
 * search do the same thing. Matching is done by PersianTextUtils.indexOf, and each mark is exactly
 * as long as the query, cut at the end of the text.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Marks the search query in the texts of list rows.
 */
public class ItemListener {
    public String query = "";
    public int highlightColor = Color.RED;
    public int backgroundColor = Color.TRANSPARENT;

    public void setQuery(String query) {
        // Null becomes "", which highlight treats as nothing to mark.
        this.query = query == null ? "" : query;
    }

    public void search(String query) {
        setQuery(query);
    }

    /**
     * The text with every occurrence of the query coloured.
     */
    public CharSequence highlight(CharSequence text) {
        if (text == null || StringUtils.isEmpty(query)) return text;
        SpannableString result = new SpannableString(text);
        String plain = text.toString();
        int from = 0;
        int at;
        while ((at = PersianTextUtils.indexOf(plain.substring(from), query)) >= 0) {
            // at is relative to the substring, so from is added back; for example, from 5 and at 3
            // mark from index 8.
            int start = from + at;
            int end = Math.min(plain.length(), start + query.length());
            result.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (backgroundColor != Color.TRANSPARENT) {
                result.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The next search starts after this mark, so marks never overlap, and the break stops
            // once the text is used up.
            from = end;
            if (from >= plain.length()) break;
        }
        return result;
    }
}
