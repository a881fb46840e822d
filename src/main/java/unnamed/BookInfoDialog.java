/*
 * Shows a dialog with a book's cover and details. The constructor fetches the latest archive info
 * up front, onCreate inflates the layout and binds the views, and onShow fills them from the book
 * and that info. Each field is set in its own try block, so a failure leaves only that view unset.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;

public class BookInfoDialog extends Dialog implements DialogInterface.OnShowListener {
    public ImageView coverView;
    public Context context;
    public Button closeButton;
    public BookData item;
    public TextView titleView;
    public TextView authorView;
    public TextView translatorView;
    public TextView publisherView;
    public TextView yearView;
    public TextView typeView;
    public ArchiveInfo details;

    public BookInfoDialog(Context context, BookData item) {
        super(context);
        this.context = context;
        this.item = item;
        // Fetched once at construction, so every onShow uses this same info rather than fetching
        // it again.
        details = LibraryDataProvider.getInstance().getLatestDocumentInfo(this.item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.dialog_book_info);
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author);
        translatorView = (TextView) findViewById(R.id.translator);
        publisherView = (TextView) findViewById(R.id.publisher);
        yearView = (TextView) findViewById(R.id.publishYear);
        typeView = (TextView) findViewById(R.id.type);
        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new InfoClickListener(this));
        // Registering itself means the fill code in onShow runs only after the views above have
        // been bound.
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The store's image URL and the library's cover URI are both keyed by the book id.
        ViewUtils.loadImage(StoreService.getInstance().getBookImageUrl(item.getId()), LibraryDataProvider.getInstance().getCoverUri(item.getId()), coverView);
        titleView.setText(item.getTitle());
        if (item.getVolumeCount() > 1) {
            try {
                // With three volumes, for example, the title gains " - ", the count formatted by
                // PersianTextUtils, a space and the localized volume string.
                titleView.setText(titleView.getText() + " - " + PersianTextUtils.formatNumber(Integer.toString(item.getVolumeCount()), -1) + " " + context.getString(R.string.volume));
            } catch (Exception ignored) {
            }
        }

        try {
            authorView.setText(item.getAuthor().getFullName());
        } catch (Exception ignored) {
        }

        try {
            translatorView.setText(item.getTranslator().getName());
        } catch (Exception ignored) {
        }

        try {
            publisherView.setText(details.getPublisher());
        } catch (Exception ignored) {
        }


        try {
            // Any exception here, such as details being null, leaves the year view as laid out.
            yearView.setText(details.getPublishYear() + " - " + details.getSecondaryPublishYear());
        } catch (Exception ignored) {
        }


        try {
            // Only ordinals 0, 8 and 11 map to a label, giving book, journal and article.
            int type = item.getType().ordinal();
            int resType = 0;
            switch (type) {
                case 0:
                    resType = R.string.book_type_book;
                    break;
                case 8:
                    resType = R.string.book_type_journal;
                    break;
                case 11:
                    resType = R.string.book_type_article;
                    break;
            }
            // other types keep 0; its lookup throws and the text stays unset
            typeView.setText(context.getString(resType));
        } catch (Exception ignored) {
        }
    }
}
