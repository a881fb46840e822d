/*
 * Looks the series up in the library first, and fills dialog_book_info straight from the library's
 * data with no network call. When the library has no such series, a StoreItemPlanarView fragment
 * is added at once. A background task then asks the store for that single id and binds the first
 * book it returns to the fragment. Without a series id, or when the store gives nothing usable,
 * the activity finishes.
 */
package org.valrito.noorreader.store.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

import unnamed.Author;
import unnamed.BackgroundTask;
import unnamed.BaseActivity3;
import unnamed.BookData;
import unnamed.BookManager;
import unnamed.ListResult;
import unnamed.MessageBuilder;
import unnamed.ViewUtils;

/**
 * The details of one series (extra "series_id"): its cover, title and author as the library
 * holds them. A series the library does not hold is shown as the store has it, on its store page;
 * one the store does not have either closes the screen.
 */
public class BookDetailActivity extends BaseActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String seriesId = getIntent().getStringExtra("series_id");
        // A null id skips the library lookup, so series is null and the next branch sees the
        // missing id.
        BookData series = seriesId == null ? null : LibraryDataProvider.getInstance().getSeries(seriesId);
        if (series == null) {
            if (seriesId == null) {
                finish();
                return;
            }
            final StoreItemPlanarView page = new StoreItemPlanarView();
            // commitNow attaches the fragment at once, so it exists before the task's result can
            // reach bindItem.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            new BackgroundTask<Void, Void, ListResult<BookManager>>() {
                @Override
                public ListResult<BookManager> doInBackground(Void... params) {
                    StoreService service = StoreService.getInstance();
                    // The store query is narrowed to the one series id, passed under the
                    // BookIDStringList key.
                    StoreService.QueryParams query = MessageBuilder.beginStoreAction(service, service);
                    query.params.put("BookIDStringList", seriesId);
                    return service.executeList(service.bookApi.getStoreBooks(query.params));
                }

                @Override
                public void onPostExecute(ListResult<BookManager> result) {
                    // A failure, a null list or an empty list closes the screen; only the first
                    // book of a non-empty list is shown.
                    if (result == null || result.hasError() || result.getData() == null || result.getData().isEmpty()) {
                        finish();
                        return;
                    }
                    setTitle(result.getData().get(0).getTitle());
                    page.bindItem(result.getData().get(0));
                }
            }.execute();
            // Returns so that the library layout below is not set over the fragment.
            return;
        }
        setContentView(R.layout.dialog_book_info);
        setTitle(series.getTitle());
        ((TextView) findViewById(R.id.title)).setText(series.getTitle());
        // An author that is not known shows an empty line, so a null author does not fail.
        Author author = series.getAuthor();
        ((TextView) findViewById(R.id.author)).setText(author != null ? author.getFullName() : "");
        // The loader gets both the store's image URL for the series and the library's cover URI
        // for it.
        ViewUtils.loadImage(StoreService.getInstance().getBookImageUrl(seriesId),
                LibraryDataProvider.getInstance().getCoverUri(seriesId), (ImageView) findViewById(R.id.cover));
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }
}
