/*
 * Static helpers for library and store screens. They prompt to open the file explorer when a
 * document cannot load, check whether a document's file exists on disk, detect right-to-left
 * layout, inflate cards, and launch the series and book-detail activities. Each nested ViewFactory
 * inflates one layout and wraps it in a matching holder. The card factories go through
 * inflateCard, so their content sits inside the shared card container. openSeries reads the
 * inSubscription theme flag through getBooleanThemeAttr and forwards it as an intent extra.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import java.io.File;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.SeriesActivity;

public abstract class LibraryViewUtils {

    public static void showFileExplorerPrompt(final Context context) {
        // One listener serves both buttons. Positive starts the explorer with CLEAR_TOP, so any
        // instance already on the back stack is reused and the activities above it are finished. A
        // launch failure is swallowed, and control falls into the negative case, so the dialog
        // closes either way.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            context.startActivity(
                                    new Intent(context, NBKFileExplorerActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (Exception e) {
                            // ignored
                        }
                        // fall through: both buttons dismiss the dialog
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        // The title is empty, and the same listener is passed for both the positive and the
        // negative button.
        DialogHelper.showConfirmDialog(context, "",
                context.getString(R.string.error_cannot_load_document), onClickListener,
                onClickListener);
    }

    /**
     * Builds the PBK-format path for the id and reports whether that file exists; any exception
     * along the way is printed and gives false.
     */
    public static boolean isBookDownloaded(String uuid) {
        try {
            File downloadedFile = new File(LibraryDataProvider.getInstance().getDocumentPath(uuid,
                    DocFormat.PBK));
            return downloadedFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Whether the document was imported as a PDF.
     */
    public static boolean isPdfDocument(String documentId) {
        // Checks the file returned for the PBK format; unlike isBookDownloaded, exceptions from
        // the provider are not caught here.
        return LibraryDataProvider.getInstance().getDocumentFile(documentId, DocFormat.PBK).exists();
    }

    /**
     * Whether the context lays out right to left.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The outer card_container is inflated first, using parent only for layout params when not
     * attaching. The inner layout is then inflated into the card with attach true, making it the
     * card's child. Callers in this class pass false, so the card itself is returned.
     */
    public static CardView inflateCard(Context context, int viewId, ViewGroup parent, boolean attahToRoot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        CardView view = (CardView) inflater.inflate(R.layout.card_container, parent, attahToRoot);
        inflater.inflate(viewId, view, true);
        return view;
    }


    public static class AuthorViewFactory implements ViewFactory {

        /**
         * This value is stored under tag_view on every view this factory inflates.
         */
        public String viewTag = "AuthorViewFactory";

        public AuthorViewHolder createAuthorHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.library_author_item, parent, false);
            view.setTag(R.id.tag_view, viewTag);
            AuthorViewHolder holder = new AuthorViewHolder(view);
            // The callback starts out null, and the caller sets it after creation.
            holder.callback = null;
            return holder;
        }

        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int itemType) {
            return createAuthorHolder(context, parent);
        }

    }

    public static class CardViewFactory implements ViewFactory {
        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int itemType) {
            return createCardHolder(context, parent);
        }

        public CardViewHolder createCardHolder(Context context, ViewGroup parent) {
            CardView cardView = inflateCard(context, R.layout.library_series_card, parent, false);
            return new CardViewHolder(cardView);
        }
    }

    public static class PlainCardViewFactory implements ViewFactory {
        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int itemType) {
            return createPlainCardHolder(context, parent);
        }

        public PlainCardViewHolder createPlainCardHolder(Context context, ViewGroup parent) {
            CardView cardView = inflateCard(context, R.layout.store_item_card, parent, false);
            return new PlainCardViewHolder(cardView);
        }
    }


    public static class GridViewFactory implements ViewFactory {
        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int itemType) {
            return createGridHolder(context, parent);
        }

        public GridViewHolder createGridHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.store_author_item, parent, false);
            // The holder is created in GRID card mode.
            return new GridViewHolder(view, Configuration.CardViewMode.GRID);
        }
    }

    public static class LanguageCardFactory implements ViewFactory {

        public LanguageCardFactory(StoreService.StoreLanguage language) {
            this.language = language;
        }

        public LanguageCardFactory() {
        }

        /**
         * The field initializer runs before any constructor body, so the no-argument constructor
         * keeps UNKNOWN while the one-argument constructor overwrites it.
         */
        public StoreService.StoreLanguage language = StoreService.StoreLanguage.UNKNOWN;


        @Override
        public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int itemType) {
            return createLanguageHolder(context, parent);
        }

        public StoreSeriesHolder createLanguageHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.store_series_item, parent, false);
            // The language is stored on the view under tag_language so code that has only the view
            // can read it back.
            view.setTag(R.id.tag_language, language);
            return new StoreSeriesHolder(view);
        }
    }

    /**
     * Reads the inSubscription boolean from the current theme; it gives false when the attribute
     * is absent or reading throws. The finally block recycles the TypedArray on every path,
     * including the early return inside try.
     */
    public static boolean getBooleanThemeAttr(Context context) {
        int[] attrs = new int[]{
                R.attr.inSubscription
        };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        try {
            return a.getBoolean(0, false);
        } catch (Exception ignore) {
        } finally {
            a.recycle();
        }
        return false;
    }

    /**
     * A null series launches nothing. The author category, the series id and title, and the
     * theme's subscription flag travel as extras.
     */
    public static void openSeries(Context context, BaseSeries series) {
        if (series == null)
            return;

        context.startActivity(
                new Intent(context, SeriesActivity.class)
                        .putExtra("title", series.getTitle())
                        .putExtra("category", SeriesActivity.SeriesMaster.AUTHOR)
                        .putExtra("master_id", series.getId())
                        .putExtra("in_subscription", getBooleanThemeAttr(context))
        );
    }

    /**
     * Caller flags are added on top of the intent's flags; passing 0 adds none.
     */
    public static void openBookDetail(Context context, String seriesId, int flags) {
        context.startActivity(
                new Intent(context, BookDetailActivity.class)
                        .putExtra("series_id", seriesId)
                        .addFlags(flags)
        );
    }

}
