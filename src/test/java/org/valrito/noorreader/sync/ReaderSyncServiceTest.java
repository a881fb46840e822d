/*
 * Checks that signing in registers the account for syncing, and that the sync service, bound as
 * the system would bind it, completes a sync of the series owners. After the sign-in the account
 * must be syncable and set to sync automatically, with at least one sync request recorded by
 * Robolectric. startSync is then called on the service's binder, and its outcome is caught through
 * onFinished.
 */
package org.valrito.noorreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;

import unnamed.PreferenceMigrator;

@RunWith(StubServerRunner.class)
public class ReaderSyncServiceTest {

    @Test
    public void signingInRegistersTheSyncThatTheServiceRuns() throws Exception {
        SignIn.as("reader", "reader-pass");
        Account reader = INoorAccount.getInstance().currentAccount;
        assertEquals(1, ContentResolver.getIsSyncable(reader, PreferenceMigrator.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(reader, PreferenceMigrator.AUTHORITY));
        assertTrue(ShadowContentResolver.getStatus(reader, PreferenceMigrator.AUTHORITY).syncRequests > 0);

        // the sync manager (the system) binds the service and starts a sync of the series owners
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Robolectric reports the system uid set above as the caller of the binder calls that
        // follow.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(ReaderSyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        // A one-element array lets the anonymous callback hand its result out of the class.
        SyncResult[] result = new SyncResult[1];
        Bundle extras = new Bundle();
        extras.putInt(PreferenceMigrator.EXTRA_CONTENT, PreferenceMigrator.CONTENT_OWNERS);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult finished) {
                result[0] = finished;
            }
        }, PreferenceMigrator.AUTHORITY, reader, extras);
        // The result arrives through onFinished rather than from startSync, so the test waits for
        // it; the debug string becomes the failure message.
        Await.until("the sync", () -> result[0] != null);
        assertFalse(result[0].toDebugString(), result[0].hasError());
    }
}
