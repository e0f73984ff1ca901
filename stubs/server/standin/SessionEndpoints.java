/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. This file: start-up checks and switches, the poll, online-time and role reports.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.PlatformServer.Call;
import standin.PlatformServer.Obj;
import standin.PlatformServer.Reply;

import static standin.PlatformServer.answer;

/**
 * Session endpoints. The status check names the stand-in's own URLs for the poll, the 5w page and
 * the protocols; the poll answers plain JSON. All run holding the server's lock.
 */
final class SessionEndpoints {
	/** Seconds between polls that the poll asks for (the SDK starts with 15 until it is told). */
	static final String POLLING_TIME = "30";

	private final PlatformServer s;
	private String regToken;

	SessionEndpoints(PlatformServer s) {
		this.s = s;
	}

	void register() {
		s.on("CheckCurrentStatusUrl", this::statusCheck);
		s.on("Public_switchurl", c -> Reply.encrypted(answer("1", s.publicSwitch)));
		// Always "1": a failure makes IntegralWallDataModel switch the SDK to its backup address.
		s.on("IntegralWallDataUrl", c -> Reply.encrypted(answer("1", "激活成功")));
		s.on("OnlineTimeUrl", this::onlineTime);
		s.on("RoleCollUrl", this::role);
		s.on("ApiPoll", this::poll);
	}

	private Reply statusCheck(Call c) throws Exception {
		if (regToken == null) {
			regToken = s.hex(16);
		}
		String base = s.baseUrl();
		return Reply.encrypted(answer("1", "服务器检查正常").with("reg_protocol", base + "/RegProtocol")
				.with("5w_login", base + "/sdk_login/WoWan").with("api_poll", base + "/ApiPoll").with("reg_token", regToken)
				.with("privacy_protocol", base + "/PrivacyProtocol"));
	}

	/** user_id, time_up, time_down (epoch seconds); kept per user (test API onlineTimes). */
	private Reply onlineTime(Call c) throws Exception {
		if (s.byId(c.p("user_id")) == null) {
			return Reply.encrypted(answer("0", "用户不存在"));
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("time_up", c.p("time_up"));
		r.put("time_down", c.p("time_down"));
		PlatformServer.append(s.onlineTimes, c.p("user_id"), r);
		return Reply.encrypted(answer("1", "上报成功"));
	}

	/** The role report's params, kept per user_id (test API roles). */
	private Reply role(Call c) throws Exception {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String k : new String[] { "type", "uid", "server_name", "player_name", "player_level", "ctime", "exp",
				"fight", "round", "barrier" }) {
			r.put(k, c.p(k));
		}
		PlatformServer.append(s.roles, c.p("user_id"), r);
		return Reply.encrypted(answer("1", "上报成功"));
	}

	/**
	 * Plain JSON {status, msg, datas:{polling_time}}: "302" (nothing new) for a known user, "300"
	 * with the message after forceOffline, "0" for an unknown user.
	 */
	private Reply poll(Call c) {
		String userId = c.p("user_id");
		Obj datas = new Obj().with("polling_time", POLLING_TIME);
		Obj o;
		if (s.offline.containsKey(userId)) {
			o = new Obj().with("status", "300").with("msg", s.offline.get(userId));
		} else if (s.byId(userId) == null) {
			o = new Obj().with("status", "0").with("msg", "用户未登录");
		} else {
			o = new Obj().with("status", "302").with("msg", "暂无新消息");
		}
		return Reply.plainJson(o.with("datas", datas));
	}
}
