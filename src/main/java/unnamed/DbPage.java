/*
 * Maps a row of the Page table and finds, for each story, the stretch of text the page covers. The
 * position comes from the id, and the index within the section comes from a count query.
 * getDocumentRange builds the stretch from two ItemPosition rows joined to the story's DocItem
 * rows: the page's first start, and the next start after it. getTextSource and getContentItem both
 * go through that method, so every call runs fresh queries. Database errors are printed and become
 * 0 or null.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.valrito.nbk.domain.Story;

/**
 * A row of the Page table of a book's content database. Pages have the ids 1..n in reading order;
 * where a page's text of a story begins is kept in ItemPosition, and it runs up to where the next
 * page's text of that story begins.
 */
@DatabaseTable(tableName = "Page")
public class DbPage extends BaseDaoEnabled<DbPage, Integer> implements Page {
    @DatabaseField(id = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "SectionId", foreign = true, foreignAutoRefresh = true)
    private Section section;
    @DatabaseField(columnName = "Number")
    private String number;

    public int getId() {
        return id;
    }

    @Override
    public int getPosition() {
        // Ids start at 1 in reading order, so page 1 is position 0 and page 12 is position 11.
        return id - 1;
    }

    @Override
    public int getIndex() {
        try {
            // Counts the pages of the same section that have smaller ids. For example, in a
            // section holding pages 5 to 9, page 7 gets index 2. An error yields 0, the same as
            // the section's first page.
            return (int) getDao().queryBuilder().where().eq("SectionId", section).and().lt("Id", id).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public PageTextSource getTextSource(Story story) {
        return getDocumentRange(story);
    }

    @Override
    public ContentItem getContentItem(Story story) {
        // The cast holds because getDocumentRange only builds StoryRangeText; null when the page
        // has no text of the story.
        StoryRangeText range = (StoryRangeText) getDocumentRange(story);
        return range == null ? null : range.startItem;
    }

    /**
     * The page's text of the story, or null when the page has none.
     */
    @Override
    public DocumentRange getDocumentRange(Story story) {
        try {
            ConnectionSource source = getDao().getConnectionSource();
            // The DAOs are made on the page's own connection, so the queries run against the same
            // book database.
            Dao<ItemPosition, Long> positionDao = DaoManager.createDao(source, ItemPosition.class);
            Dao<DbSection, Long> itemDao = DaoManager.createDao(source, DbSection.class);

            // Limits the join to the DocItem rows of this story, so positions of other stories on
            // the same page are skipped.
            QueryBuilder<DbSection, Long> storyItems = itemDao.queryBuilder();
            storyItems.where().eq("Story", story);
            QueryBuilder<ItemPosition, Long> startQuery = positionDao.queryBuilder();
            startQuery.where().eq("PageId", id);
            // Takes the earliest position of the page in document order: lowest DocItem id first,
            // then lowest offset within that item.
            startQuery.join(storyItems).orderBy("DocItemId", true).orderBy("Offset", true);
            ItemPosition start = startQuery.queryForFirst();
            if (start == null) {
                return null;
            }

            // A new story filter is built for the second query, because the first builder is
            // already joined into startQuery.
            storyItems = itemDao.queryBuilder();
            storyItems.where().eq("Story", story);
            QueryBuilder<ItemPosition, Long> nextQuery = positionDao.queryBuilder();
            // Matches the first position of the story after start on any page: a later DocItem, or
            // the same DocItem at a greater offset. For example, with start at item 40 offset 120,
            // item 40 offset 300 comes before item 41 offset 0.
            Where<ItemPosition, Long> where = nextQuery.where();
            where.or(where.gt("DocItemId", start.getDocItem().getId()),
                    where.and(where.eq("DocItemId", start.getDocItem().getId()), where.gt("Offset", start.getOffset())));
            nextQuery.join(storyItems).orderBy("DocItemId", true).orderBy("Offset", true);
            ItemPosition next = nextQuery.queryForFirst();

            if (next != null) {
                // The page's text runs from its own start up to the next recorded start.
                return new StoryRangeText(start.getDocItem(), start.getOffset(), next.getDocItem(), next.getOffset());
            }
            // With no later start, this page holds the story's end, so the range runs to the end
            // of the content of the story's highest-id item.
            DbSection last = itemDao.queryBuilder().orderBy("Id", false).where().eq("Story", story).queryForFirst();
            return new StoryRangeText(start.getDocItem(), start.getOffset(), last, last.getContent().length());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the row id alone, so pages loaded by separate queries compare equal.
        return o instanceof DbPage && ((DbPage) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
