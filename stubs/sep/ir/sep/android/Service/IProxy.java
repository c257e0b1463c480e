// Stand-in for the SEP smart-POS print service's AIDL interface (ir.sep.android.Service.IProxy),
// which ships with the SEP SDK and the device and can't be had here. Only the members the app calls;
// in-process only (no remote Proxy): a test binds a Stub for "ir.sep.android.Service.Proxy" as the device would.
package ir.sep.android.Service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IProxy extends IInterface {

    int PrintByBitmap(Bitmap bitmap) throws RemoteException;

    int PrintByString(String text) throws RemoteException;

    abstract class Stub extends Binder implements IProxy {
        private static final String DESCRIPTOR = "ir.sep.android.Service.IProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProxy asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IProxy ? (IProxy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
