/*
 * Serves rendered text items for one language from a per-session database. The constructor picks
 * the content and table-of-contents table names from the capitalized language name, loads every
 * content row at once, and records the language direction. getText renders an item for that
 * direction and then passes the result through each registered span filter.
 */
package unnamed;

import android.content.Context;
import android.text.Spanned;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.valrito.util.Language;

public class ContentAdapter implements Document2<ContentItem2> {

    public DatabaseHelper database;
    public List<ContentItem2> items;
    public Vector<SpanProcessor> filters;


    public boolean rtl;
    public TextBuilder renderer;

    public ContentAdapter(Context context, String session, Language language, TextBuilder renderer) {
        // capitalize the first letter of the language name
        String languageName = language.name();
        // Capitalizes the first letter, so "english" becomes "English" and the table names become
        // "ContentEnglish" and "TocEnglish".
        if (languageName != null) {
            int length = languageName.length();
            if (length != 0) {
                char first = languageName.charAt(0);
                if (!Character.isTitleCase(first)) {
                    languageName = new StringBuilder(length).append(Character.toTitleCase(first)).append(languageName.substring(1))
                            .toString();
                }
            }
        }
        DatabaseHelper db = database = new DatabaseHelper(context, session, MessageBuilder.concat("Content", languageName), MessageBuilder.concat("Toc", languageName));
        List<ContentItem2> list;
        // Any query failure is printed and leaves items null.
        try {
            list = db.ormHelper.getDao(ContentItem2.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        } catch (Exception e)
        {
            e.printStackTrace();
            list = null;
        }
        items = list;
        rtl = language.isRtlContext();
        this.renderer = renderer;
        filters = new Vector<SpanProcessor>();
    }

    @Override
    public CharSequence getText(int position) {
        TextBuilder builder = renderer;
        ContentItem2 item = items.get(position);
        LayoutDirection direction = rtl ? LayoutDirection.RTL : LayoutDirection.LTR;
        Spanned spanRtl = builder.render(item.getText(), direction, null);
        // Filters run in insertion order, each one receiving the previous filter's output.
        for (SpanProcessor filter : filters) {
            spanRtl = filter.process(spanRtl);
        }
        return spanRtl;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isRtl() {
        return rtl;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Linear search by id. An unknown id returns 0, which cannot be told apart from the first
     * position.
     */
    public int getItemPosition(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Queried on each call rather than cached; any failure returns null.
     */
    public List<TocItem> getTocEntries() {
        DatabaseHelper db = database;
        try {
            return db.ormHelper.getDao(TocItem.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
