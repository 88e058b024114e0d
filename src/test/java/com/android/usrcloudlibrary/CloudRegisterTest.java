/*
 * Runs the library's register path against a CloudStandIn process that is started once for the
 * class on a free local port and knows one device id and password pair. The right password must
 * give connect and then register callbacks, and a wrong one must give error code 2 and then a
 * break. createConnect must reject a 19-character id, an empty password and a 9-character
 * password.
 */
package com.android.usrcloudlibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.android.usrcloudlibrary.Utils.USRConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Registers through USRConfig.CLOUD_HOST, which the test hosts file points at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudRegisterTest {

	private static final String DEV_ID = "00000000000000000001";
	private static Process cloud;
	private static int port;

	@BeforeClass
	public static void startCloudStandIn() throws Exception {
		// Port argument 0 makes the server take a free port, and the current JVM runs the
		// single-file source directly.
		cloud = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/CloudStandIn.java", "0", DEV_ID + ":12345678").start();
		String line = new BufferedReader(new InputStreamReader(cloud.getInputStream())).readLine();
		// The first printed line ends with the port after its last space, so "CloudStandIn
		// listening on port 40123" gives 40123; readLine blocks until the server prints it.
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	@AfterClass
	public static void stopCloudStandIn() {
		cloud.destroy();
	}

	@Test
	public void registerWithRightPassword() throws Exception {
		USRConnectTest.Recorder recorder = new USRConnectTest.Recorder();
		USRConnectManager.getInstance().createConnect(DEV_ID, "12345678", port, recorder);
		recorder.await("connect " + DEV_ID);
		recorder.await("register " + DEV_ID);
	}

	@Test
	public void wrongPasswordGivesErrorThenBreak() throws Exception {
		USRConnectTest.Recorder recorder = new USRConnectTest.Recorder();
		USRConnect connect = USRConnectManager.getInstance().createConnect(DEV_ID, "wrong", port,
				recorder);
		// The server answers code 2 for an unknown pair and then closes its side, which produces
		// the break awaited next.
		recorder.await("error " + DEV_ID + " 2");
		recorder.await("break " + DEV_ID);
		assertFalse(connect.isConnect());
	}

	@Test
	public void deviceIdAndPasswordRules() {
		USRConnectManager manager = USRConnectManager.getInstance();
		USRConnectListener listener = new USRConnectListenerAdapter();
		int port = USRConfig.CLOUD_LONG_PORT;
		assertThrows(IllegalArgumentException.class,
				() -> manager.createConnect(DEV_ID.substring(1), "12345678", port, listener));
		assertThrows(IllegalArgumentException.class,
				() -> manager.createConnect(DEV_ID, "", port, listener));
		assertThrows(IllegalArgumentException.class,
				() -> manager.createConnect(DEV_ID, "123456789", port, listener));
	}
}
