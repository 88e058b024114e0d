/*
 * Callbacks a USRConnect makes on the main thread, each carrying the connection's device id.
 */
package com.android.usrcloudlibrary;

public interface USRConnectListener {
	
	/*
	 * 连接成功
	 */
	public void onConnectSuccess(String deviceId) ;
	
	
	/*
	 * 注册成功
	 */
	public void onRegisterSuccess(String deviceId) ;

	/*
	 * 连接断开
	 */
	public void onConnectBreak(String deviceId) ;

	/*
	 * 收到数据
	 */
	public void onReceviceData(String deviceId, byte[] data) ;

	/*
	 * 出错
	 */
	public void onError(String deviceId, int errorCode);
}
