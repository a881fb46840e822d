/*
 * Turns MuPDF's flat outline, in which each item carries only a level, into a tree built on
 * demand. A PdfOutline owns the item array and each Node is just an index into it, so structure is
 * found by scanning forward from that index. A node's children are computed once and cached, and
 * two nodes are equal when they share an index within the same outline.
 */
package unnamed;

import android.net.Uri;

import com.artifex.mupdfdemo.OutlineItem;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TitleType;

/**
 * Builds book outlines from other sources than the content database.
 */
public final class OutlineHelper {

    private OutlineHelper() {
    }

    /**
     * The outline of a PDF volume from MuPDF's flat, level-tagged list of items.
     */
    public static class PdfOutline {
        public final ArchiveInfo documentInfo;
        public final OutlineItem[] items;

        public PdfOutline(ArchiveInfo documentInfo, OutlineItem[] items) {
            this.documentInfo = documentInfo;
            // A null array becomes empty, so the root then has no children and counts as a leaf.
            this.items = items == null ? new OutlineItem[0] : items;
        }

        /**
         * Node 0 is the root (the document); node i &gt; 0 stands for items[i - 1].
         */
        public class Node implements BookTree {
            public final int index;
            public final Node parent;
            /**
             * Null until getChildren first runs, then the cached list it returns from then on.
             */
            public List<BookTree> children;

            public Node(int index, Node parent) {
                this.index = index;
                this.parent = parent;
            }

            public OutlineItem getItem() {
                return index == 0 ? null : items[index - 1];
            }

            @Override
            public String getTitle() {
                return index == 0 ? documentInfo.getTitle(TitleType.MAIN) : getItem().title;
            }

            @Override
            public int getLevel() {
                // The root gets level -1, so every item of level 0 or more lies below it.
                return index == 0 ? -1 : getItem().level;
            }

            @Override
            public BookTree getParent() {
                return parent;
            }

            @Override
            public int getDepthFrom(BookTree node) {
                // Counts steps up the parent chain from node until this one is reached: 0 for the
                // node itself, 2 for a grandchild, and -1 when this node is not on that chain.
                int depth = 0;
                BookTree entry = node;
                while (entry != null && !entry.equals(this)) {
                    entry = entry.getParent();
                    depth++;
                }
                return entry == null ? -1 : depth;
            }

            @Override
            public BookTree getNextSibling() {
                if (parent == null) return null;
                // indexOfChild compares with equals, so this node is found in the parent's cached
                // list by its index.
                int i = parent.indexOfChild(this);
                return i < 0 || i + 1 >= parent.getChildCount() ? null : parent.getChildAt(i + 1);
            }

            /**
             * The index after the last item of this node's subtree.
             */
            public int getSubtreeEnd() {
                // Skips forward while items are deeper than this node and returns the node index
                // just past them. With levels [0, 1, 1, 0], node 1 stops at items[3] and returns
                // 4; the root runs off the end and returns items.length + 1, here 5.
                int level = getLevel();
                int end = index;
                while (end < items.length && items[end].level > level) end++;
                return end + 1;
            }

            @Override
            public List<BookTree> getChildren() {
                if (children == null) {
                    children = new ArrayList<>();
                    int level = getLevel();
                    // Only items exactly one level deeper become children; deeper ones are reached
                    // through those children. With levels [0, 1, 1, 0] the root gets nodes 1 and
                    // 4, and node 1 gets nodes 2 and 3.
                    for (int j = index; j < items.length && items[j].level > level; j++) {
                        if (items[j].level == level + 1) children.add(new Node(j + 1, this));
                    }
                }
                return children;
            }

            @Override
            public int getChildCount() {
                return getChildren().size();
            }

            @Override
            public BookTree getChildAt(int i) {
                return getChildren().get(i);
            }

            @Override
            public int indexOfChild(BookTree child) {
                return getChildren().indexOf(child);
            }

            @Override
            public boolean isLeaf() {
                return getChildCount() == 0;
            }

            /**
             * book/&lt;series id&gt;/page?doc_format=pbk&amp;doc_id=..&amp;page_no=.. (the root opens page 0).
             */
            @Override
            public String getUrl() {
                String documentId = documentInfo.getId();
                return new Uri.Builder().authority("book").appendPath(BookIdUtils.getSeriesId(documentId)).appendPath("page")
                        .appendQueryParameter("doc_format", "pbk")
                        .appendQueryParameter("doc_id", documentId)
                        .appendQueryParameter("page_no", String.valueOf(index == 0 ? 0 : getItem().page))
                        .build().toString();
            }

            @Override
            public List<BookTree> getFollowingEntries(boolean includeMe) {
                List<BookTree> entries = new ArrayList<>();
                if (includeMe) entries.add(this);
                int end = getSubtreeEnd();
                // These nodes are made without a parent, so getNextSibling returns null for them,
                // yet by equals they still match the tree's nodes of the same index.
                for (int i = index + 1; i < end; i++) entries.add(new Node(i, null));
                return entries;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof Node && ((Node) o).index == index && ((Node) o).getOutline() == PdfOutline.this;
            }

            @Override
            public int hashCode() {
                // The hash is the index alone, which agrees with equals since equal nodes share an
                // index.
                return index;
            }

            public PdfOutline getOutline() {
                return PdfOutline.this;
            }
        }
    }
}
