/*
 * Creates TCP connections and starts each on a shared cached thread pool, returning it at once so
 * the caller can send data or add listeners. One createConnect checks a device id and password and
 * builds the register payload for the configured cloud host; the other takes a caller-given host
 * and initial bytes. The manager keeps no record of the connections it creates.
 */
package com.android.usrcloudlibrary;

import android.util.Log;

import com.android.usrcloudlibrary.Utils.USRConfig;
import com.android.usrcloudlibrary.Utils.USRStringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class USRConnectManager {

	private final String TAG = USRConnectManager.class.getSimpleName();
	/**
	 * Static and shared by all connections; a cached pool gives each blocking read loop its own
	 * thread, reusing idle ones.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static USRConnectManager instance;

	private USRConnectManager() {

	}

	public static USRConnectManager getInstance() {
		if (instance == null)
			instance = new USRConnectManager();
		return instance;
	}

	public USRConnect createConnect(String devId, String password, int port,
			USRConnectListener connectListener) {
		// The device id must be exactly 20 characters and the password 1 to 8; either failure
		// throws before any thread starts.
		if (USRStringUtils.isStrEmpty(devId) || devId.length() != 20)
			throw new IllegalArgumentException("deviceId invalid");
		if (USRStringUtils.isStrEmpty(password) || password.length() > 8)
			throw new IllegalArgumentException("password invalid");
		byte[] initData = USRStringUtils.getRemoteRegisterData(devId, password);
		USRConnect connect = new USRTcpClientConnect(devId, initData,
				USRConfig.CLOUD_HOST, port, connectListener);
		Log.d(TAG, "------------------>add devId:" + devId);
		// The returned object may not be connected yet, since build() runs on the pool thread;
		// isConnect reports when it is.
		pool.execute(connect);
		return connect;
	}

	public USRConnect createConnect(String devId,
			byte[] initData, String host, int port,
			USRConnectListener connectListener) {
		if (USRStringUtils.isStrEmpty(devId)) {
			throw new IllegalArgumentException("deviceId can no be null");
		}
		// initData and port are passed on without checks.
		if(USRStringUtils.isStrEmpty(host)) {
			throw new IllegalArgumentException("host can not be null");
		}
		USRConnect connect = new USRTcpClientConnect(devId, initData, host, port,
				connectListener);
		Log.d(TAG, "------------------>add devId:" + devId);
		pool.execute(connect);
		return connect;
	}

}
