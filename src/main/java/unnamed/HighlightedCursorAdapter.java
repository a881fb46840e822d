/*
 * Filters the texts of itemSource into an in-memory cursor and shows each kept text with the
 * filter string's matches highlighted. The filter query stores its constraint in filterText, and
 * the ViewBinder reads it when binding, so a query must run before rows are bound. With no
 * itemSource the cursor is empty. Marked texts over 250 characters are replaced by excerpts of a
 * few words around each highlight, joined by ellipses.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.text.BreakIterator;
import java.util.Locale;

public class HighlightedCursorAdapter extends SimpleCursorAdapter {
    public static String[] fromColumns;
    public static String[] cursorColumns;
    public Document2 itemSource;
    public CharSequence filterText;
    /**
     * Opaque yellow as ARGB, read each time a row is bound.
     */
    public int highlightColor = 0xffffff00;

    static {
        // fromColumns maps the text column to the single TextView id; cursorColumns adds the _id
        // column that CursorAdapter and getItemId read.
        fromColumns = new String[]{"text"};
        cursorColumns = new String[]{"_id", "text"};
    }

    public HighlightedCursorAdapter(Context context, int layout, int textViewId) {
        // The adapter starts with no cursor; flag 2 is
        // CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
        super(context,
                layout,
                null,
                fromColumns,
                new int[]{textViewId},
                2);

        mFilterQueryProvider = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                filterText = constraint;
                MatrixCursor cursor = new MatrixCursor(cursorColumns);
                if (itemSource != null)
                    for (int i = 0; i < itemSource.getCount(); i++) {
                        CharSequence itemText = itemSource.getText(i);
                        // An item is kept only when the constraint occurs in it at least once, and
                        // its row holds the item id and its text.
                        if (StringUtils.countMatches(itemText, constraint.toString()) > 0) {
                            cursor.addRow(new Object[]{itemSource.getItemId(i), StringUtils.truncate(itemText.toString(), -1)});
                        }
                    }
                return cursor;
            }
        };

        setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int position) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    String[] columns = fromColumns;
                    // The third argument is the cursor column index, so the text column, index 1,
                    // reads cursorColumns[1], which is text.
                    String text = cursor.getString(cursor.getColumnIndexOrThrow(cursorColumns[position]));
                    String query = filterText.toString();
                    int color = highlightColor;
                    String marker = StringUtils.marker;
                    SpannableStringBuilder t = SpannableStringBuilder.valueOf(text);
                    int searchFrom = 0;
                    while (true) {
                        // findMatch yields a start and end pair, and an end not past the start
                        // means there is no further match, which ends the marking loop.
                        Pair match = StringUtils.findMatch(text, query, searchFrom, false);
                        if (((Integer) match.second).intValue() <= ((Integer) match.first).intValue()) {
                            // long texts are cut down to the words around each highlight
                            if (t.length() > 250) {
                                SpannableStringBuilder excerpt = new SpannableStringBuilder();
                                // Word boundaries let each excerpt start and stop on whole words.
                                BreakIterator words = BreakIterator.getWordInstance(new Locale("ar-AE"));
                                words.setText(t.toString());
                                StringUtils.HighlightSpan[] spans = t.getSpans(0, t.length(), StringUtils.HighlightSpan.class);
                                int lastEnd = 0;
                                for (StringUtils.HighlightSpan span : spans) {
                                    int start = t.getSpanStart(span);
                                    // When this span starts after the previous excerpt, step back
                                    // up to contextWords word boundaries, never before lastEnd.
                                    // Otherwise start at lastEnd so shared context is not copied
                                    // twice.
                                    if (start > lastEnd) {
                                        int count = 0;
                                        while (count < StringUtils.contextWords) {
                                            int preceding = words.preceding(start);
                                            if (preceding == -1 || preceding < lastEnd) {
                                                break;
                                            }
                                            count++;
                                            start = preceding;
                                        }
                                    } else {
                                        start = lastEnd;
                                    }
                                    int end = t.getSpanEnd(span);
                                    int count = 0;
                                    // Extend forward by up to contextWords word boundaries,
                                    // stopping early at the end of the text.
                                    while (count < StringUtils.contextWords) {
                                        int following = words.following(end);
                                        if (following == -1) {
                                            break;
                                        }
                                        count++;
                                        end = following;
                                    }
                                    if (end > start) {
                                        // A gap before this piece is shown as an ellipsis. This
                                        // includes a leading one when the first context starts
                                        // after position 0.
                                        if (excerpt.length() >= 0 && start > lastEnd) {
                                            excerpt.append(" ... ");
                                        }
                                        int length = excerpt.length();
                                        excerpt.append(t, start, end);
                                        // Highlights are copied at the excerpt's previous length,
                                        // so they stay on the same words after the shift.
                                        TextUtils.copySpansFrom(t, start, end, StringUtils.HighlightSpan.class, excerpt,
                                                length);
                                    }
                                    lastEnd = end;
                                }
                                // Text left after the last excerpt gets a trailing ellipsis.
                                if (t.length() - lastEnd > 0) {
                                    excerpt.append(" ... ");
                                }
                                t = excerpt;
                            }

                            textView.setText(t);
                            return true;
                        }
                        // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. The next search begins at
                        // this match's end.
                        t.setSpan(new StringUtils.HighlightSpan(color), (Integer) match.first, (Integer) match.second, 34);
                        searchFrom = (Integer) match.second;
                    }
                } else {
                    // Views other than TextView are left untouched but reported as bound, so no
                    // default binding is applied.
                    return true;
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Reads _id from the row at position, and a position the cursor cannot move to gives -1.
        if (mCursor.moveToPosition(position)) {
            int columnIndex = mCursor.getColumnIndex("_id");
            return mCursor.getLong(columnIndex);
        } else {
            return -1;
        }
    }
}
