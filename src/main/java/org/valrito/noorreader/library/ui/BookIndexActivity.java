package org.valrito.noorreader.library.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.view.CommentItemView;
import org.valrito.noorreader.library.ui.view.TreeListView;
import org.valrito.noorreader.view.PageMarkItemView;
import org.valrito.widget.Direction;

import unnamed.BaseActivity;
import unnamed.Book;
import unnamed.BookTree;
import unnamed.ContentItem;
import unnamed.DocumentFactory;
import unnamed.LastPositionSaver;
import unnamed.PageMark;
import unnamed.StoryRangeText;
import unnamed.TreeListAdapter;

/**
 * The index of an open book: its table of contents, opened at the chapter of the given item, and
 * the bookmarks and notes of its series; choosing one opens the book there.
 */
public class BookIndexActivity extends BaseActivity {

    public Book book;
    public TreeListView treeView;
    public ViewFlipper pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);
        enableParentActivity(true);
        setTitle(R.string.toc_title);

        String docId = getIntent().getStringExtra("doc_id");
        try {
            book = findBook(docId);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        treeView = findViewById(R.id.toc_tree);
        treeView.firstAdapter = new TreeListAdapter(this);
        treeView.secondAdapter = new TreeListAdapter(this);
        treeView.setDirection(book.getLayoutContext().isRtlContext() ? Direction.RTL : Direction.LTR);
        BookTree root = book.getOutlineTree();
        if (root != null) {
            treeView.openNode(findChapter(root, getIntent().getStringExtra("item_no")));
        }

        pages = findViewById(R.id.book_index_pages);
        TabLayout tabs = findViewById(R.id.book_index_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.toc_title));
        tabs.addTab(tabs.newTab().setText(R.string.bookmarks));
        tabs.addTab(tabs.newTab().setText(R.string.comments));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pages.setDisplayedChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        String seriesId = book.getBookInfo().getSeriesId();
        showPageMarks((ListView) findViewById(R.id.page_mark_list), LibraryDataProvider.getInstance().getPageMarks(seriesId));
        showComments((ListView) findViewById(R.id.comment_list), LibraryDataProvider.getInstance().getCommentsForVolumes(seriesId));
    }

    /** The reader's open book of the id, or the library's. */
    public static Book findBook(String docId) throws Exception {
        for (Book open : DocumentFactory.getDocuments()) {
            if (open.isOpen() && open.getDocId().equals(docId)) {
                return open;
            }
        }
        return LibraryDataProvider.getInstance().openDocument(docId);
    }

    /** The node whose children hold the chapter of the item, or the root. */
    public final BookTree findChapter(BookTree root, String itemNo) {
        if (itemNo == null) {
            return root;
        }
        ContentItem item = book.getContentItem(itemNo);
        BookTree chapter = item == null ? null : ((StoryRangeText) item.getRange()).findPreviousMark();
        return chapter != null && chapter.getParent() != null ? chapter.getParent() : root;
    }

    public final void showPageMarks(ListView list, final List<PageMark> marks) {
        list.setAdapter(new ArrayAdapter<PageMark>(this, R.layout.page_mark_item, marks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PageMarkItemView view = convertView != null ? (PageMarkItemView) convertView
                        : (PageMarkItemView) LayoutInflater.from(getContext()).inflate(R.layout.page_mark_item, parent, false);
                view.setItem(getItem(position));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PageMark mark = marks.get(position);
                open(mark.getVolumeId(), mark.getSectionNumber(), mark.getSectionTitle(), mark.getPageNumber());
            }
        });
    }

    public final void showComments(ListView list, final List<Comment> comments) {
        list.setAdapter(new ArrayAdapter<Comment>(this, R.layout.comment_item, comments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommentItemView view = convertView != null ? (CommentItemView) convertView
                        : (CommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.comment_item, parent, false);
                Comment comment = getItem(position);
                view.titleView.setText(comment.getQuote());
                view.subtitleView.setText(comment.getNote());
                view.dateView.setText(DateFormat.getDateInstance().format(comment.getDate()));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment comment = comments.get(position);
                open(comment.getVolumeId(), comment.getVolumeIndex(), comment.getVolumeTitle(), comment.getStartNumber());
            }
        });
    }

    public final void open(String docId, int sectionNo, String sectionTitle, String pageNumber) {
        LastPositionSaver position = new LastPositionSaver(docId);
        position.sectionNo = sectionNo;
        position.sectionTitle = sectionTitle;
        position.pageNumber = pageNumber;
        position.launch(this);
    }
}
