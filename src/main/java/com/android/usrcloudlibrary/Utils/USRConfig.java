/*
 * Constants: the cloud host used by password-based createConnect, two port numbers and a
 * 20-character string field.
 */
package com.android.usrcloudlibrary.Utils;

/**
 * Configure
 */
public class USRConfig {
	public static final String CLOUD_HOST = "cloud.usr.cn";

	public final static int CLOUD_LONG_PORT = 15000;

	public final static int CLOUD_TEMP_PORT = 20000;

	public static String BACK_UP = "00000000000000000000";

}
