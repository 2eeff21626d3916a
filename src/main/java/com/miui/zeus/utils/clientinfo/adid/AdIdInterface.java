/*
 * Binder interface to a remote service exposing an advertising id and a tracking-limit setter.
 */
package com.miui.zeus.utils.clientinfo.adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdInterface extends IInterface {
    boolean setTrackingLimited(boolean limitAdTracking) throws RemoteException;

    String getId() throws RemoteException;
}
