/*
 * Opens a plain TCP socket to a fixed host and port as one kind of USRConnect, posts the
 * connect-success callback through the shared handler, then writes the configured initial bytes as
 * the first data on the link.
 */
package com.android.usrcloudlibrary;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP client connection to host:port.
 */
public class USRTcpClientConnect extends USRConnect {

	private final String TAG = USRTcpClientConnect.class.getSimpleName();
	private final byte[] initData;
	private final String host;
	private final int port;

	public USRTcpClientConnect(String devId, byte[] initData, String host, int port,
			USRConnectListener connectListener) {
		this.devId = devId;
		this.initData = initData;
		this.host = host;
		this.port = port;
		addConnectListener(connectListener);
	}

	@Override
	protected void build() {
		try {
			socket = new Socket(host, port);
			os = socket.getOutputStream();
			is = socket.getInputStream();
			connState = CONNECT_STATE_CONNECTED;
		} catch (IOException e) {
			Log.d(TAG, "------------------>connect failed:" + e);
			// On failure nothing is posted or sent, and breakConnect is left to report the break,
			// which the test for a port nobody listens on expects.
			breakConnect();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateOnConnectSuccess();
			}
		});
		send(initData);
	}
}
