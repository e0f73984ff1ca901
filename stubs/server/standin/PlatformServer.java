/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. It is not the platform's code: it answers the SDK's requests from what it was sent and
 * what it keeps in memory. This file: the HTTP frame, the state, the dispatch and the test API.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * In-memory stand-in of the platform's server. Every SDK URL is {@code http://<baseAddress()>/NAME};
 * the last path segment NAME picks the endpoint. The POST body is Base64 of the UTF-8 JSON of the
 * params (the SDK's RequestParamUtil); replies are UTF-8 JSON, RSA-encrypted with the public key
 * below in 117-byte chunks, Base64'd and URL-encoded. The poll answers plain JSON and the pages
 * that WebViews load answer plain HTML showing the path and query they were asked with.
 *
 * <p>Test API (all methods are thread-safe):
 * <ul>
 * <li>{@link #start(int)} / {@link #start(int, int)}: start on a port (0 = a free one) with the
 * WebSocket push server on its own port; {@link #port()}, {@link #pushPort()}, {@link #stop()};
 * {@link #baseAddress()} = "127.0.0.1:port" for {@code MCHConstant.setIpAddress}, {@link #baseUrl()}.</li>
 * <li>Accounts: {@link #registerAccount(String, String)}, {@link #registerAccount(String, String, String)}
 * (returns the user id), {@link #userIdOf(String)} (account name, guest sys_id or phone),
 * {@link #smsCode(String)} (the last code "sent" to a phone), {@link #realName(String)}.</li>
 * <li>Money: {@link #credit(String, double)}, {@link #balance(String)} (platform currency, 0 until
 * credited; a platform-currency payment deducts), {@link #orders()}, {@link #markPaid(String)} (orders
 * stay unpaid until then), {@link #addCoupon(String, String, String)}.</li>
 * <li>Switches: {@link #setPublicSwitch(String)} (default {@link #DEFAULT_PUBLIC_SWITCH}),
 * {@link #setPaySwitch(String)} (default {@link #DEFAULT_PAY_SWITCH}), {@link #setPayContact(String, String)},
 * {@link #requireRealName(boolean)}
 * (users without a real-name record then get Pay_switchurl status "0" and the user-info alert
 * "goverify"), {@link #setNotice(String)} (an announcement: logins then answer notice "1").</li>
 * <li>User centre: {@link #setCentreTile(String, boolean)} (all tiles shown by default),
 * {@link #setNickname(String, String)}; gifts are claimed once per user (GiftGetUrl), then listed in the box.</li>
 * <li>Session: {@link #forceOffline(String, String)} (the poll answers "300" for that user until
 * the user logs in again), {@link #push(String, String, String)} (WebSocket message to a connected
 * user), {@link #pushConnected(String)}.</li>
 * <li>What was received: {@link #requests(String)} (the param maps received by one endpoint NAME),
 * {@link #roles(String)}, {@link #onlineTimes(String)}.</li>
 * <li>One answer of a test's own: {@link #answerNext(String, String, boolean)}.</li>
 * </ul>
 * Guests: YoukeLoginUrl makes one guest per device (imei) and answers its sys_id ("yk" + user id),
 * or refuses while the Public_switchurl flag ykUi (the guest entry) is off;
 * the SDK keeps the guest's password to itself, so the guest's first LoginUrl (account = sys_id)
 * sets it and later logins check it.
 *
 * <p>Run alone: {@code java standin.PlatformServer [port [pushPort]]} (port 8787 by default); it
 * prints its ports and logs each request.
 */
public class PlatformServer {

	/** The public half of the SDK's key pair (MCHConstant.getPrivateKey holds the private half). */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5VhrVusSGOTe15XLwN7pbSWai"
			+ "VSOeHKzb/UiU5IErww9PWIkquKSa6snJ3TS+TwgwFmBg649Nk2cpND/c5G7IdcWYBM8J0W0EyFAwL4Tdl4oXuc17IXN5"
			+ "ONp2VsWuPTbDXnsBwU+cVwjDcJSXQT0ObQGGmvgR7SrNpcb0LdkEfQIDAQAB";

	/**
	 * Public_switchurl flags, one character each ("1" = on), as LoginModel/PlatformChooseDialog read
	 * them: 0 sw (master), 1 float ball (not "1" = stopFloating), 2 zc, 3 zx, 4 fl, 5 ykUi (choose
	 * dialog with the guest entry), 6 toutiao, 7 gg (announcement after login), 8 rz (real name at
	 * registration), 9 shiwan (the "try" button of the ID-card dialog), 10 ykpay (guests may not pay),
	 * 11 xieyi (protocol check box). Default: everything on except rz and ykpay.
	 */
	public static final String DEFAULT_PUBLIC_SWITCH = "111111110101";

	/**
	 * Pay_switchurl flags, as ChoosePayActivity.initPaySwitch reads them: 0 unused, 1 Alipay app,
	 * 2 Alipay WAP, 3 WeChat WAP, 4 UnionPay, 5 platform currency, 6 WeChat app, 7 JD, 8 Alipay QR,
	 * 9 Alipay web QR, 10 WeChat QR. Default: every channel shown.
	 */
	public static final String DEFAULT_PAY_SWITCH = "01111111111";

	/** The common block every request carries; left out of the log line to keep it readable. */
	static final Set<String> COMMON = new HashSet<String>(Arrays.asList("game_id", "game_name", "promote_id",
			"promote_account", "is_test", "version", "game_ver", "device_type", "os_version", "network", "opflag",
			"osdesc", "os_desc", "client", "imei", "gps_adid", "android_id"));

	/** A handler of one endpoint. */
	interface Endpoint {
		Reply handle(Call call) throws Exception;
	}

	/** One received request: its endpoint NAME, path, query and params (body and query merged). */
	static final class Call {
		final String name;
		final String method;
		final String path;
		final String query;
		final Map<String, String> params;
		final String remoteIp;

		Call(String name, String method, String path, String query, Map<String, String> params, String remoteIp) {
			this.name = name;
			this.method = method;
			this.path = path;
			this.query = query;
			this.params = params;
			this.remoteIp = remoteIp;
		}

		/** The param's value, "" when absent. */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}
	}

	/** An answer: encrypted JSON, plain JSON, HTML or raw bytes. */
	static final class Reply {
		final String contentType;
		final byte[] body;

		private Reply(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		static Reply encrypted(Map<String, Object> json) throws Exception {
			return new Reply("text/plain; charset=utf-8", encrypt(GSON.toJson(json)).getBytes(StandardCharsets.US_ASCII));
		}

		static Reply plainJson(Map<String, Object> json) {
			return new Reply("application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String html) {
			return new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		static Reply bytes(String contentType, byte[] body) {
			return new Reply(contentType, body);
		}
	}

	/** A JSON object under construction. */
	static final class Obj extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		Obj with(String key, Object value) {
			put(key, value);
			return this;
		}
	}

	/** {"status":status,"return_msg":msg}. */
	static Obj answer(String status, String msg) {
		return new Obj().with("status", status).with("return_msg", msg);
	}

	/** A platform account (formal or guest). */
	static final class Account {
		final String userId;
		/** Formal account name; "" for a guest that has not registered. */
		String account = "";
		/** null for a guest whose first login has not happened yet. */
		String password;
		String phone = "";
		String nickname = "";
		/** Guest id ("yk" + digits) for accounts that began as guests, else "". */
		String sysId = "";
		String device = "";
		String realName = "";
		String idCard = "";
		double balance;
		String token = "";
		/** Epoch seconds of the last one-tap login, which its auto-login must repeat. */
		String oneTapTime = "";
		String lastLoginTime = "";
		String lastLoginIp = "";

		Account(String userId) {
			this.userId = userId;
		}

		boolean isGuest() {
			return account.isEmpty();
		}

		/** The name the user logs in with: the account name, or the guest id. */
		String loginName() {
			return isGuest() ? sysId : account;
		}
	}

	/** An order made by one of the order endpoints or by a platform-currency payment. */
	public static final class Order {
		public final String orderNo;
		/** The endpoint that made it, e.g. "ZfbOrderInfoUrl", "PTBPayUrl". */
		public final String channel;
		public final String userId;
		public final String title;
		/** The goods price the SDK sent (yuan). */
		public final double price;
		/** What is to be paid: price minus the coupon's cut, at least 0. */
		public final double amount;
		/** The game's order number (ex_no). */
		public final String exNo;
		public final String couponId;
		public final String extend;
		public boolean paid;

		Order(String orderNo, String channel, String userId, String title, double price, double amount, String exNo,
				String couponId, String extend) {
			this.orderNo = orderNo;
			this.channel = channel;
			this.userId = userId;
			this.title = title;
			this.price = price;
			this.amount = amount;
			this.exNo = exNo;
			this.couponId = couponId;
			this.extend = extend;
		}

		@Override
		public String toString() {
			return orderNo + "[" + channel + " user " + userId + " " + amount + (paid ? " paid" : " unpaid") + "]";
		}
	}

	/** A gift the server holds; each user may claim one code of it. */
	static final class Gift {
		final String id;
		final String name;
		final String digest;
		final String describe;
		final int count;
		/** user id -> the code handed out. */
		final Map<String, String> codes = new LinkedHashMap<String, String>();

		Gift(String id, String name, String digest, String describe, int count) {
			this.id = id;
			this.name = name;
			this.digest = digest;
			this.describe = describe;
			this.count = count;
		}
	}

	/** A coupon of one user: "满 upto 减 cute". */
	static final class Coupon {
		final String id;
		final String userId;
		final String upto;
		final String cute;
		final long created;
		/** Set when an order that used it is paid. */
		boolean used;

		Coupon(String id, String userId, String upto, String cute, long created) {
			this.id = id;
			this.userId = userId;
			this.upto = upto;
			this.cute = cute;
			this.created = created;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final byte[] ICON_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

	private HttpServer http;
	private ExecutorService executor;
	private PushServer pushServer;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<String, List<Map<String, String>>>();
	/** endpoint NAME -> the body its next request is answered with (see answerNext) */
	private final Map<String, String> nextAnswers = new HashMap<String, String>();

	// ---- state (guarded by this) ----
	final List<Account> accounts = new ArrayList<Account>();
	/** device (imei) -> guest user id */
	final Map<String, String> guestByDevice = new HashMap<String, String>();
	/** phone -> the last code sent */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Gift> gifts = new ArrayList<Gift>();
	final List<Coupon> coupons = new ArrayList<Coupon>();
	/** user ids with a new message (registration, payment): user info answers new_msg "1" */
	final Set<String> newMessages = new HashSet<String>();
	final Map<String, List<Map<String, String>>> roles = new HashMap<String, List<Map<String, String>>>();
	final Map<String, List<Map<String, String>>> onlineTimes = new HashMap<String, List<Map<String, String>>>();
	/** user id -> the message of a forced logout not yet delivered by a re-login */
	final Map<String, String> offline = new HashMap<String, String>();
	String publicSwitch = DEFAULT_PUBLIC_SWITCH;
	String paySwitch = DEFAULT_PAY_SWITCH;
	/** The service contact the pay screen shows: down_number (QQ number) and up_text (phone). */
	String payQq = "10000";
	String payPhone = "400-000-0000";
	boolean realNameRequired;
	/** User-centre tiles that the user info turns off (see CentreEndpoints.TILES). */
	final Set<String> hiddenTiles = new HashSet<String>();
	String notice = "";
	final SecureRandom random = new SecureRandom();
	private int nextUserId = 10001;
	private int nextSeq = 1;

	private PlatformServer() {
		gifts.add(new Gift("1", "新手礼包", "金币x1000 体力x20", "新注册玩家可领取，每个账号限领一次", 100));
		gifts.add(new Gift("2", "成长礼包", "经验药水x5", "每个账号限领一次", 50));
		gifts.add(new Gift("3", "限量礼包", "稀有坐骑x1", "限量2份，领完即止", 2));
		new AccountEndpoints(this).register();
		new PayEndpoints(this).register();
		new CentreEndpoints(this).register();
		new SessionEndpoints(this).register();
	}

	// ================================================================ start / stop

	/** Starts the server on {@code port} (0 = a free port) and the push server on a free port. */
	public static PlatformServer start(int port) throws IOException {
		return start(port, 0);
	}

	/** Starts the server on {@code port} and the WebSocket push server on {@code pushPort} (0 = free). */
	public static PlatformServer start(int port, int pushPort) throws IOException {
		PlatformServer s = new PlatformServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/", s::serve);
		s.http.start();
		s.pushServer = PushServer.open(s, pushPort);
		return s;
	}

	/** Stops both servers. */
	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
		}
		if (pushServer != null) {
			pushServer.close();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public int pushPort() {
		return pushServer.boundPort();
	}

	/** "127.0.0.1:port", what MCHConstant.setIpAddress takes. */
	public String baseAddress() {
		return "127.0.0.1:" + port();
	}

	/** "http://127.0.0.1:port". */
	public String baseUrl() {
		return "http://" + baseAddress();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		PlatformServer s = start(port, pushPort);
		System.out.println("[standin] platform server stand-in on " + s.baseUrl() + " (port " + s.port()
				+ "), WebSocket push on 127.0.0.1:" + s.pushPort());
		System.out.println("[standin] SMS codes, orders and pushes are logged here; Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	// ================================================================ test API

	/** Registers a formal account; returns its user id. */
	public String registerAccount(String account, String password) {
		return registerAccount(account, password, "");
	}

	/** Registers a formal account with a bound phone; returns its user id. */
	public synchronized String registerAccount(String account, String password, String phone) {
		if (findAccount(account) != null) {
			throw new IllegalStateException("account exists: " + account);
		}
		Account a = newAccount();
		a.account = account;
		a.password = password;
		a.phone = phone == null ? "" : phone;
		log("test: account " + account + " registered, user id " + a.userId);
		return a.userId;
	}

	/** The user id of an account name, a guest sys_id or a bound phone; null if none. */
	public synchronized String userIdOf(String who) {
		Account a = findAccount(who);
		if (a == null) {
			a = findGuest(who);
		}
		if (a == null) {
			a = findByPhone(who);
		}
		return a == null ? null : a.userId;
	}

	/** The last SMS code sent to this phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** "name/id card" recorded for a user (id or account), or null when none is. */
	public synchronized String realName(String who) {
		Account a = resolve(who);
		return a == null || a.idCard.isEmpty() ? null : a.realName + "/" + a.idCard;
	}

	/** Adds to the platform-currency balance of an account (name, guest sys_id, phone or user id). */
	public synchronized void credit(String who, double amount) {
		Account a = require(who);
		a.balance = round2(a.balance + amount);
		log("test: credited " + amount + " to " + a.loginName() + ", balance " + a.balance);
	}

	public synchronized double balance(String who) {
		return require(who).balance;
	}

	/** Marks an order paid (by its pay_order_number); false if there is no such order. */
	public synchronized boolean markPaid(String orderNo) {
		Order o = orders.get(orderNo);
		if (o == null) {
			return false;
		}
		settle(o);
		log("test: order " + orderNo + " marked paid");
		return true;
	}

	/** All orders so far, oldest first. */
	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	/** Gives a user a coupon "满 upto 减 cute" (amounts in yuan); returns its coupon id. */
	public synchronized String addCoupon(String who, String upto, String cute) {
		Account a = require(who);
		Coupon c = new Coupon(String.valueOf(nextSeq++), a.userId, upto, cute, now());
		coupons.add(c);
		return c.id;
	}

	/** Sets the 12-character Public_switchurl string. */
	public synchronized void setPublicSwitch(String flags) {
		if (flags == null || flags.length() < 12) {
			throw new IllegalArgumentException("12 flag characters needed");
		}
		publicSwitch = flags;
	}

	/** Sets the 11-character Pay_switchurl string. */
	public synchronized void setPaySwitch(String flags) {
		if (flags == null || flags.length() < 11) {
			throw new IllegalArgumentException("11 flag characters needed");
		}
		paySwitch = flags;
	}

	/** Sets the contact that Pay_switchurl answers: the QQ number (down_number) and the phone text (up_text). */
	public synchronized void setPayContact(String qq, String phone) {
		payQq = qq;
		payPhone = phone;
	}

	/** Shows or hides a user-centre tile in the user info: gift, activity, coupon, service, coin, chatroom, h5game, setting. */
	public synchronized void setCentreTile(String tile, boolean shown) {
		if (!Arrays.asList(CentreEndpoints.TILES).contains(tile)) {
			throw new IllegalArgumentException("no such tile: " + tile);
		}
		if (shown) {
			hiddenTiles.remove(tile);
		} else {
			hiddenTiles.add(tile);
		}
	}

	/** Sets the nickname the user info answers for an account (name, guest sys_id, phone or user id). */
	public synchronized void setNickname(String who, String nickname) {
		require(who).nickname = nickname;
	}

	/** When true, paying (Pay_switchurl) needs a real-name record: status "0" with an alert otherwise. */
	public synchronized void requireRealName(boolean required) {
		realNameRequired = required;
	}

	/** Sets the announcement (the Gonggao page shows it; logins answer notice "1"); "" or null clears it. */
	public synchronized void setNotice(String text) {
		notice = text == null ? "" : text;
	}

	/** The poll answers status "300" with msg for this user until the user logs in again. */
	public synchronized void forceOffline(String userId, String msg) {
		offline.put(userId, msg);
		log("test: user " + userId + " forced offline: " + msg);
	}

	/**
	 * Sends {"style":style,"msg":msg} (plus "share" for style "game") to the user's WebSocket
	 * connection; false when the user has none.
	 */
	public boolean push(String userId, String style, String msg) {
		return pushServer.push(userId, style, msg);
	}

	/** True once the user's WebSocket connection has identified itself. */
	public boolean pushConnected(String userId) {
		return pushServer.isConnected(userId);
	}

	/**
	 * The next request to endpoint NAME is answered with this text instead of the endpoint's answer:
	 * encrypted as a reply when {@code encrypted}, else as it is (e.g. a reply the SDK can't decrypt).
	 */
	public synchronized void answerNext(String name, String text, boolean encrypted) throws Exception {
		nextAnswers.put(name, encrypted ? encrypt(text) : text);
	}

	/** The param maps received by endpoint NAME (e.g. "LoginUrl"), oldest first. */
	public synchronized List<Map<String, String>> requests(String name) {
		List<Map<String, String>> list = received.get(name);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** The role reports (RoleCollUrl params) of a user. */
	public synchronized List<Map<String, String>> roles(String userId) {
		return copy(roles.get(userId));
	}

	/** The online-time reports (time_up/time_down) of a user. */
	public synchronized List<Map<String, String>> onlineTimes(String userId) {
		return copy(onlineTimes.get(userId));
	}

	// ================================================================ frame

	void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String name = path;
			while (name.endsWith("/") && name.length() > 1) {
				name = name.substring(0, name.length() - 1);
			}
			name = name.substring(name.lastIndexOf('/') + 1);
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex);
			Map<String, String> params = new TreeMap<String, String>();
			parseForm(query, params);
			parseBody(body, params);
			Call call = new Call(name, ex.getRequestMethod(), path, query == null ? "" : query,
					Collections.unmodifiableMap(params), ex.getRemoteAddress().getAddress().getHostAddress());
			Endpoint e = endpoints.get(name);
			Reply reply;
			synchronized (this) {
				record(call);
				String next = nextAnswers.remove(name);
				reply = next != null ? Reply.bytes("text/plain; charset=utf-8", next.getBytes(StandardCharsets.UTF_8))
						: e == null ? null : e.handle(call);
			}
			if (reply == null) {
				send(ex, 404, Reply.html(page("Not found", call, "<p>No endpoint named " + esc(name) + ".</p>")));
			} else {
				send(ex, 200, reply);
			}
		} catch (Exception e) {
			log("error: " + e);
			e.printStackTrace();
			send(ex, 500, Reply.html("<html><body><pre>" + esc(String.valueOf(e)) + "</pre></body></html>"));
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = ex.getRequestBody().read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(code, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(reply.body);
			os.close();
		}
	}

	/** "a=1&b=2" (URL-encoded) into params. */
	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				params.put(k, v);
			}
		}
	}

	/** The body: Base64 of a JSON object (RequestParamUtil), else a form (a page's POST). */
	private static void parseBody(byte[] body, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1).trim();
		if (text.isEmpty()) {
			return;
		}
		try {
			String json = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			for (Map.Entry<String, JsonElement> en : obj.entrySet()) {
				JsonElement v = en.getValue();
				if (v == null || v.isJsonNull()) {
					continue;
				}
				params.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		} catch (Exception notBase64Json) {
			parseForm(text, params);
		}
	}

	private void record(Call call) {
		List<Map<String, String>> list = received.get(call.name);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			received.put(call.name, list);
		}
		list.add(call.params);
		Map<String, String> shown = new TreeMap<String, String>(call.params);
		int common = 0;
		for (String k : COMMON) {
			if (shown.remove(k) != null) {
				common++;
			}
		}
		log(call.method + " " + call.path + (call.query.isEmpty() ? "" : "?" + call.query) + " " + shown
				+ (common > 0 ? " (+" + common + " common)" : ""));
	}

	/** The reply recipe: UTF-8 JSON, RSA/ECB/PKCS1 in 117-byte chunks, Base64, URL-encoded. */
	static String encrypt(String json) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += 117) {
			out.write(cipher.doFinal(data, off, Math.min(117, data.length - off)));
		}
		return URLEncoder.encode(Base64.getEncoder().encodeToString(out.toByteArray()), "UTF-8");
	}

	/** A plain HTML page showing what it was asked: name, path, query and params. */
	static String page(String title, Call call, String extraHtml) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head><body><h3>").append(esc(title)).append("</h3>")
				.append("<p>Platform server stand-in page <b>").append(esc(call.name)).append("</b></p>")
				.append("<p>path: <code>").append(esc(call.path)).append("</code></p>")
				.append("<p>query: <code>").append(esc(call.query)).append("</code></p><ul>");
		for (Map.Entry<String, String> en : call.params.entrySet()) {
			sb.append("<li>").append(esc(en.getKey())).append(" = ").append(esc(en.getValue())).append("</li>");
		}
		sb.append("</ul>");
		if (extraHtml != null) {
			sb.append(extraHtml);
		}
		return sb.append("</body></html>").toString();
	}

	static Reply icon() {
		return Reply.bytes("image/png", ICON_PNG);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void log(String line) {
		System.out.println("[standin] " + line);
	}

	// ================================================================ state helpers (call holding the lock)

	Account newAccount() {
		Account a = new Account(String.valueOf(nextUserId++));
		accounts.add(a);
		return a;
	}

	/** A formal account by name (case-sensitive), or null. */
	Account findAccount(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (name.equals(a.account)) {
				return a;
			}
		}
		return null;
	}

	/** An account that began as a guest, by its sys_id, or null. */
	Account findGuest(String sysId) {
		if (sysId == null || sysId.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (sysId.equals(a.sysId)) {
				return a;
			}
		}
		return null;
	}

	Account findByPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	Account byId(String userId) {
		if (userId == null || userId.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (userId.equals(a.userId)) {
				return a;
			}
		}
		return null;
	}

	/** By account name, guest sys_id, phone or user id. */
	Account resolve(String who) {
		Account a = findAccount(who);
		if (a == null) {
			a = findGuest(who);
		}
		if (a == null) {
			a = findByPhone(who);
		}
		if (a == null) {
			a = byId(who);
		}
		return a;
	}

	private Account require(String who) {
		Account a = resolve(who);
		if (a == null) {
			throw new IllegalArgumentException("no such account: " + who);
		}
		return a;
	}

	/** A fresh random code of digits. */
	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** A fresh random lower-case hex string. */
	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** A new order number: date-time plus a sequence. */
	String newOrderNo(String prefix) {
		return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
				+ String.format("%04d", nextSeq++);
	}

	/** Marks an order paid and its coupon used, and leaves the user a message. */
	void settle(Order o) {
		if (o.paid) {
			return;
		}
		o.paid = true;
		for (Coupon c : coupons) {
			if (c.id.equals(o.couponId) && c.userId.equals(o.userId)) {
				c.used = true;
			}
		}
		newMessages.add(o.userId);
	}

	static void append(Map<String, List<Map<String, String>>> map, String key, Map<String, String> value) {
		List<Map<String, String>> list = map.get(key);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			map.put(key, list);
		}
		list.add(value);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** Epoch seconds. */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 2 decimals, as money is shown: 6 -> "6.00". */
	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	/** Parses a money string; NaN when it is not a number. */
	static double parseMoney(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
