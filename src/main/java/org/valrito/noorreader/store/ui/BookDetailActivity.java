package org.valrito.noorreader.store.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;

import unnamed.Author;
import unnamed.BaseActivity3;
import unnamed.BookData;
import unnamed.ViewUtils;

/**
 * The details of one series (extra "series_id"): its cover, title and author as the library
 * holds them. A series the library does not hold closes the screen.
 */
public class BookDetailActivity extends BaseActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String seriesId = getIntent().getStringExtra("series_id");
        BookData series = seriesId == null ? null : LibraryDataProvider.getInstance().getSeries(seriesId);
        if (series == null) {
            finish();
            return;
        }
        setContentView(R.layout.dialog_book_info);
        setTitle(series.getTitle());
        ((TextView) findViewById(R.id.title)).setText(series.getTitle());
        Author author = series.getAuthor();
        ((TextView) findViewById(R.id.author)).setText(author != null ? author.getFullName() : "");
        ViewUtils.loadImage(StoreService.getInstance().getBookImageUrl(seriesId),
                LibraryDataProvider.getInstance().getCoverUri(seriesId), (ImageView) findViewById(R.id.cover));
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }
}
