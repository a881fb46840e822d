/*
 * Binder interface with a single call that returns an Android Account, plus a Stub for the
 * receiving side and a nested Proxy for callers. A caller turns an IBinder into this interface
 * through Stub.asInterface. That gives the object in the same process when the binder holds one,
 * or else a Proxy. Proxy.getAccount sends transaction code 2 and reads the Account back from the
 * reply.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountAccessor extends IInterface {
    public Account getAccount() throws RemoteException;

    abstract class Stub extends BinderStub implements AccountAccessor {

        public Stub() {
            super("com.google.android.gms.common.internal.IAccountAccessor");
        }

        public static AccountAccessor asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A null binder gives null. The same descriptor string appears here and in both
            // constructors; if the strings differ, the local lookup misses and calls go through a
            // Proxy.
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (iInterface instanceof AccountAccessor) {
                return (AccountAccessor) iInterface;
            }

            return new Proxy(binder);
        }

        // Transaction 2 (getAccount) is not handled by this stub
        @Override
        public final boolean dispatchTransaction(final int code, final Parcel data,
                                           final Parcel reply, final int flags) {
            // Codes other than 2 return false, which reports them as not handled; code 2 throws
            // NoSuchMethodError instead of writing a reply.
            if (code == 2) {
                throw new NoSuchMethodError();
            }
            return false;
        }

        public static final class Proxy extends BinderProxy implements AccountAccessor {

            public Proxy(final IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
            }

            @Override
            public final Account getAccount() throws RemoteException {
                Parcel data = obtainParcel();
                Parcel reply = transact(2, data);
                // Account.CREATOR rebuilds the Account from the reply, and the reply is recycled
                // only after this read because a recycled parcel must not be read.
                Account account = ParcelUtils.readParcelable(reply, Account.CREATOR);
                reply.recycle();
                return account;
            }
        }
    }
}
