/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. This file: the WebSocket push server that the user-info reply names (websocket_ip,
 * websocket_port, websocket_msg).
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import standin.PlatformServer.Obj;

import static standin.PlatformServer.log;

/**
 * Push over WebSocket (Java-WebSocket 1.3.0). A client's first text is the websocket_msg of the
 * user-info reply (the user id): a known one ties the connection to that user and is answered
 * {"style":"login","msg":...}. The test API push sends {"style":...,"msg":...} to that connection.
 */
final class PushServer extends WebSocketServer {
	private final PlatformServer platform;
	private final int port;
	/** user id -> its connection; its own lock, since stop() holds this server's lock while it waits */
	private final Map<String, WebSocket> users = new HashMap<String, WebSocket>();

	private PushServer(PlatformServer platform, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.platform = platform;
		this.port = port;
	}

	/** Starts on port (0 = a free one) and waits until it accepts connections. */
	static PushServer open(PlatformServer platform, int port) throws IOException {
		if (port == 0) {
			try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
				port = probe.getLocalPort();
			}
		}
		PushServer p = new PushServer(platform, port);
		p.start();
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return p;
			} catch (IOException notYet) {
				if (System.currentTimeMillis() > end) {
					throw new IOException("WebSocket push server did not start on port " + port, notYet);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException(e);
				}
			}
		}
	}

	/** Like WebSocketServer.start, on a daemon thread (its workers inherit that), so a test JVM can exit. */
	@Override
	public void start() {
		Thread t = new Thread(this, "standin-push");
		t.setDaemon(true);
		t.start();
	}

	int boundPort() {
		return port;
	}

	/**
	 * Closes the open connections first and waits (at most 2 s) until they are gone: stop() closes
	 * them holding the connection set's lock, which deadlocks with a closing connection in 1.3.0.
	 */
	void close() {
		try {
			List<WebSocket> open;
			synchronized (connections()) {
				open = new ArrayList<WebSocket>(connections());
			}
			for (WebSocket conn : open) {
				conn.close(CloseFrame.GOING_AWAY);
			}
			long end = System.currentTimeMillis() + 2000;
			while (!connections().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			stop(1000);
		} catch (Exception e) {
			log("push server stop: " + e);
		}
	}

	boolean isConnected(String userId) {
		synchronized (users) {
			WebSocket conn = users.get(userId);
			return conn != null && conn.isOpen();
		}
	}

	/** Sends {"style","msg"} (and "share" for "game") to the user's connection; false if none. */
	boolean push(String userId, String style, String msg) {
		WebSocket conn;
		synchronized (users) {
			conn = users.get(userId);
		}
		if (conn == null || !conn.isOpen()) {
			log("push to user " + userId + " not sent: no connection");
			return false;
		}
		Obj o = new Obj().with("style", style).with("msg", msg);
		if ("game".equals(style)) {
			o.with("share", platform.baseUrl() + "/GameShare?user_id=" + userId);
		}
		String text = PlatformServer.GSON.toJson(o);
		conn.send(text);
		log("push to user " + userId + ": " + text);
		return true;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		log("WebSocket open from " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		String text = message == null ? "" : message.trim();
		boolean known;
		synchronized (platform) {
			known = platform.byId(text) != null;
		}
		if (known) {
			synchronized (users) {
				users.put(text, conn);
			}
			log("WebSocket: user " + text + " connected");
			conn.send(PlatformServer.GSON.toJson(new Obj().with("style", "login").with("msg", "连接成功")));
		} else {
			log("WebSocket message: " + text);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (users) {
			users.values().removeIf(c -> c == conn);
		}
		log("WebSocket closed (" + code + ")");
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		log("WebSocket error: " + ex);
	}
}
