/*
 * bind fills the row from a BookData. The click and long-click handlers, registered once in the
 * constructor, act on the series bound last through item, so a tap before any bind does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.util.Date;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * A series in the library list. A tap opens its volume read last (or its first one); a long press
 * offers its details and its removal.
 */
public class LibraryItemHolder extends BaseViewHolder<BookData> implements View.OnClickListener, View.OnLongClickListener {
    public final Configuration.CardViewMode cardViewMode;
    public ItemListener itemListener;
    public BookData item;
    public ImageView coverView;
    public TextView titleView;
    public TextView authorView;

    public LibraryItemHolder(View itemView, Configuration.CardViewMode cardViewMode) {
        super(itemView);
        this.cardViewMode = cardViewMode;
        coverView = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
        authorView = itemView.findViewById(R.id.author);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bind(BookData item) {
        this.item = item;
        CharSequence title = item.getTitle();
        titleView.setText(itemListener != null ? itemListener.highlight(title) : title);
        Author author = item.getAuthor();
        // A series without an author gets an empty line, so a reused holder does not keep the
        // previous row's author.
        authorView.setText(author != null ? author.getFullName() : "");
        ViewUtils.loadImage(null, LibraryDataProvider.getInstance().getCoverUri(item.getId()), coverView);
    }

    @Override
    public void onClick(View v) {
        if (item == null) return;
        List<LibraryDocument> volumes = LibraryDataProvider.getInstance().getSeriesDocuments(item.getId());
        if (volumes.isEmpty()) return;
        // Starts from the first volume and moves to any volume read later; an unread volume (null
        // date) never replaces a read one. With A unread, B read at t2 and C read at t1 < t2, B is
        // chosen; with all unread, A is chosen.
        LibraryDocument volume = volumes.get(0);
        for (LibraryDocument candidate : volumes) {
            Date read = candidate.getLastReadDate();
            if (read != null && (volume.getLastReadDate() == null || read.after(volume.getLastReadDate()))) {
                volume = candidate;
            }
        }
        // The cast when starting the reader requires the row to live in an Activity's context.
        Context context = v.getContext();
        // When the access check on the chosen volume fails, nothing is opened.
        if (!AccessChecker.check(context, volume.getAccessInfo(), true)) return;
        String docId = volume.getId();
        Intent intent = new Intent().putExtra("doc_id", docId).putExtra("doc_title", volume.getTitle());
        // The saved position pairs a section title (first) with a page number (second); each goes
        // into the intent only when non-empty, so a never-read volume opens with just its id and
        // title.
        Pair<String, String> position = volume.getLastReadPosition();
        if (!StringUtils.isEmpty(position.first)) intent.putExtra("section_title", position.first);
        if (!StringUtils.isEmpty(position.second)) intent.putExtra("page_no", position.second);
        // PDF documents, judged by id, always open in the MuPDF activity; other documents open in
        // the scrolling reader when the configured page view type is CONTINUOUS, otherwise in the
        // paged reader.
        intent.setClass(context, LibraryViewUtils.isPdfDocument(docId) ? MuPDFActivity.class
                : Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                ? ScrollViewActivity.class : PageViewActivity.class);
        // the library shows the file explorer prompt when the reader cannot open the files
        ((Activity) context).startActivityForResult(intent, 0);
    }

    @Override
    public boolean onLongClick(View v) {
        if (item == null) return false;
        final Context context = v.getContext();
        PopupMenu menu = new PopupMenu(context, v);
        menu.getMenu().add(0, R.id.details, 0, R.string.library_item_details);
        menu.getMenu().add(0, R.id.remove, 1, R.string.library_item_remove);
        // The series is captured now, so the menu acts on the series shown at the time of the
        // press even if the holder is rebound before a choice is made.
        final BookData series = item;
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.details) {
                    new BookInfoDialog(context, series).show();
                } else {
                    // Every menu item other than details deletes each document of the series
                    // through the book service, one id at a time.
                    for (String docId : LibraryDataProvider.getInstance().getDocumentIdsInSeries(series.getId())) {
                        ReaderApp.getBookService().deleteBook(docId, true, true);
                    }
                }
                return true;
            }
        });
        menu.show();
        return true;
    }
}
