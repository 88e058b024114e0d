package com.android.usrcloudlibrary.Utils;

import java.nio.charset.StandardCharsets;

public class USRStringUtils {

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF gives two digits for negative bytes: -1 becomes "ff", not
			// "ffffffff".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Register frame: e3 8e 38, two length bytes (big-endian count of the bytes after them), the
	 * command 0x01, the 20 ASCII bytes of the device id, the password in 8 bytes padded with zeros,
	 * and last the checksum of {@link DataUtil#checkData}. 35 bytes in all.
	 */
	public static byte[] getRemoteRegisterData(String devId, String password) {
		byte[] data = new byte[35];
		data[0] = (byte) 0xe3;
		data[1] = (byte) 0x8e;
		data[2] = 0x38;
		// Byte 3 stays 0, so the big-endian length is 30, the 35 bytes less the 5 of header and
		// length.
		data[4] = 30;
		data[5] = 0x01;
		// The id must give at least 20 ASCII bytes; only the first 20 are copied.
		System.arraycopy(devId.getBytes(StandardCharsets.US_ASCII), 0, data, 6, 20);
		byte[] pwd = password.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(pwd, 0, data, 26, pwd.length);
		// The checksum is taken while byte 34 is still zero.
		data[34] = DataUtil.checksum(data);
		return data;
	}
}
