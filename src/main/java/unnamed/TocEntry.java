/*
 * Maps a row of the TableOfContent table through ORMLite and presents it as a BookTree node,
 * holding its parent and its document section as foreign references. The parent is refreshed from
 * the database on each getParent call, while children are queried once by ParentId in Id order and
 * then cached. Sibling lookups use the parent's child list. getFollowingEntries selects a range of
 * Ids bounded by the next sibling found while climbing. getUrl turns the start offset into a text
 * offset inside the section and packs it into a book URI.
 */
package unnamed;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Story;

@DatabaseTable(tableName = "TableOfContent")
public class TocEntry extends BaseDaoEnabled<TocEntry, Integer> implements BookTree {
    @DatabaseField(id = true, columnName = "Id")
    private int entryId;
    @DatabaseField(columnName = "ParentId", foreign = true)
    private TocEntry parentEntry;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "LevelNo")
    private int level;
    @DatabaseField(columnName = "StartOffset")
    private int startOffset;
    @DatabaseField(columnName = "EndOffset")
    private int endOffset;
    @DatabaseField(columnName = "DocItemId", foreign = true)
    private DbSection docItem;

    @Override
    public int getLevel() {
        return level;
    }

    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public BookTree getParent() {
        try {
            // A foreign field holds only its id until refreshed; for a root entry parentEntry is
            // null, so the call throws, the trace is printed and null is returned.
            parentEntry.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentEntry;
    }

    @Override
    public int getDepthFrom(BookTree parent) {
        // Climbs from the argument toward the root until it meets this entry: a grandchild of this
        // gives 2, and -1 means this entry is not on the argument's path up.
        int depth = 0;
        BookTree entry = parent;
        while (entry != null && !entry.equals(this)) {
            entry = entry.getParent();
            depth++;
        }
        if (entry == null)
            return -1;
        return depth;
    }


    @Override
    public BookTree getNextSibling() {
        BookTree parent = getParent();
        if (parent == null)
            return null;
        TocEntry tocEntry = (TocEntry) parent;
        int myIndex = tocEntry.getChildren().indexOf(this);
        // With three children, index 2 exceeds 3 - 2 = 1, so the last child has no next sibling.
        if (myIndex < 0 || myIndex > tocEntry.getChildCount() - 2)
            return null;
        return tocEntry.getChildren().get(myIndex + 1);
    }


    @Override
    public String getUrl() {
        Book docData = Book.from(getDao().getConnectionSource());
        DbSection tree = null;
        try {
            // When docItem is null this throws; the exception is caught, and the null check below
            // then picks a fallback.
            docItem.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.docItem == null) {
            if (this.getParent() != null) {
                return ((TocEntry) this.getParent()).getUrl();
            }

            tree = docData.getFirstItem(Story.MainText);
        } else {
            tree = this.docItem;
        }

        // The offset is the trimmed length of the section text up to startOffset, so whitespace at
        // either end is not counted: "  Hello " gives 5.
        StoryRangeText rangeText = new StoryRangeText(tree, 0, tree, this.startOffset);
        String text = rangeText.getPlainText();
        final int offset = text.trim().length();

        Uri.Builder uribuilder = new Uri.Builder();
        ArchiveDocumentInfo.BookFormatInfo format = docData.getFormatInfo();
        uribuilder.authority("book").appendPath(format.getBookId()).appendPath("text").appendQueryParameter("doc_format", docData.getFormat().name().toLowerCase())
                .appendQueryParameter("doc_id", docData.getDocId()).appendQueryParameter("item_no", tree.getItemNo()).appendQueryParameter("offset", String.valueOf(offset));

        return uribuilder.build().toString();
    }

    @Override
    public BookTree getChildAt(int i) {
        return getChildren().get(i);
    }

    @Override
    public boolean equals(Object x) {
        if (x instanceof TocEntry) {
            TocEntry tocEntry = (TocEntry) x;
            // Ids are compared only when EntityComparer.isSame accepts the pair.
            if (EntityComparer.isSame(this, tocEntry)) {
                return entryId == tocEntry.entryId;
            }
        }
        return false;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isLeaf() {
        // Calling this loads the children if they are not cached yet.
        return getChildCount() <= 0;
    }

    @Override
    public int indexOfChild(BookTree x) {
        return getChildren().indexOf(x);
    }

    /**
     * Null until the first getChildren call and never reloaded after that; a failed query caches
     * an empty list.
     */
    public List<BookTree> children;

    @Override
    public List<BookTree> getChildren() {
        if (children == null) {
            QueryBuilder<TocEntry, Integer> queryBuilder = getDao().queryBuilder();
            try {
                queryBuilder.where().eq("ParentId", this);
                queryBuilder.orderBy("Id", true);
                children = new ListWrapper<BookTree>(queryBuilder.query());
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
                children = new ArrayList<>();
            }
        }
        return children;
    }

    @Override
    public int getChildCount() {
        return getChildren().size();
    }

    @Override
    public List<BookTree> getFollowingEntries(boolean includeMe) {
        BookTree next = null;
        BookTree parent = this;
        // Finds the next sibling of this entry or of its nearest ancestor that has one; the loop
        // ends with next null once it passes the root.
        while (parent != null && next == null) {
            next = parent.getNextSibling();
            if (next == null)
                parent = parent.getParent();
        }
        QueryBuilder<TocEntry, Integer> queryBuilder = getDao().queryBuilder();
        try {
            Where<TocEntry, Integer> where = queryBuilder.where();
            if (includeMe) {
                where.ge("Id", entryId);
            } else {
                where.gt("Id", entryId);
            }
            // With Id 5, includeMe true and a next entry of Id 9, the query returns Ids 5 through
            // 8; with no next entry, every later Id is included.
            if (next != null) {
                where.and().lt("Id", ((TocEntry) next).entryId);
            }
            queryBuilder.orderBy("Id", true /*Ascending*/);
            return new ListWrapper<BookTree>(queryBuilder.query());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<BookTree>();
    }

}
