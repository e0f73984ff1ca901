/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. This file: accounts, login, registration, SMS codes, real name, user info.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import standin.PlatformServer.Account;
import standin.PlatformServer.Call;
import standin.PlatformServer.Obj;
import standin.PlatformServer.Reply;

import static standin.PlatformServer.answer;
import static standin.PlatformServer.log;

/**
 * Account endpoints. Every answer is computed from the state: a login checks the registered
 * password, an SMS code must be the one last sent to that phone, a one-tap login resolves the
 * phone encoded in its token. All run holding the server's lock.
 */
final class AccountEndpoints {
	/** Account names and passwords as the SDK's own checks allow them (checkQuickRegister). */
	private static final Pattern NAME = Pattern.compile("^[a-zA-Z0-9]{6,15}$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	/** The SDK-wide key of the one-tap auto-login token (a compile-time constant, so it is inlined). */
	private static final String MD5_KEY = com.weldatra.paysdk.utils.OrderInfoUtils.MCH_MD5KEY;

	private final PlatformServer s;

	AccountEndpoints(PlatformServer s) {
		this.s = s;
	}

	void register() {
		s.on("AccountIsRegisterUrl", this::accountIsRegister);
		s.on("RegisterUrl", this::register);
		s.on("LoginUrl", this::login);
		s.on("YoukeLoginUrl", this::guestLogin);
		s.on("OldUserInfoUrl", this::userInfo);
		s.on("VerificationCodeUrl", this::sendCode);
		s.on("PhoneCodeValicationUrl", this::checkRegisterCode);
		s.on("PlatformUserPhoneRegisterUrl", this::phoneRegister);
		s.on("ForgmentPasswordUrl", this::forgotPassword);
		s.on("PhoneVerUrl", this::phoneVerify);
		s.on("ChangeUrl", this::changePhone);
		s.on("Idcard", this::realName);
		s.on("CheckIdcardsUrl", this::checkRealName);
		s.on("AliLoginUrl", this::oneTapLogin);
		s.on("AliLoginAutoUrl", this::oneTapAutoLogin);
		s.on("YzmLoginUrl", this::codeLogin);
	}

	// ---------------------------------------------------------------- registration

	/** status "1" = the name is free (the SDK then registers it). */
	private Reply accountIsRegister(Call c) throws Exception {
		String name = c.p("account");
		if (name.isEmpty()) {
			return Reply.encrypted(answer("0", "账号不能为空"));
		}
		if (s.findAccount(name) != null || s.findGuest(name) != null) {
			return Reply.encrypted(answer("0", "账号已存在"));
		}
		return Reply.encrypted(answer("1", "账号可以注册"));
	}

	/** account, password; sys_id/sys_pwd upgrade that guest; realname/creditno record a real name. */
	private Reply register(Call c) throws Exception {
		String name = c.p("account");
		String password = c.p("password");
		if (!NAME.matcher(name).matches()) {
			return Reply.encrypted(answer("0", "账号须为6-15位字母或数字"));
		}
		if (!NAME.matcher(password).matches()) {
			return Reply.encrypted(answer("0", "密码须为6-15位字母或数字"));
		}
		if (s.findAccount(name) != null || s.findGuest(name) != null) {
			return Reply.encrypted(answer("0", "账号已存在"));
		}
		String realNameError = checkRealName(c.p("realname"), c.p("creditno"), true);
		if (realNameError != null) {
			return Reply.encrypted(answer("0", realNameError));
		}
		Account a;
		String sysId = c.p("sys_id");
		if (!sysId.isEmpty()) {
			a = s.findGuest(sysId);
			if (a == null || !a.isGuest()) {
				return Reply.encrypted(answer("0", "游客账号不存在"));
			}
			if (a.password != null && !a.password.equals(c.p("sys_pwd"))) {
				return Reply.encrypted(answer("0", "游客账号验证失败"));
			}
			log("guest " + sysId + " upgraded to account " + name);
		} else {
			a = s.newAccount();
			a.device = c.p("imei");
		}
		a.account = name;
		a.password = password;
		recordRealName(a, c.p("realname"), c.p("creditno"));
		s.newMessages.add(a.userId);
		log("account " + name + " registered, user id " + a.userId);
		return Reply.encrypted(answer("1", "注册成功").with("sys_id", sysIdOf(a)).with("user_id", a.userId));
	}

	/** A phone registration: account = the phone, code = the SMS code last sent to it. */
	private Reply phoneRegister(Call c) throws Exception {
		String phone = c.p("account");
		String password = c.p("password");
		if (!PHONE.matcher(phone).matches()) {
			return Reply.encrypted(answer("0", "请输入正确的手机号码"));
		}
		if (!NAME.matcher(password).matches()) {
			return Reply.encrypted(answer("0", "密码须为6-15位字母或数字"));
		}
		if (s.findByPhone(phone) != null || s.findAccount(phone) != null) {
			return Reply.encrypted(answer("0", "该手机号已注册"));
		}
		if (!codeOk(phone, c.p("code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		String realNameError = checkRealName(c.p("realname"), c.p("creditno"), true);
		if (realNameError != null) {
			return Reply.encrypted(answer("0", realNameError));
		}
		Account a = null;
		String sysId = c.p("sys_id");
		if (!sysId.isEmpty()) {
			a = s.findGuest(sysId);
			if (a != null && (!a.isGuest() || (a.password != null && !a.password.equals(c.p("sys_pwd"))))) {
				return Reply.encrypted(answer("0", "游客账号验证失败"));
			}
		}
		if (a == null) {
			a = s.newAccount();
			a.device = c.p("imei");
		}
		a.account = phone;
		a.phone = phone;
		a.password = password;
		recordRealName(a, c.p("realname"), c.p("creditno"));
		s.smsCodes.remove(phone);
		s.newMessages.add(a.userId);
		log("phone account " + phone + " registered, user id " + a.userId);
		return Reply.encrypted(answer("1", "注册成功").with("sys_id", sysIdOf(a)).with("user_id", a.userId));
	}

	/** The check before a phone registration: the code is right and the phone is still free. */
	private Reply checkRegisterCode(Call c) throws Exception {
		String phone = c.p("phone").isEmpty() ? c.p("account") : c.p("phone");
		if (s.findByPhone(phone) != null || s.findAccount(phone) != null) {
			return Reply.encrypted(answer("0", "该手机号已注册"));
		}
		if (!codeOk(phone, c.p("code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		return Reply.encrypted(answer("1", "验证通过"));
	}

	// ---------------------------------------------------------------- SMS codes

	/**
	 * Makes a 6-digit code for phone and keeps it (test API smsCode). type "1" (find password):
	 * phone must be a bound phone or an account name with a bound phone; otherwise a phone number.
	 */
	private Reply sendCode(Call c) throws Exception {
		String phone = c.p("phone");
		String to = phone;
		if ("1".equals(c.p("type"))) {
			Account a = s.findByPhone(phone);
			if (a == null) {
				a = s.findAccount(phone);
			}
			if (a == null || a.phone.isEmpty()) {
				return Reply.encrypted(answer("0", "该账号未绑定手机号"));
			}
			to = a.phone;
		} else if (!PHONE.matcher(phone).matches()) {
			return Reply.encrypted(answer("0", "请输入正确的手机号码"));
		}
		String code = s.digits(6);
		s.smsCodes.put(phone, code);
		log("SMS code " + code + " sent to " + to + (to.equals(phone) ? "" : " (for " + phone + ")"));
		return Reply.encrypted(answer("1", "验证码已发送"));
	}

	private boolean codeOk(String phone, String code) {
		String sent = s.smsCodes.get(phone);
		return sent != null && !code.isEmpty() && sent.equals(code);
	}

	/** phone + code before a new password; the phone must belong to an account (user_id's, if given). */
	private Reply phoneVerify(Call c) throws Exception {
		String phone = c.p("phone");
		Account owner = s.findByPhone(phone);
		if (owner == null) {
			owner = s.findAccount(phone);
		}
		Account user = s.byId(c.p("user_id"));
		if (user != null && !user.phone.isEmpty() && !user.phone.equals(phone)) {
			return Reply.encrypted(answer("0", "手机号与绑定手机号不一致"));
		}
		if (owner == null && user == null) {
			return Reply.encrypted(answer("0", "该手机号未绑定账号"));
		}
		if (!codeOk(phone, c.p("code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		return Reply.encrypted(answer("1", "验证通过"));
	}

	/** phone (bound phone or account name), password, code; id = a user id if the phone finds none. */
	private Reply forgotPassword(Call c) throws Exception {
		String phone = c.p("phone");
		String password = c.p("password");
		Account a = s.findByPhone(phone);
		if (a == null) {
			a = s.findAccount(phone);
		}
		if (a == null) {
			a = s.byId(c.p("id"));
		}
		if (a == null) {
			return Reply.encrypted(answer("0", "用户不存在"));
		}
		if (!codeOk(phone, c.p("code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		if (!NAME.matcher(password).matches()) {
			return Reply.encrypted(answer("0", "密码须为6-15位字母或数字"));
		}
		a.password = password;
		s.smsCodes.remove(phone);
		log("password of " + a.loginName() + " changed");
		return Reply.encrypted(answer("1", "密码修改成功"));
	}

	/** Binds (no phone yet) or changes the user's phone; each phone needs its own SMS code. */
	private Reply changePhone(Call c) throws Exception {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return Reply.encrypted(answer("0", "请先登录"));
		}
		if (!a.phone.isEmpty()) {
			if (!a.phone.equals(c.p("old_phone"))) {
				return Reply.encrypted(answer("0", "原手机号不正确"));
			}
			if (!codeOk(a.phone, c.p("old_phone_code"))) {
				return Reply.encrypted(answer("0", "原手机验证码错误"));
			}
		}
		String phone = c.p("new_phone");
		if (!PHONE.matcher(phone).matches()) {
			return Reply.encrypted(answer("0", "请输入正确的手机号码"));
		}
		Account other = s.findByPhone(phone);
		if (other != null && other != a) {
			return Reply.encrypted(answer("0", "该手机号已绑定其他账号"));
		}
		if (!codeOk(phone, c.p("new_phone_code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		s.smsCodes.remove(a.phone);
		s.smsCodes.remove(phone);
		a.phone = phone;
		log("user " + a.userId + " bound phone " + phone);
		return Reply.encrypted(answer("1", "绑定成功"));
	}

	// ---------------------------------------------------------------- logins

	/** account (or a guest's sys_id) + password. A guest's first login sets its password. */
	private Reply login(Call c) throws Exception {
		String name = c.p("account");
		String password = c.p("password");
		Account a = s.findAccount(name);
		if (a == null) {
			a = s.findGuest(name);
		}
		if (a == null) {
			return Reply.encrypted(answer("0", "账号不存在"));
		}
		if (a.password == null && a.isGuest() && !password.isEmpty()) {
			a.password = password;
			log("guest " + a.sysId + " password set by its first login");
		}
		if (a.password == null || !a.password.equals(password)) {
			return Reply.encrypted(answer("0", "密码错误"));
		}
		return Reply.encrypted(loggedIn(a, c));
	}

	/** One guest account per device (imei); answers its sys_id. Refused while the guest entry (ykUi) is off. */
	private Reply guestLogin(Call c) throws Exception {
		String device = c.p("imei");
		if (device.isEmpty()) {
			return Reply.encrypted(answer("0", "设备标识为空"));
		}
		if (s.publicSwitch.charAt(5) != '1') {
			return Reply.encrypted(answer("0", "游客登录未开放"));
		}
		Account a = s.byId(s.guestByDevice.get(device));
		if (a == null || !a.isGuest()) {
			a = s.newAccount();
			a.sysId = "yk" + a.userId;
			a.device = device;
			s.guestByDevice.put(device, a.userId);
			log("guest " + a.sysId + " made for device " + device + ", user id " + a.userId);
		}
		return Reply.encrypted(answer("1", "游客登录成功").with("sys_id", a.sysId).with("user_id", a.userId));
	}

	/** access_token = "pn-" + hex of the phone's UTF-8 bytes; the phone's account (made if none). */
	private Reply oneTapLogin(Call c) throws Exception {
		String token = c.p("access_token");
		String phone = decodePhoneToken(token);
		if (phone == null || !PHONE.matcher(phone).matches()) {
			return Reply.encrypted(answer("0", "一键登录token无效"));
		}
		Account a = s.findByPhone(phone);
		if (a == null) {
			a = s.findAccount(phone);
		}
		if (a == null) {
			a = s.newAccount();
			a.account = phone;
			a.phone = phone;
			a.password = c.p("password");
			a.device = c.p("imei");
			log("phone account " + phone + " made by one-tap login, user id " + a.userId);
		}
		a.oneTapTime = String.valueOf(PlatformServer.now());
		return Reply.encrypted(answer("1", "登录成功").with("account", a.loginName()).with("login_time", a.oneTapTime));
	}

	/** auto_login_token must be md5(account + login_time + MCH_MD5KEY) of the last one-tap login. */
	private Reply oneTapAutoLogin(Call c) throws Exception {
		String name = c.p("account");
		String time = c.p("login_time");
		Account a = s.findAccount(name);
		if (a == null) {
			a = s.findGuest(name);
		}
		if (a == null) {
			return Reply.encrypted(answer("0", "账号不存在"));
		}
		String expected = md5(name + time + MD5_KEY);
		if (time.isEmpty() || !time.equals(a.oneTapTime) || !expected.equalsIgnoreCase(c.p("auto_login_token"))) {
			return Reply.encrypted(answer("0", "登录已失效，请重新登录"));
		}
		return Reply.encrypted(loggedIn(a, c));
	}

	/** account = phone, code = the SMS code last sent to it; makes the phone's account if none. */
	private Reply codeLogin(Call c) throws Exception {
		String phone = c.p("account");
		if (!codeOk(phone, c.p("code"))) {
			return Reply.encrypted(answer("0", "验证码错误"));
		}
		s.smsCodes.remove(phone);
		Account a = s.findByPhone(phone);
		if (a == null) {
			a = s.findAccount(phone);
		}
		String isRegister = "0";
		if (a == null) {
			a = s.newAccount();
			a.account = phone;
			a.phone = phone;
			a.device = c.p("imei");
			isRegister = "1";
			log("phone account " + phone + " made by code login, user id " + a.userId);
		}
		return Reply.encrypted(loggedIn(a, c).with("is_register", isRegister));
	}

	/** The login answer; a fresh token; the previous login's time and address; clears a forced logout. */
	private Obj loggedIn(Account a, Call c) {
		a.token = s.hex(16);
		Obj o = answer("1", "登录成功").with("user_id", a.userId).with("sub_user_id", "").with("token", a.token)
				.with("sub_token", "").with("sys_id", sysIdOf(a)).with("account", a.account)
				.with("last_login_time", a.lastLoginTime).with("last_login_ip", a.lastLoginIp)
				.with("notice", s.notice.isEmpty() ? "0" : "1");
		a.lastLoginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		a.lastLoginIp = c.remoteIp;
		s.offline.remove(a.userId);
		log("login of " + a.loginName() + " (user id " + a.userId + ")");
		return o;
	}

	// ---------------------------------------------------------------- user info, real name

	/** type "0": user_id is a user id; type "1": user_id (or account) is an account name or phone. */
	private Reply userInfo(Call c) throws Exception {
		Account a;
		if ("1".equals(c.p("type"))) {
			String who = c.p("user_id").isEmpty() ? c.p("account") : c.p("user_id");
			a = s.findAccount(who);
			if (a == null) {
				a = s.findGuest(who);
			}
			if (a == null) {
				a = s.findByPhone(who);
			}
		} else {
			a = s.byId(c.p("user_id"));
		}
		if (a == null) {
			return Reply.encrypted(answer("-1", "用户不存在"));
		}
		boolean newCoupon = false;
		for (PlatformServer.Coupon k : s.coupons) {
			newCoupon |= k.userId.equals(a.userId) && !k.used;
		}
		String alertTip = "";
		String alertMsg = "";
		if (s.realNameRequired && a.idCard.isEmpty()) {
			alertTip = "goverify";
			alertMsg = "根据国家规定，请完成实名认证";
		}
		Obj o = answer("1", "").with("id", a.userId).with("account", a.account).with("sys_id", a.sysId)
				.with("phone", a.phone).with("nike_name", a.nickname)
				.with("platform_money", PlatformServer.money(a.balance)).with("fanli", "0")
				.with("game_name", c.p("game_name")).with("idcards_dstatus", a.idCard.isEmpty() ? "-1" : "1")
				.with("icon", s.baseUrl() + "/Icon?user_id=" + a.userId)
				.with("deng_ji_icon_url", s.baseUrl() + "/LevelIcon?level=" + (a.isGuest() ? 1 : 3))
				.with("new_ka_quan", newCoupon ? "1" : "0").with("new_msg", s.newMessages.contains(a.userId) ? "1" : "0")
				.with("gift", "1").with("activity", "1").with("coupon", "1").with("service", "1").with("coin", "1")
				.with("chatroom", "1").with("h5game", "1").with("setting", "1")
				.with("alert_tip", alertTip).with("alert_msg", alertMsg)
				.with("websocket_ip", "127.0.0.1").with("websocket_port", String.valueOf(s.pushPort()))
				.with("websocket_msg", a.userId);
		CentreEndpoints.tiles(s, o);
		return Reply.encrypted(o);
	}

	/** user_id, realname, creditno (15 or 18 characters). */
	private Reply realName(Call c) throws Exception {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return Reply.encrypted(answer("0", "请先登录"));
		}
		String error = checkRealName(c.p("realname"), c.p("creditno"), false);
		if (error != null) {
			return Reply.encrypted(answer("0", error));
		}
		recordRealName(a, c.p("realname"), c.p("creditno"));
		return Reply.encrypted(answer("1", "实名认证成功"));
	}

	private Reply checkRealName(Call c) throws Exception {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return Reply.encrypted(answer("0", "请先登录"));
		}
		return Reply.encrypted(a.idCard.isEmpty() ? answer("0", "您还未完成实名认证") : answer("1", "已实名认证"));
	}

	/** null if fine; both empty is fine when optional. */
	private static String checkRealName(String name, String idCard, boolean optional) {
		if (optional && name.isEmpty() && idCard.isEmpty()) {
			return null;
		}
		if (name.isEmpty()) {
			return "请输入真实姓名";
		}
		if (!ID_CARD.matcher(idCard).matches()) {
			return "身份证号码格式不正确";
		}
		return null;
	}

	private static void recordRealName(Account a, String name, String idCard) {
		if (!name.isEmpty() && !idCard.isEmpty()) {
			a.realName = name;
			a.idCard = idCard.toUpperCase();
			log("real name of user " + a.userId + " recorded: " + name);
		}
	}

	/** The sys_id the SDK keeps for tracking: the guest id, else the user id. */
	private static String sysIdOf(Account a) {
		return a.sysId.isEmpty() ? a.userId : a.sysId;
	}

	/** "pn-" + hex -> the phone, or null. */
	static String decodePhoneToken(String token) {
		if (token == null || !token.startsWith("pn-") || (token.length() - 3) % 2 != 0 || token.length() == 3) {
			return null;
		}
		String hex = token.substring(3);
		byte[] b = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
