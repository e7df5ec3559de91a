/*
 * Client side of the verify service binder, with no parcel handling of its own: both calls go
 * through HandwrittenServiceProxy's static transact helper under VerifyServiceStub's descriptor
 * and codes, so their layout matches what that stub's onTransact reads.
 */
package com.torsatec.pen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends VerifyService calls over a remote binder, writing them in the layout VerifyServiceStub
 * reads.
 */
class VerifyServiceProxy implements VerifyService {
    private IBinder remote;

    VerifyServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getInterfaceDescriptor() {
        return VerifyServiceStub.DESCRIPTOR;
    }

    @Override
    public String getVersion() throws RemoteException {
        return HandwrittenServiceProxy.transact(remote, VerifyServiceStub.DESCRIPTOR,
                VerifyServiceStub.TRANSACTION_getVersion, null, Parcel::readString);
    }

    @Override
    public String getPhrase(int id) throws RemoteException {
        // The id is the only argument, and the phrase comes back as a string.
        return HandwrittenServiceProxy.transact(remote, VerifyServiceStub.DESCRIPTOR,
                VerifyServiceStub.TRANSACTION_getPhrase, data -> data.writeInt(id),
                Parcel::readString);
    }

}
