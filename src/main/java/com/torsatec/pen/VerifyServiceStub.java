/*
 * Receiving side of the verify service binder: onTransact checks the token, decodes the arguments,
 * calls the getVersion or getPhrase that a subclass supplies, and writes a success status before
 * the string result. asInterface returns the local object when the binder lives in this process
 * and wraps any other binder in a VerifyServiceProxy.
 */
package com.torsatec.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class VerifyServiceStub extends Binder implements VerifyService {
    static final String DESCRIPTOR = "com.xrz.VerifyService";

    public VerifyServiceStub() {
        // Lets queryLocalInterface on this binder return this object, which is how asInterface
        // finds it locally.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static VerifyService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof VerifyService) {
            return (VerifyService)iin;
        }
        return new VerifyServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * These are the codes the proxy sends; both sides must agree on each number.
     */
    static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getPhrase  = (IBinder.FIRST_CALL_TRANSACTION + 1);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getVersion: {
                // Rejects a call whose leading token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getVersion();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getPhrase: {
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                String _result = this.getPhrase(id);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

}
