package com.torsatec.pen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Verify service interface. HandwrittenManager reads its version and asks it for the phrase that
 * authorises the library. Each method has a transaction code in VerifyServiceStub.
 */
public interface VerifyService extends IInterface {
	public String getVersion() throws RemoteException;

	/**
	 * Sent as one int. The reply is one string, which readString can return as null.
	 */
	public String getPhrase(int id) throws RemoteException;
}
