package com.android.usrcloudlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.usrcloudlibrary.Utils.USRConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, with Robolectric as the Android host: registers on the cloud, sends two
 * messages, prints what comes back and breaks the connection. See the README for how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {

	private USRConnect connect;
	private boolean done;

	/**
	 * Chains the callbacks: after registering it sends "hello"; a reply starting with 'h' sends
	 * "world", and any other reply breaks the connection.
	 */
	@Test
	public void registerSendAndBreak() throws Exception {
		connect = USRConnectManager.getInstance().createConnect("00000000000000000001",
				"12345678", USRConfig.CLOUD_LONG_PORT, new USRConnectListenerAdapter() {
					@Override
					public void onConnectSuccess(String deviceId) {
						System.out.println("connected: " + deviceId);
					}

					@Override
					public void onRegisterSuccess(String deviceId) {
						System.out.println("registered: " + deviceId);
						connect.send("hello".getBytes());
					}

					@Override
					public void onReceviceData(String deviceId, byte[] data) {
						System.out.println("received: " + new String(data));
						if (data[0] == 'h')
							connect.send("world".getBytes());
						else
							connect.breakConnect();
					}

					@Override
					public void onError(String deviceId, int errorCode) {
						System.out.println("error: " + errorCode);
					}

					@Override
					public void onConnectBreak(String deviceId) {
						System.out.println("connection broken: " + deviceId);
						done = true;
					}
				});
		// Waits at most about 1000 × 10 ms, roughly 10 s, and stops early once onConnectBreak sets
		// done. Idling the main looper runs the callbacks posted to it.
		for (int i = 0; i < 1000 && !done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
