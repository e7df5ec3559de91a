/*
 * Static facade over the handwriting and verification system services. When the class loads, a
 * static initializer looks both services up once, reads a version string and sets the authorised
 * flag. Later calls return early or return 0 when the handwriting service is missing, and they log
 * a RemoteException instead of throwing it. The class also owns the pending commit state,
 * commitRect and mRefreshMode: addCommitRegion grows it, while takeCommitInfo here or in
 * InputClient drains it, all under the commitRect lock. Touch events from the service reach the
 * single registered InputListener through InputClient.
 */
package com.torsatec.pen;

import android.graphics.Rect;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Trace;
import android.util.Log;

public class HandwrittenManager {

	public static final String TAG = "Handwritten";


	/**
	 * Null when the lookup failed; no later call retries it.
	 */
	private static IHandwrittenService handwrittenService;
	private static VerifyService verifyService;
	/**
	 * Holds at most one listener; InputClient reads it on incoming binder calls.
	 */
	static InputListener inputListener;
	public static String version;
	/**
	 * Doubles as the lock for itself and mRefreshMode, so the object must not be replaced while
	 * commits are in flight.
	 */
	static Rect commitRect = new Rect();
	static int mRefreshMode;
	private static boolean authorised = false;
	public static final int ACTION_NEAR = 0;

	public static final int ACTION_DOWN = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_UP = 3;
	public static final int ACTION_LEAVE = 4;
	public static final int REFRESH_MODE_NORMAL = 0;
	public static final int REFRESH_MODE_FAST = 1;
	public static final int REFRESH_MODE_FULL = 2;

	private HandwrittenManager() {

	}

	static {
		// Runs once per class load, so a service that starts later is not found.
		init();
	}

	private static void init() {
		handwrittenService = HandwrittenServiceStub.asInterface(ServiceManager
				.getService("handwrittenservice"));
		if (handwrittenService != null) {
			try {
				version = handwrittenService.getVersion();
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot connect to handwrittenservice", e);
			}
		} else {
			Log.e(TAG, "Cannot connect to handwrittenservice");
		}
		verifyService = VerifyServiceStub.asInterface(ServiceManager
				.getService("verifyservice"));
		if (verifyService != null) {
			try {
				// When both services answer, this later assignment wins, and version holds the
				// verify service's value.
				version = verifyService.getVersion();
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot connect to verifyservice", e);
			}
		} else {
			Log.e(TAG, "Cannot connect to verifyservice");
		}
		// The empty default makes the check below false when the service is missing or getPhrase
		// throws.
		String authedString = "";
		try {
			if (verifyService != null) {
				authedString = verifyService.getPhrase(1);
			}
		} catch (RemoteException e) {
		}
		authorised = authedString.equals("Authorised");
		if (authorised) {
			Log.v(TAG, "verify success");
		} else {
			Log.w(TAG, "verify failed");
		}
	}

	public static boolean isAuthorised() {
		return authorised;
	}

	/**
	 * A single instance, so unregistering passes the same binder that connect registered.
	 */
	private static IClient clientCallback = new InputClient();

	public static void connect() {
		if (handwrittenService != null) {
			try {
				handwrittenService.registerClient(clientCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "connect service failed:", e);
			}
		}
	}

	public static void disconnect() {
		if (handwrittenService != null) {
			try {
				handwrittenService.unregisterClient(clientCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "disconnect service failed:", e);
			}
		}
	}

	public static String getVersion() {
		return version;
	}

	public static void registerInputListener(InputListener listener) {
		// A second listener is refused while one is set; unregister the current one first to
		// replace it.
		if (inputListener == null) {
			inputListener = listener;
		} else {
			Log.w(TAG,
					" InputListener already Registered,only surpport one listener");
		}
	}

	public static void unregisterInputListener(InputListener listener) {
		// Compared by identity; passing any other listener leaves the current one registered.
		if (inputListener == listener) {
			inputListener = null;
		} else {
			Log.w(TAG, "unRegisterInputListener failed!");
		}
	}

	public static void setLayoutRect(Rect rt) {
		if (handwrittenService == null) {
			return;
		}
		try {
			handwrittenService.setLayoutRect(rt.left, rt.top, rt.right,
					rt.bottom);
		} catch (RemoteException e) {
			Log.e(TAG, "setLayoutRect failed:", e);
		}
	}

	/**
	 * 0 means both that no service exists and that the call failed.
	 */
	public static int getBufferWidth() {
		if (handwrittenService == null) {
			return 0;
		}
		int ret = 0;
		try {
			ret = handwrittenService.getBufferWidth();
		} catch (RemoteException e) {
			Log.e(TAG, "getBufferWidth failed:", e);
		}
		return ret;
	}

	public static int getBufferHeight() {
		if (handwrittenService == null) {
			return 0;
		}
		int ret = 0;
		try {
			ret = handwrittenService.getBufferHeight();
		} catch (RemoteException e) {
			Log.e(TAG, "getBufferHeight failed:", e);
		}
		return ret;
	}

	public static CommitInfo takeCommitInfo() {
		Rect tmpRt;
		int tmpmode;
		synchronized (commitRect) {
			// Copying and resetting under one lock means a region added at the same moment lands
			// in either this commit or the next, never both.
			tmpRt = new Rect(commitRect);
			tmpmode = mRefreshMode;
			commitRect.setEmpty();
			// 0 equals REFRESH_MODE_NORMAL.
			mRefreshMode = 0;
		}
		return new CommitInfo(tmpRt, tmpmode);
	}

	public static void addCommitRegion(Rect rt, int rmode) {
		if (handwrittenService == null) {
			return;
		}
		boolean first;
		synchronized (commitRect) {
			first = commitRect.isEmpty();
			// The last caller's mode applies to the whole pending region.
			mRefreshMode = rmode;
			// Example: pending (0,0,10,10) joined with (5,5,20,20) gives (0,0,20,20); an empty
			// pending rect simply becomes rt.
			commitRect.union(rt);
			// only the first region of a pending commit asks the service to redraw
			if (first) {
				Trace.traceBegin(Trace.TRACE_TAG_GRAPHICS, "requestCommit");
				try {
					// This call runs while the lock is held, so takeCommitInfo callers wait for it
					// to return.
					handwrittenService.invalidate();
				} catch (RemoteException e) {
					Log.e(TAG, "inValidate failed:", e);
				}
				Trace.traceEnd(Trace.TRACE_TAG_GRAPHICS);
			}
		}
	}

	public static void setInputEnabled(boolean en) {
		if (handwrittenService == null) {
			return;
		}
		try {
			handwrittenService.setInputEnabled(en);
		} catch (RemoteException e) {
			Log.e(TAG, "setInputEnabled failed:", e);
		}
	}

}
