package com.torsatec.pen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface the handwriting service calls back into. Each method has its own transaction
 * code in ClientStub.
 */
public interface IClient extends IInterface {
    public int onInputTouch(int deviceType, int deviceId, int eventAction,
                            int screenX, int screenY) throws RemoteException;
    
    public CommitInfo takeCommitInfo() throws RemoteException;
}
