/*
 * Built once from a book: keeps its page list and count, then groups the pages by section in order
 * of first appearance.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a book in reading order, and the same pages grouped by section (sections and
 * pageList are parallel).
 */
public class PageData {
    public final List<DbPage> pages;
    public final int count;
    public final List<Section> sections = new ArrayList<>();
    public final List<List<Page>> pageList = new ArrayList<>();

    public PageData(Book book) {
        pages = book.getPages();
        count = pages.size();
        for (DbPage page : pages) {
            // indexOf compares sections with equals in a linear search per page; pages in sections
            // A, A, B give sections [A, B] and pageList [[p0, p1], [p2]], and a section that comes
            // back later adds to its first group.
            int index = sections.indexOf(page.getSection());
            if (index < 0) {
                sections.add(page.getSection());
                pageList.add(new ArrayList<Page>());
                index = sections.size() - 1;
            }
            pageList.get(index).add(page);
        }
    }

    /** The page at the position, or null outside the book. */
    public DbPage get(int position) {
        return position >= 0 && position < count ? pages.get(position) : null;
    }

    /**
     * The page of the number in the section given by number or title, or null when there is none.
     */
    public DbPage findPage(int sectionNo, String sectionTitle, String number) {
        // Returns the first page whose number matches and whose section matches by number or by
        // title; TextUtils.equals counts two nulls as equal.
        for (DbPage page : pages) {
            Section section = page.getSection();
            if (TextUtils.equals(page.getNumber(), number)
                    && (section.getNo() == sectionNo || TextUtils.equals(section.getTitle(), sectionTitle))) {
                return page;
            }
        }
        return null;
    }
}
