/*
 * Client-side proxy for the IClient binder interface. Each call packs its arguments into a Parcel
 * that starts with the interface token, then sends it with a blocking transact under the
 * transaction code ClientStub declares. It then rethrows any exception the remote side reported
 * before reading the result. The order of writes here must match the order of reads in
 * ClientStub.onTransact.
 */
package com.torsatec.pen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ClientProxy implements IClient {
    /**
     * Binder every call transacts on; asBinder hands it out unchanged.
     */
    private IBinder remote;

    ClientProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getInterfaceDescriptor() {
        return ClientStub.DESCRIPTOR;
    }

    @Override
    public int onInputTouch(int type, int x, int y, int pressure,
                            int tool) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(ClientStub.DESCRIPTOR);
            _data.writeInt(type);
            _data.writeInt(x);
            _data.writeInt(y);
            _data.writeInt(pressure);
            _data.writeInt(tool);
            // Flags 0 make this a synchronous call that waits until the reply parcel is filled.
            remote.transact(ClientStub.TRANSACTION_onInputTouch, _data, _reply, 0);
            // The stub writes the exception header before the result, so it has to be read first;
            // a remote failure surfaces here as an exception.
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public CommitInfo takeCommitInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        CommitInfo _result;
        try {
            _data.writeInterfaceToken(ClientStub.DESCRIPTOR);
            remote.transact(ClientStub.TRANSACTION_takeCommitInfo, _data,
                    _reply, 0);
            _reply.readException();
            // The leading int marks null: 0 means the remote returned null, any other value means
            // a CommitInfo body follows. This mirrors the 1 or 0 the stub writes.
            if (0 != _reply.readInt()) {
                _result = CommitInfo.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

}
