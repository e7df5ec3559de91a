/*
 * Receiving side of IClient: a Binder that decodes incoming transactions, calls the abstract
 * onInputTouch and takeCommitInfo a subclass supplies, and writes their results back. asInterface
 * turns a raw IBinder into the local object when it lives in this process, or into a ClientProxy
 * for a remote one. Both sides must agree on the descriptor and the transaction codes declared
 * here.
 */
package com.torsatec.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder stub that receives pen events from the handwritten service.
 */
public abstract class ClientStub extends Binder implements IClient {
    /**
     * Token the proxy writes and enforceInterface checks; changing it on one side only makes every
     * call fail.
     */
    static final String DESCRIPTOR = "com.xrz.IClient";

    /**
     * Construct the stub and attach it to the interface.
     */
    public ClientStub() {
        // Registering this object under the descriptor makes queryLocalInterface return the stub
        // itself, which lets asInterface skip the proxy in-process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IClient interface, generating a
     * proxy if needed.
     */
    public static IClient asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // Non-null only for a local object attached with this descriptor; a binder from another
        // process yields null and is wrapped in a new ClientProxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IClient) {
            return (IClient) iin;
        }
        return new ClientProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must stay in step with the proxy, or calls
     * would reach the wrong method.
     */
    static final int TRANSACTION_onInputTouch = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_takeCommitInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Framework query for the descriptor, answered without checking a token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onInputTouch: {
                // Rejects a parcel whose token does not match before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The five ints are read in the order ClientProxy writes them: type, x, y,
                // pressure, tool.
                int type = data.readInt();
                int x = data.readInt();
                int y = data.readInt();
                int pressure = data.readInt();
                int tool = data.readInt();
                int _result = this.onInputTouch(type, x, y, pressure, tool);
                // Exception header first, then the int result, matching readException then readInt
                // in the proxy.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_takeCommitInfo: {
                data.enforceInterface(DESCRIPTOR);
                CommitInfo _result = this.takeCommitInfo();
                reply.writeNoException();
                // Null travels as a 0 marker; otherwise a 1 is followed by the CommitInfo body,
                // which ClientProxy rebuilds through CommitInfo.CREATOR.
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        }
        // Codes not handled here fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
