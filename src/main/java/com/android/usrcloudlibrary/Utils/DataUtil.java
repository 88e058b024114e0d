package com.android.usrcloudlibrary.Utils;

public class DataUtil {
	/**
	 * Checksum is the low byte of minus the sum of bytes 3 to length-2, compared with the last
	 * byte. For example, bytes 1 and 2 give -3, which is 0xFD. On a match, byte 5 is returned as
	 * the code.
	 */
	public static int checkData(byte[] bytes){
		if(checksum(bytes)==bytes[bytes.length-1]){
			return bytes[5]&0xFF;
		}
		else
			return -1;
	}

	/** The checksum that checkData compares with the last byte. */
	public static byte checksum(byte[] bytes){
		int sum=0;
		for(int i=3;i<bytes.length-1;i++){
			sum=sum-bytes[i];
		}
		sum=sum&0xFF;
		return (byte)sum;
	}
}
