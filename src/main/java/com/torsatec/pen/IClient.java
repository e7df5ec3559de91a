/*
 * Callback interface the handwriting service calls on a client: onInputTouch delivers one touch
 * sample, and takeCommitInfo hands back the pending commit region or null.
 */
package com.torsatec.pen;

import android.os.IInterface;
import android.os.RemoteException;

public interface IClient extends IInterface {
    public int onInputTouch(int type, int x, int y, int pressure,
                            int tool) throws RemoteException;
    
    public CommitInfo takeCommitInfo() throws RemoteException;
}
