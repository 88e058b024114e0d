/*
 * Tests USRConnect over real loopback sockets. Each test's ServerSocket acts as the peer, and
 * connect() builds a TCP client to it through USRConnectManager. The Recorder turns listener
 * callbacks into strings, and await polls for them while idling Robolectric's main looper so that
 * posted callbacks run. The tests cover the init bytes, sending and receiving, routing of e3 8e 38
 * frames by their code byte, listener rules, argument rejection, and a port with nobody listening.
 */
package com.android.usrcloudlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USRConnectTest {

	/** Records each callback as "event devId [detail]". */
	static class Recorder implements USRConnectListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		public void onConnectSuccess(String deviceId) { events.add("connect " + deviceId); }
		public void onRegisterSuccess(String deviceId) { events.add("register " + deviceId); }
		public void onConnectBreak(String deviceId) { events.add("break " + deviceId); }
		public void onReceviceData(String deviceId, byte[] data) { events.add("data " + deviceId + " " + new String(data)); }
		public void onError(String deviceId, int errorCode) { events.add("error " + deviceId + " " + errorCode); }

		/** Idles the main looper until the event came. */
		void await(String event) throws InterruptedException {
			// Gives up after 500 rounds of 10 ms, about five seconds, and the assertion then fails
			// and lists the events seen so far.
			for (int i = 0; i < 500 && !events.contains(event); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(event + " not in " + events, events.contains(event));
		}
	}

	private final Recorder recorder = new Recorder();
	private final ServerSocket server;

	public USRConnectTest() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	private USRConnect connect() {
		return USRConnectManager.getInstance().createConnect("dev1", "init".getBytes(),
				"127.0.0.1", server.getLocalPort(), recorder);
	}

	private Socket accept() throws Exception {
		Socket peer = server.accept();
		// Stops a peer read from hanging the test for more than five seconds.
		peer.setSoTimeout(5000);
		return peer;
	}

	private static byte[] read(InputStream in, int n) throws Exception {
		byte[] data = new byte[n];
		new DataInputStream(in).readFully(data);
		return data;
	}

	@Test
	public void connectSendReceiveAndPeerClose() throws Exception {
		USRConnect connect = connect();
		Socket peer = accept();
		// The init bytes can be read before the connect callback is awaited, because build writes
		// them without waiting for the posted callback to run.
		assertArrayEquals("init".getBytes(), read(peer.getInputStream(), 4));
		recorder.await("connect dev1");
		assertTrue(connect.isConnect());
		connect.send("ping".getBytes());
		assertArrayEquals("ping".getBytes(), read(peer.getInputStream(), 4));
		peer.getOutputStream().write("pong".getBytes());
		recorder.await("data dev1 pong");
		peer.close();
		recorder.await("break dev1");
		assertFalse(connect.isConnect());
	}

	@Test
	public void framesAreRoutedByCodeAndCallerBreaks() throws Exception {
		USRConnect connect = connect();
		Socket peer = accept();
		recorder.await("connect dev1");
		// Frame e3 8e 38, length 2, code 6, checksum -8. The checksum is minus the sum of the
		// bytes from index 3 on, so 0+2+6=8 gives -8, and code 6 is reported as register success.
		peer.getOutputStream().write(new byte[] {(byte) 0xe3, (byte) 0x8e, 0x38, 0, 2, 6, -8});
		recorder.await("register dev1");
		// Code 5 with checksum -7 (from 0+2+5) is delivered as onError with that code.
		peer.getOutputStream().write(new byte[] {(byte) 0xe3, (byte) 0x8e, 0x38, 0, 2, 5, -7});
		recorder.await("error dev1 5");
		// With a wrong checksum, the same bytes go unchanged to onReceviceData instead of being
		// routed as a frame.
		byte[] badChecksum = {(byte) 0xe3, (byte) 0x8e, 0x38, 0, 2, 6, 0};
		peer.getOutputStream().write(badChecksum);
		recorder.await("data dev1 " + new String(badChecksum));
		connect.breakConnect();
		recorder.await("break dev1");
		assertFalse(connect.isConnect());
		// Drains the four init bytes; the -1 read after them shows that breakConnect closed the
		// socket.
		read(peer.getInputStream(), 4);
		assertEquals(-1, peer.getInputStream().read());
	}

	@Test
	public void listenerRules() throws Exception {
		USRConnect connect = connect();
		Socket peer = accept();
		recorder.await("connect dev1");
		assertThrows(NullPointerException.class, () -> connect.addConnectListener(null));
		Recorder removed = new Recorder();
		connect.addConnectListener(removed);
		connect.removeConnectListener(removed);
		// Adding recorder a second time must not duplicate its events, which the exact list
		// checked below confirms.
		connect.addConnectListener(recorder);
		final List<String> adapterEvents = new ArrayList<String>();
		// The adapter lets a listener override only onConnectBreak.
		connect.addConnectListener(new USRConnectListenerAdapter() {
			@Override
			public void onConnectBreak(String deviceId) {
				adapterEvents.add(deviceId);
			}
		});
		peer.close();
		recorder.await("break dev1");
		assertEquals(Arrays.asList("connect dev1", "break dev1"), recorder.events);
		assertEquals(Arrays.asList("dev1"), adapterEvents);
		assertTrue(removed.events.isEmpty());
	}

	@Test
	public void emptyDeviceIdOrHostIsRejected() {
		USRConnectManager manager = USRConnectManager.getInstance();
		assertThrows(IllegalArgumentException.class,
				() -> manager.createConnect("", new byte[0], "127.0.0.1", 1, recorder));
		assertThrows(IllegalArgumentException.class,
				() -> manager.createConnect("dev1", new byte[0], null, 1, recorder));
	}

	@Test
	public void portNobodyListensOnBreaks() throws Exception {
		// With the server closed first, the socket connect fails, and this must still end in a
		// break callback and a disconnected state.
		server.close();
		USRConnect connect = connect();
		recorder.await("break dev1");
		assertFalse(connect.isConnect());
	}
}
