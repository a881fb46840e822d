/*
 * Extends the store listing with the book's author, series, license, flags and volume list as Gson
 * reads them. The volumes are wrapped lazily into StoreItemDecorator objects. Each wrapper fetches
 * the book service's context for its document id on demand. Download state, progress, observers
 * and downloading all loop over those contexts and skip any that are null. open and refreshState
 * combine isDownloaded, isReadable and download to decide whether to read, fetch or pay for the
 * book.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.model.License;
import org.valrito.noorreader.store.ui.PaymentActivity;

/**
 * A store book with its volumes, as the store's lists send it. It follows the book service's
 * contexts of its volumes: their download state, progress and observers.
 */
public class BookManager extends BookEntry {
    @SerializedName("Author")
    public BaseSeries author;
    @SerializedName("Series")
    public BaseSeries series;
    @SerializedName("Volumes")
    public List<VolumeInfo> volumeInfos;
    @SerializedName("License")
    public License license;
    @SerializedName("IsFree")
    public boolean free;
    @SerializedName("IsPriceHidden")
    public boolean priceHidden;
    @SerializedName("InSubscription")
    public boolean inSubscription;
    @SerializedName("InWishList")
    public boolean inWishList;
    @SerializedName("HasBadge")
    public boolean badge;
    @SerializedName("IsBuiltIn")
    public boolean builtIn;
    /** Whether the library holds the book; looked up on first use. */
    public transient Boolean inLibrary;
    /**
     * Built by getVolumes; it is transient, so Gson neither reads nor writes it and it starts null
     * after parsing.
     */
    public transient List<StoreItemDecorator> volumes;

    /**
     * One volume of the book together with the book it belongs to.
     */
    public static class StoreItemDecorator {
        public final BookManager item;
        public final VolumeInfo info;

        public StoreItemDecorator(BookManager item, VolumeInfo info) {
            this.item = item;
            this.info = info;
        }

        public String getDocId() {
            return info.getDocId();
        }

        public DocFormat getFormat() {
            return info.getFormat();
        }

        /** The book service's context of the volume; null when its database cannot open. */
        public BookContext getContext() {
            // Not cached: every call asks the book service again.
            return ReaderApp.getBookService().getBookContext(getDocId());
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single list. A null volumeInfos yields
     * an empty list, never null. The list is made once, so later changes to volumeInfos do not
     * show in it.
     */
    public synchronized List<StoreItemDecorator> getVolumes() {
        if (volumes == null) {
            volumes = new ArrayList<>();
            if (volumeInfos != null) {
                for (VolumeInfo info : volumeInfos) {
                    volumes.add(new StoreItemDecorator(this, info));
                }
            }
        }
        return volumes;
    }

    public StoreItemDecorator getMainVolume() {
        List<StoreItemDecorator> list = getVolumes();
        // Null when the book has no volumes; getFormat relies on this to return null.
        return list.isEmpty() ? null : list.get(0);
    }

    public VolumeInfo getVolumeInfo(String docId) {
        for (StoreItemDecorator volume : getVolumes()) {
            // Linear search by document id; the method returns null when no volume matches.
            if (volume.getDocId().equals(docId)) {
                return volume.info;
            }
        }
        return null;
    }

    public int getVolumeCount() {
        return getVolumes().size();
    }

    public DocFormat getFormat() {
        StoreItemDecorator main = getMainVolume();
        return main != null ? main.getFormat() : null;
    }

    public int getProductId() {
        return productId;
    }

    public BaseSeries getAuthor() {
        return author;
    }

    public BaseSeries getSeries() {
        return series;
    }

    public License getLicense() {
        return license;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isPriceHidden() {
        return priceHidden;
    }

    public boolean isInSubscription() {
        return inSubscription;
    }

    public boolean hasBadge() {
        return badge;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setInWishList(boolean inWishList) {
        this.inWishList = inWishList;
    }

    public boolean isInLibrary() {
        if (inLibrary == null) {
            // The lookup runs at most once; the Boolean stays null until then, and setInLibrary
            // overrides the cached answer.
            inLibrary = LibraryDataProvider.getInstance().getSeries(id) != null;
        }
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        this.inLibrary = inLibrary;
    }

    /**
     * The price in toman (the store counts in rials); withLabel puts the price label first,
     * withCurrency puts the currency after it.
     */
    public String getPriceText(boolean withLabel, boolean withCurrency) {
        Context context = ReaderApp.appContext;
        // Integer division drops the last digit, so a price of 125000 gives "12,500". Locale.US
        // groups the digits with commas before localize rewrites them.
        String text = NumberFormat.getIntegerInstance(Locale.US).format(price / 10);
        if (withLabel) {
            // The label is prepended with no space between it and the number.
            text = context.getString(R.string.payment_price) + text;
        }
        if (withCurrency) {
            text = text + " " + context.getString(R.string.currency);
        }
        return PersianTextUtils.localize(text, -1);
    }

    /** The download progress of the volumes that are queued in the download manager. */
    public ItemProgress getProgress() {
        // Each queued volume adds its progress to current and 100 to total, so two queued volumes
        // at 40 and 70 give 110 of 200. Volumes not in the download manager add nothing, and with
        // none queued the progress is returned as created.
        ItemProgress progress = new ItemProgress();
        DownloadManager manager = DownloadManager.getInstance();
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            if (context == null) {
                continue;
            }
            String key = context.getDownloadKey(volume.getFormat());
            if (manager.contains(key)) {
                progress.status = ItemProgress.RUNNING;
                progress.active = true;
                progress.current += manager.getProgress(key);
                progress.total += 100;
            }
        }
        return progress;
    }

    /** True while a volume waits for its job to start. */
    public boolean isPending() {
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            if (context != null && context.isWaiting()) {
                return true;
            }
        }
        return false;
    }

    /** True when every volume is downloaded. */
    public boolean isDownloaded() {
        // A book with no volumes never counts as downloaded.
        if (getVolumes().isEmpty()) {
            return false;
        }
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            // A volume whose context cannot be had counts as not downloaded.
            if (context == null || !context.isDownloaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The observer is added to every volume context that exists; removeObserver walks the same
     * list, so the two calls should be paired.
     */
    public void addObserver(BookContextObserver observer) {
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            if (context != null) {
                context.addObserver(observer);
            }
        }
    }

    public void removeObserver(BookContextObserver observer) {
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            if (context != null) {
                context.removeObserver(observer);
            }
        }
    }

    /** Whether the visitor may download the book: bought, free, or read with a subscription. */
    public boolean isReadable(boolean inSubscription) {
        // The subscription path needs all three: the caller asks for it, the book is in the
        // subscription and the visitor is subscribed. The parameter shadows the field of the same
        // name.
        return purchased || free
                || (inSubscription && this.inSubscription && Subscription.getInstance().isSubscribed());
    }

    /**
     * Brings the book to the state it is due: a book the visitor may read whose volumes are not
     * all downloaded has the missing ones downloaded.
     */
    public void refreshState(Context context, boolean inSubscription) {
        // Books that are already downloaded or not readable are left alone; download itself skips
        // volumes that are done or busy.
        if (isReadable(inSubscription) && !isDownloaded()) {
            download();
        }
    }

    /**
     * Opens the book: a downloaded book in the reader, one the visitor may read (poster: read with
     * the subscription) is downloaded, and any other goes to payment once the visitor is signed in.
     */
    public void open(Activity activity, boolean poster) {
        // Order matters: a downloaded book opens even when it is no longer readable, and poster is
        // passed on as the subscription flag.
        if (isDownloaded()) {
            // Passes a null document id, so BookOpener opens the series' first document.
            BookOpener.open(activity, id, null);
        } else if (isReadable(poster)) {
            download();
        } else if (INoorAccount.getInstance().requireLogin(activity)) {
            // Payment starts only when requireLogin returns true; the order holds one item built
            // from this book's productId.
            PaymentActivity.start(activity, new ArrayList<>(Collections.singletonList(new OrderItem(productId))),
                    0, title);
        }
    }

    /** Starts the download of every volume that is neither downloaded nor busy. */
    public void download() {
        for (StoreItemDecorator volume : getVolumes()) {
            BookContext context = volume.getContext();
            // Downloaded or busy volumes are skipped, so a repeated call leaves volumes already in
            // progress untouched.
            if (context != null && !context.isDownloaded() && !context.isBusy()) {
                // License, volume info and title are set on the context before its download is
                // started.
                context.license = license;
                context.volumeInfo = volume.info;
                context.setTitle(title);
                context.download(volume.getFormat());
            }
        }
    }
}
