/*
 * Remote interface of the handwriting service as reached over binder, so every method can throw
 * RemoteException when a call across processes fails. setLayoutRect takes the four edges of a
 * rectangle, while updateRegion takes an origin plus width, height and a mode. getBufferWidth,
 * getBufferHeight and invalidate return ints to the caller.
 */
package com.torsatec.pen;

import android.os.IInterface;
import android.os.RemoteException;

import java.io.FileDescriptor;

public interface IHandwrittenService extends IInterface {
	/**
	 * Register event callback.
	 */
	public void registerClient(IClient client) throws RemoteException;

	/**
	 * Unregister event callback.
	 */
	public void unregisterClient(IClient client) throws RemoteException;

	public String getVersion() throws RemoteException;

	public FileDescriptor getBufferDescriptor(int width, int height, int format) throws RemoteException;

	public void flush() throws RemoteException;

	public void setLayoutRect(int left,int top,int right,int bottom) throws RemoteException;

	public void updateRegion(int x,int y,int w,int h,int mode) throws RemoteException;

	public int getBufferWidth() throws RemoteException;
	
	public int getBufferHeight() throws RemoteException;
	
	public int invalidate() throws RemoteException;
	
	public void setInputEnabled(boolean enabled) throws RemoteException;
}
