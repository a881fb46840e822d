/*
 * The framework calls onPerformSync on its own thread, and it runs the series-owner sync when the
 * request's flags ask for it. start and notifyChange build those requests for the current account.
 */
package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import org.valrito.account.INoorAccount;

/**
 * The sync adapter of the reader's account. The extra "sync_content" holds the flags of what to
 * sync; flag 32 is the owners of the library's series (SeriesOwnerSync).
 */
public class PreferenceMigrator extends AbstractThreadedSyncAdapter {
    public static final String AUTHORITY = "ir.hajreader.sync.provider";
    public static final String EXTRA_CONTENT = "sync_content";
    public static final int CONTENT_OWNERS = 32;
    public static final int CONTENT_ALL = 119;

    public PreferenceMigrator(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A request without the extra counts as everything; CONTENT_ALL has the 32 bit set (119 &
        // 32 = 32).
        int content = extras.getInt(EXTRA_CONTENT, CONTENT_ALL);
        if ((content & CONTENT_OWNERS) != 0 && !SeriesOwnerSync.syncOwners()) {
            // A failed owner sync counts as an I/O error, which SyncResult treats as a soft error.
            syncResult.stats.numIoExceptions++;
        }
    }

    /**
     * Asks for a sync of everything for the current account.
     */
    public static void start() {
        notifyChange(CONTENT_ALL, null);
    }

    /**
     * Asks for a sync of the given content for the current account; nothing without an account.
     */
    public static void notifyChange(int content, Bundle extras) {
        Account account = INoorAccount.getInstance().currentAccount;
        if (account == null) {
            return;
        }
        // A copy, so the caller's bundle is left unchanged.
        Bundle request = extras == null ? new Bundle() : new Bundle(extras);
        request.putInt(EXTRA_CONTENT, content);
        // Manual and expedited ask the framework to run the sync now rather than at its next
        // scheduled time.
        request.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        request.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, AUTHORITY, request);
    }
}
