/*
 * Stand-in for the cloud relay, which can't be reached from here; not part of the library.
 * Run: java stubs/CloudStandIn.java PORT DEVICEID:PASSWORD ...  (port 0 takes a free one)
 * It listens on 127.0.0.1 and prints the port. Each connection sends the register frame of
 * USRStringUtils.getRemoteRegisterData; the answer is e3 8e 38 00 02 CODE CHECKSUM, with code 6
 * for a known pair, after which every byte read is echoed back, or code 2, after which the
 * connection is closed.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class CloudStandIn {

	public static void main(String[] args) throws IOException {
		List<String> pairs = Arrays.asList(args).subList(1, args.length);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
				InetAddress.getByName("127.0.0.1"));
		System.out.println("CloudStandIn listening on port " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, pairs)).start();
		}
	}

	static void serve(Socket socket, List<String> pairs) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] frame = new byte[5];
			in.readFully(frame);
			frame = Arrays.copyOf(frame, 5 + ((frame[3] & 0xff) << 8 | frame[4] & 0xff));
			in.readFully(frame, 5, frame.length - 5);
			int sum = 0;
			for (int i = 3; i < frame.length - 1; i++) {
				sum -= frame[i];
			}
			boolean valid = (frame[0] & 0xff) == 0xe3 && (frame[1] & 0xff) == 0x8e
					&& frame[2] == 0x38 && frame.length == 35 && frame[5] == 1
					&& (byte) sum == frame[34];
			String pair = valid ? new String(frame, 6, 20, StandardCharsets.US_ASCII) + ":"
					+ new String(frame, 26, 8, StandardCharsets.US_ASCII).replace("\0", "") : "";
			int code = pairs.contains(pair) ? 6 : 2;
			out.write(new byte[] {(byte) 0xe3, (byte) 0x8e, 0x38, 0, 2, (byte) code,
					(byte) (-2 - code)});
			if (code != 6) {
				return;
			}
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			System.out.println("connection ended: " + e);
		}
	}
}
