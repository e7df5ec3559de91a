/*
 * Receiving side of IHandwrittenService: for each code declared here it checks the interface token
 * and reads arguments in a fixed order. It then calls the abstract method a subclass implements
 * and writes an exception header followed by any return value. asInterface gives the local object
 * in-process, or otherwise a HandwrittenServiceProxy; HandwrittenManager reaches the service this
 * way. Client binders that arrive in registerClient and unregisterClient become IClient through
 * ClientStub.asInterface, so callbacks to a client in another process go through ClientProxy.
 */
package com.torsatec.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;

public abstract class HandwrittenServiceStub extends Binder implements IHandwrittenService {
    /**
     * Must match the token the proxy writes, or enforceInterface rejects every call.
     */
    static final String DESCRIPTOR = "com.xrz.IHandwrittenService";

    public HandwrittenServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IHandwrittenService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // Returns the service object itself when it lives in this process; any other binder is
        // wrapped.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IHandwrittenService) {
            return (IHandwrittenService)iin;
        }
        return new HandwrittenServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Only the values matter to callers, not the order of the switch cases below; they must stay
     * equal to the codes the proxy sends.
     */
    static final int TRANSACTION_getVersion         = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_registerClient     = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterClient   = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getBufferDescriptor= (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_flush              = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setLayoutRect     = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_updateRegion       = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getBufferWidth     = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getBufferHeight    = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_invalidate         = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_setInputEnabled    = (IBinder.FIRST_CALL_TRANSACTION + 10);
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerClient: {
                data.enforceInterface(DESCRIPTOR);
                // A null binder becomes a null client, because asInterface returns null for it.
                IClient c = ClientStub.asInterface(data.readStrongBinder());
                this.registerClient(c);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterClient: {
                data.enforceInterface(DESCRIPTOR);
                IClient c = ClientStub.asInterface(data.readStrongBinder());
                // Each call wraps a remote binder in a new ClientProxy, so this object is not the
                // instance registerClient received; the binders from asBinder are what can be
                // matched.
                this.unregisterClient(c);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getVersion: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getVersion();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getBufferDescriptor: {
                data.enforceInterface(DESCRIPTOR);
                // Read as width, height, format; a caller that writes them in another order passes
                // swapped values.
                int width = data.readInt();
                int height = data.readInt();
                int format = data.readInt();
                FileDescriptor _result = this.getBufferDescriptor(width,height,format);
                reply.writeNoException();
                // The result goes back as a raw file descriptor, with no null marker in front of
                // it.
                reply.writeRawFileDescriptor(_result);
                return true;            
            }
            case TRANSACTION_flush: {
                data.enforceInterface(DESCRIPTOR);
                this.flush();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setLayoutRect: {
                data.enforceInterface(DESCRIPTOR);
                // Edges arrive as left, top, right, bottom, the order
                // HandwrittenManager.setLayoutRect passes them.
                int left = data.readInt();
                int top = data.readInt();
                int right = data.readInt();
                int bottom = data.readInt();
                this.setLayoutRect(left,top,right,bottom);
                reply.writeNoException();
                return true;            
            }
            case TRANSACTION_updateRegion: {
                data.enforceInterface(DESCRIPTOR);
                // The region is an origin plus width and height, unlike the edges setLayoutRect
                // takes.
                int x = data.readInt();
                int y = data.readInt();
                int w = data.readInt();
                int h = data.readInt();
                int mode = data.readInt();
                this.updateRegion(x,y,w,h,mode);
                reply.writeNoException();
                return true;            
            }
            case TRANSACTION_getBufferWidth:{
                data.enforceInterface(DESCRIPTOR);
                int ret = this.getBufferWidth();
                reply.writeNoException();
                reply.writeInt(ret);
                return true;     
            }
            case TRANSACTION_getBufferHeight:{
                data.enforceInterface(DESCRIPTOR);
                int ret = this.getBufferHeight();
                reply.writeNoException();
                reply.writeInt(ret);
                return true;     
            }
            case TRANSACTION_invalidate:{
                data.enforceInterface(DESCRIPTOR);
                // The int result is returned to the caller; HandwrittenManager.addCommitRegion
                // discards it.
                int ret = this.invalidate();
                reply.writeNoException();
                reply.writeInt(ret);
                return true;     
            }
            case TRANSACTION_setInputEnabled:{
                data.enforceInterface(DESCRIPTOR);
                // The boolean travels as an int; any nonzero value means enabled.
                boolean enabled = 0 != data.readInt();
                this.setInputEnabled(enabled);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
