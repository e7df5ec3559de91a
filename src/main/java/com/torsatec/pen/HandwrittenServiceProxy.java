/*
 * Client side of the handwriting service binder: each interface method packs its arguments in a
 * lambda and hands that lambda, its transaction code and a reader for the reply to the static
 * transact helper. The helper owns the parcels and the token, transact and exception steps, so
 * each method states only what it writes and reads. Arguments must be written in the exact order
 * HandwrittenServiceStub reads them, because a parcel carries no field names. VerifyServiceProxy
 * reuses the same static helper with its own descriptor.
 */
package com.torsatec.pen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Sends IHandwrittenService calls over a remote binder, writing them in the layout
 * HandwrittenServiceStub reads.
 */
class HandwrittenServiceProxy implements IHandwrittenService {
    /**
     * Each call writes this token first, and the receiving stub checks it against its own, so both
     * sides must take it from the same constant.
     */
    private static final String DESCRIPTOR = HandwrittenServiceStub.DESCRIPTOR;

    private IBinder remote;

    HandwrittenServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    /**
     * One call: the interface token, then what args writes, the transact, any exception the
     * remote side wrote, and the result that result reads back (null for a void call). The
     * parcels go back to the pool even when the transact fails.
     */
    static <T> T transact(IBinder remote, String descriptor, int code, Consumer<Parcel> args,
            Function<Parcel, T> result) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(descriptor);
            if (args != null) {
                args.accept(_data);
            }
            // Flags 0 make this a two-way call that blocks until the reply parcel is filled.
            remote.transact(code, _data, _reply, 0);
            // Rethrows any exception the remote method reported; it must run before the result is
            // read, because the reply starts with that status.
            _reply.readException();
            return result != null ? result.apply(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    private <T> T transact(int code, Consumer<Parcel> args, Function<Parcel, T> result)
            throws RemoteException {
        return transact(remote, DESCRIPTOR, code, args, result);
    }

    @Override
    public void registerClient(IClient client) throws RemoteException {
        // Only the client's binder travels, so the service can call back into it.
        transact(HandwrittenServiceStub.TRANSACTION_registerClient,
                data -> data.writeStrongBinder(client.asBinder()), null);
    }

    @Override
    public void unregisterClient(IClient client) throws RemoteException {
        transact(HandwrittenServiceStub.TRANSACTION_unregisterClient,
                data -> data.writeStrongBinder(client.asBinder()), null);
    }

    @Override
    public String getVersion() throws RemoteException {
        // With no args, the parcel holds only the interface token.
        return transact(HandwrittenServiceStub.TRANSACTION_getVersion, null, Parcel::readString);
    }

    @Override
    public FileDescriptor getBufferDescriptor(int width, int height, int format)
            throws RemoteException {
        // Three ints go in the order width, height, format, and the reply holds a raw file
        // descriptor.
        return transact(HandwrittenServiceStub.TRANSACTION_getBufferDescriptor, data -> {
            data.writeInt(width);
            data.writeInt(height);
            data.writeInt(format);
        }, Parcel::readRawFileDescriptor);
    }

    @Override
    public void flush() throws RemoteException {
        transact(HandwrittenServiceStub.TRANSACTION_flush, null, null);
    }

    @Override
    public void setLayoutRect(int left, int top, int right, int bottom) throws RemoteException {
        transact(HandwrittenServiceStub.TRANSACTION_setLayoutRect, data -> {
            data.writeInt(left);
            data.writeInt(top);
            data.writeInt(right);
            data.writeInt(bottom);
        }, null);
    }

    @Override
    public void updateRegion(int x, int y, int w, int h, int mode) throws RemoteException {
        transact(HandwrittenServiceStub.TRANSACTION_updateRegion, data -> {
            data.writeInt(x);
            data.writeInt(y);
            data.writeInt(w);
            data.writeInt(h);
            data.writeInt(mode);
        }, null);
    }

    @Override
    public int getBufferWidth() throws RemoteException {
        return transact(HandwrittenServiceStub.TRANSACTION_getBufferWidth, null, Parcel::readInt);
    }

    @Override
    public int getBufferHeight() throws RemoteException {
        return transact(HandwrittenServiceStub.TRANSACTION_getBufferHeight, null, Parcel::readInt);
    }

    @Override
    public int invalidate() throws RemoteException {
        return transact(HandwrittenServiceStub.TRANSACTION_invalidate, null, Parcel::readInt);
    }

    @Override
    public void setInputEnabled(boolean enabled) throws RemoteException {
        // The boolean travels as an int, 1 for true and 0 for false.
        transact(HandwrittenServiceStub.TRANSACTION_setInputEnabled,
                data -> data.writeInt(enabled ? 1 : 0), null);
    }

}
