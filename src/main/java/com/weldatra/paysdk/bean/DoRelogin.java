/*
 * Closes the shared socket and clears its static reference, then calls the callback set by callCP,
 * which must run first.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.paysdk.callback.ReloginCallback;
import com.weldatra.paysdk.socket.MyWebSocket;

public class DoRelogin {

	private ReloginCallback callback;
	
	public void callCP(ReloginCallback callback){
		this.callback = callback;
	}
	
	public void doClick() {
		MyWebSocket.disConnect();
		MyWebSocket.webSocket = null;
		callback.relogin();
	}
}
