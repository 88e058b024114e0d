/*
 * Runs one socket connection on a worker thread and passes its events to registered listeners on
 * the Android main thread. run() first calls the subclass's build(), and the read loop runs only
 * if build() leaves connState at CONNECT_STATE_CONNECTED with the input stream set. Each chunk
 * read goes to onReceived, which sorts it into register success, error code or plain data. Every
 * update method posts to the main-thread handler and copies the listener list under this object's
 * lock. breakConnect closes the streams and socket, notifies listeners and then drops all of them.
 */
package com.android.usrcloudlibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.usrcloudlibrary.Utils.DataUtil;
import com.android.usrcloudlibrary.Utils.USRStringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public abstract class USRConnect implements Runnable {

	private final String TAG = USRConnect.class.getSimpleName();

	public static final int CONNECT_STATE_UNCONNECT = 0;

	public static final int CONNECT_STATE_CONNECTED = 2;
	protected String devId;

	/**
	 * run()'s read loop continues only while this equals CONNECT_STATE_CONNECTED, and breakConnect
	 * resets it to end the loop.
	 */
	protected int connState = CONNECT_STATE_UNCONNECT;
	protected Socket socket;
	protected OutputStream os;
	protected InputStream is;
	/**
	 * Guarded by this object's monitor; the update methods copy it to an array before calling out,
	 * so a listener may add or remove listeners inside its callback.
	 */
	protected final List<USRConnectListener> listeners = new ArrayList<USRConnectListener>();
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread, not on the
	 * reading thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 连接方法
	 */
	protected abstract void build();

	public void breakConnect() {
		// The state is set before closing so that, when the closed stream makes read throw,
		// run()'s catch sees it and does not call breakConnect a second time.
		connState = CONNECT_STATE_UNCONNECT;
		try {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Listeners are told, and then removed, on the main thread; a caller that wants events
		// from a later connection must add them again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateOnConnectBreak();
			}
		});
		Log.d(TAG, "------------------>breakConnect");
	}

	public void send(byte[] data) {
		// Data is dropped without notice while no output stream exists, and write failures are
		// only printed, never reported to listeners.
		if (os == null)
			return;
		try {
			os.write(data);
			os.flush();
			Log.d(TAG,
					"------------------>send Data:"
							+ USRStringUtils.bytesToHexString(data));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void onReceived(final byte[] data) {
		Log.d(TAG, "------------------>onReceived:"
				+ USRStringUtils.bytesToHexString(data));
		// A chunk is a control reply only if it has at least seven bytes and starts with the three
		// fixed header bytes; checkData then returns byte 5 when the last byte equals the
		// checksum, or -1 otherwise.
		if (data.length >= 7 && ((data[0] & 0xff) == 0xe3)
				&& ((data[1] & 0xff) == 0x8e) && ((data[2] & 0xff) == 0x38)) {
			final int resultCode = DataUtil.checkData(data);
			// Code 6 means registration succeeded and any other checked code goes to onError; a
			// reply that fails the checksum (-1) falls through and is delivered as plain data.
			if (resultCode == 6) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateRegisterSuccess();
					}
				});
				return;
			} else if (resultCode != -1) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateOnError(resultCode);
					}
				});
				return;
			}
		}
		// Anything else, such as a 3-byte chunk or a header match with a bad checksum, reaches
		// listeners unchanged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateOnReceiveData(data);
			}
		});

	}

	@Override
	public void run() {
		build();
		// One buffer is reused for every read, so each chunk is copied to an exact-length array
		// before it is posted to another thread.
		byte[] data = new byte[1024];
		while (connState == CONNECT_STATE_CONNECTED) {
			try {
				int length = is.read(data, 0, data.length);
				// read returns -1 at end of stream, which is treated as the peer closing the
				// connection.
				if (length > 0) {
					byte[] tmp = new byte[length];
					System.arraycopy(data, 0, tmp, 0, length);
					onReceived(tmp);
				} else {
					// 检测到断开连接
					breakConnect();
				}
			} catch (Exception e) {
				// Skips a second notification when breakConnect has already reset the state and
				// closed the stream.
				if (connState == CONNECT_STATE_CONNECTED)
					breakConnect();
			}
		}
	}

	private void updateRegisterSuccess() {
		USRConnectListener[] arrays = null;
		synchronized (this) {
			arrays = new USRConnectListener[listeners.size()];
			listeners.toArray(arrays);
		}
		if (arrays != null) {
			for (USRConnectListener connectListener : arrays) {
				connectListener.onRegisterSuccess(devId);
			}
		}
	}

	private void updateOnError(int errorCode) {
		USRConnectListener[] arrays = null;

		synchronized (this) {
			arrays = new USRConnectListener[listeners.size()];
			listeners.toArray(arrays);
		}
		if (arrays != null) {
			for (USRConnectListener connectListener : arrays) {
				connectListener.onError(devId, errorCode);
			}
		}
	}

	private void updateOnReceiveData(byte[] data) {
		USRConnectListener[] arrays = null;
		synchronized (this) {
			arrays = new USRConnectListener[listeners.size()];
			listeners.toArray(arrays);
		}
		if (arrays != null) {
			for (USRConnectListener connectListener : arrays) {
				connectListener.onReceviceData(devId, data);
			}
		}
	}

	protected void updateOnConnectSuccess() {
		USRConnectListener[] arrays = null;
		synchronized (this) {
			arrays = new USRConnectListener[listeners.size()];
			listeners.toArray(arrays);
		}
		if (arrays != null) {
			for (USRConnectListener connectListener : arrays) {
				connectListener.onConnectSuccess(devId);
			}
		}
	}

	protected void updateOnConnectBreak() {
		USRConnectListener[] arrays = null;
		synchronized (this) {
			arrays = new USRConnectListener[listeners.size()];
			listeners.toArray(arrays);
		}
		if (arrays != null) {
			for (USRConnectListener connectListener : arrays) {
				connectListener.onConnectBreak(devId);
			}
		}
		// The list is cleared only after notifying, so each listener hears of the break once
		// before being dropped.
		synchronized (this) {
			listeners.clear();
		}
	}

	public void addConnectListener(USRConnectListener connectListener) {
		// Null is rejected up front, and a listener already present (by equals) is not added
		// twice.
		if (connectListener == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			if (!listeners.contains(connectListener)) {
				listeners.add(connectListener);
			}
		}
		System.out.println("listeners count------------->" + listeners.size());
	}

	/**
	 * Locks the same monitor as the copying code, so a removal cannot interleave with taking a
	 * snapshot.
	 */
	public synchronized void removeConnectListener(
			USRConnectListener connectListener) {
		listeners.remove(connectListener);
		System.out.println("listeners count------------->" + listeners.size());
	}

	/** Returns the devId of this connect. */
	public String getDevId() {
		return devId;
	}

	/** Returns the state of the connect. */
	public int getConnState() {
		return connState;
	}

	/**
	 * Returns whether the connect was successfully and still connect to the
	 * server.
	 */
	public boolean isConnect() {
		return connState == CONNECT_STATE_CONNECTED;
	}

}
