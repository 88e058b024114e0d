/*
 * Empty implementation of every callback, so a listener can override only the events it needs.
 */
package com.android.usrcloudlibrary;

public class USRConnectListenerAdapter implements USRConnectListener {

	@Override
	public void onConnectSuccess(String deviceId) {

	}

	@Override
	public void onRegisterSuccess(String deviceId) {

	}

	@Override
	public void onConnectBreak(String deviceId) {

	}

	@Override
	public void onReceviceData(String deviceId, byte[] data) {

	}

	@Override
	public void onError(String deviceId, int errorCode) {

	}

}
