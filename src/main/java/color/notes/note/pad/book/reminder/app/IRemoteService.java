/*
 * Carries six commands from a caller's process to the service process over Binder. On the service
 * side, Stub.onTransact checks the interface token, maps each transaction code to its method,
 * reads the one argument if there is one and writes an empty success reply. On the caller side,
 * Proxy.call writes the token and argument in the same order and blocks on transact until that
 * reply arrives. The codes run consecutively from FIRST_CALL_TRANSACTION, so the constants, the
 * range check and the Proxy methods must stay in step on both ends.
 */
package color.notes.note.pad.book.reminder.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What LocalService asks of RemoteService across the process boundary. Written by hand in the
 * shape the aidl tool generates: Stub is the binder RemoteService returns, and asInterface gives
 * the caller either that object (same process) or a Proxy that sends each call as a transaction.
 */
public interface IRemoteService extends IInterface {

    void refreshServerConfig() throws RemoteException;

    void refreshLanguage() throws RemoteException;

    void toggleSwipeCatchView(boolean show) throws RemoteException;

    void toggleSwipeService(boolean enabled) throws RemoteException;

    void tryStartSwipeService() throws RemoteException;

    void setFirstLaunchTime(long timeStamp) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface; both processes
         * must use the same string, or every call is refused with a SecurityException.
         */
        private static final String DESCRIPTOR = "color.notes.note.pad.book.reminder.app.IRemoteService";
        /**
         * Codes are positional: a new method needs the next code at the end, and the range check
         * in onTransact relies on the first and last constants.
         */
        static final int TRANSACTION_refreshServerConfig = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_refreshLanguage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_toggleSwipeCatchView = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_toggleSwipeService = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_tryStartSwipeService = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setFirstLaunchTime = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface find it through
            // queryLocalInterface in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor; calls then go straight to the object without any parcels.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Asks which interface the binder implements; the answer is the descriptor, and no
            // token check is made.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Framework codes outside this block, such as DUMP_TRANSACTION, get Binder's default
            // handling.
            if (code < TRANSACTION_refreshServerConfig || code > TRANSACTION_setFirstLaunchTime) {
                return super.onTransact(code, data, reply, flags);
            }
            // Refuses the call before any method runs when the caller wrote a different token.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_refreshServerConfig:
                    refreshServerConfig();
                    break;
                case TRANSACTION_refreshLanguage:
                    refreshLanguage();
                    break;
                case TRANSACTION_toggleSwipeCatchView:
                    // A boolean travels as an int: Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    toggleSwipeCatchView(data.readInt() != 0);
                    break;
                case TRANSACTION_toggleSwipeService:
                    toggleSwipeService(data.readInt() != 0);
                    break;
                case TRANSACTION_tryStartSwipeService:
                    tryStartSwipeService();
                    break;
                // After the range check only setFirstLaunchTime's code is left for default, and a
                // long is read to match Proxy's writeLong.
                default:
                    setFirstLaunchTime(data.readLong());
                    break;
            }
            // Reached only when the method returned normally; Proxy's readException then returns
            // quietly.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRemoteService {
            /**
             * The binder of the other process; every call is a blocking transact on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call with at most one argument (written by the caller) and waits for it. */
            private void call(int code, Object arg) throws RemoteException {
                // Both parcels come from the pool and are returned in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Any other argument, including null, writes nothing, so a value may be passed
                    // only for the codes Stub reads one for. For example, toggleSwipeService(true)
                    // sends the token and then the int 1.
                    if (arg instanceof Boolean) {
                        data.writeInt((Boolean) arg ? 1 : 0);
                    } else if (arg instanceof Long) {
                        data.writeLong((Long) arg);
                    }
                    // Flag 0 makes this a two-way call: this thread waits until the service has
                    // run the method and replied.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshServerConfig() throws RemoteException {
                call(TRANSACTION_refreshServerConfig, null);
            }

            @Override
            public void refreshLanguage() throws RemoteException {
                call(TRANSACTION_refreshLanguage, null);
            }

            @Override
            public void toggleSwipeCatchView(boolean show) throws RemoteException {
                // The boolean is autoboxed, so call writes it as int 1 or 0.
                call(TRANSACTION_toggleSwipeCatchView, show);
            }

            @Override
            public void toggleSwipeService(boolean enabled) throws RemoteException {
                call(TRANSACTION_toggleSwipeService, enabled);
            }

            @Override
            public void tryStartSwipeService() throws RemoteException {
                call(TRANSACTION_tryStartSwipeService, null);
            }

            @Override
            public void setFirstLaunchTime(long timeStamp) throws RemoteException {
                // Autoboxed to Long, which call writes with writeLong for Stub's readLong.
                call(TRANSACTION_setFirstLaunchTime, timeStamp);
            }
        }
    }
}
