/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. This file: the user centre (gifts, box, coupons, small lookups) and the
 * pages that the SDK's WebViews load.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer.Account;
import standin.PlatformServer.Call;
import standin.PlatformServer.Coupon;
import standin.PlatformServer.Gift;
import standin.PlatformServer.Obj;
import standin.PlatformServer.Reply;

import static standin.PlatformServer.answer;
import static standin.PlatformServer.esc;
import static standin.PlatformServer.log;

/**
 * User-centre endpoints. A gift's code is handed out once per user and gift, and then listed in
 * the box; the pages are plain HTML showing what they were asked. All run holding the server's
 * lock.
 */
final class CentreEndpoints {
	/** Pages the SDK only hands to a WebView (or the browser), by NAME, with their titles. */
	private static final String[][] PAGES = {
			{ "GiftH5Url", "礼包中心" }, { "KaquanH5Url", "卡券中心" }, { "KefuUrl", "客服中心" },
			{ "HuoDongH5", "活动" }, { "ShiMing", "实名认证" }, { "WoWan", "试玩" }, { "RegProtocol", "用户注册协议" },
			{ "PrivacyProtocol", "隐私政策" }, { "Zhushou", "助手" }, { "GameShare", "游戏分享" } };

	/** The user info's tile flags ("1" shows the tile in the user centre). */
	static final String[] TILES = { "gift", "activity", "coupon", "service", "coin", "chatroom", "h5game", "setting" };

	private final PlatformServer s;

	CentreEndpoints(PlatformServer s) {
		this.s = s;
	}

	void register() {
		s.on("GiftsUrl", this::gifts);
		s.on("GiftGetUrl", this::claimGift);
		s.on("MyBoxUrl", this::box);
		s.on("KaQuanUrl", this::coupons);
		s.on("CenterAdUrl", c -> Reply.encrypted(new Obj().with("status", "1").with("return_msg", new ArrayList<Object>())));
		s.on("QwZhushouUrl", c -> Reply.encrypted(new Obj().with("status", "1")
				.with("return_msg", new Obj().with("url", s.baseUrl() + "/Zhushou"))));
		s.on("Gonggao", c -> Reply.html(PlatformServer.page("公告", c,
				s.notice.isEmpty() ? "<p>(no announcement)</p>" : "<p>" + esc(s.notice) + "</p>")));
		for (String[] p : PAGES) {
			final String title = p[1];
			s.on(p[0], c -> Reply.html(PlatformServer.page(title, c, null)));
		}
		s.on("Icon", c -> PlatformServer.icon());
		s.on("LevelIcon", c -> PlatformServer.icon());
	}

	/** Puts the tile flags into a user-info answer: "0" for the tiles a test turned off. */
	static void tiles(PlatformServer s, Obj userInfo) {
		for (String tile : TILES) {
			userInfo.put(tile, s.hiddenTiles.contains(tile) ? "0" : "1");
		}
	}

	/** return_msg = {nums, data:[gift...]}; novice is this user's code ("" while not claimed); times in epoch seconds. */
	private Reply gifts(Call c) throws Exception {
		String userId = c.p("user_id");
		List<Obj> data = new ArrayList<Obj>();
		for (Gift g : s.gifts) {
			String code = g.codes.get(userId);
			data.add(new Obj().with("id", g.id).with("icon", s.baseUrl() + "/Icon?gift=" + g.id)
					.with("game_name", c.p("game_name")).with("giftbag_name", g.name).with("novice", code == null ? "" : code)
					.with("count", String.valueOf(g.count)).with("get_num", String.valueOf(g.codes.size()))
					.with("desribe", g.describe).with("digest", g.digest).with("start_time", "1704067200")
					.with("end_time", "4102358400"));
		}
		return Reply.encrypted(new Obj().with("status", "1")
				.with("return_msg", new Obj().with("nums", String.valueOf(data.size())).with("data", data)));
	}

	/** gift_id + user_id: a new code once per user and gift, while the gift lasts. */
	private Reply claimGift(Call c) throws Exception {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return Reply.encrypted(answer("0", "请先登录"));
		}
		Gift g = null;
		for (Gift x : s.gifts) {
			if (x.id.equals(c.p("gift_id"))) {
				g = x;
			}
		}
		if (g == null) {
			return Reply.encrypted(answer("0", "礼包不存在"));
		}
		if (g.codes.containsKey(a.userId)) {
			return Reply.encrypted(answer("0", "您已领取过该礼包"));
		}
		if (g.codes.size() >= g.count) {
			return Reply.encrypted(answer("0", "礼包已领完"));
		}
		String code = "GIFT" + g.id + "-" + s.hex(5).toUpperCase();
		g.codes.put(a.userId, code);
		log("gift " + g.name + " claimed by user " + a.userId + ": " + code);
		return Reply.encrypted(answer("1", code));
	}

	/** return_msg = {list:[{gift_name, novice, ...}]}: the codes this user claimed. */
	private Reply box(Call c) throws Exception {
		String userId = c.p("user_id");
		List<Obj> list = new ArrayList<Obj>();
		for (Gift g : s.gifts) {
			String code = g.codes.get(userId);
			if (code != null) {
				list.add(new Obj().with("gift_id", g.id).with("gift_name", g.name).with("novice", code)
						.with("game_name", c.p("game_name")).with("digest", g.digest));
			}
		}
		return Reply.encrypted(new Obj().with("status", "1")
				.with("return_msg", new Obj().with("nums", String.valueOf(list.size())).with("list", list)));
	}

	/** return_msg = KaQuanInfo {list, limit, nums, page}; dstatus "1" once used. */
	private Reply coupons(Call c) throws Exception {
		String userId = c.p("user_id");
		List<Obj> list = new ArrayList<Obj>();
		for (Coupon k : s.coupons) {
			if (k.userId.equals(userId)) {
				list.add(new Obj().with("coupon_id", k.id).with("activity_id", "").with("game_id", c.p("game_id"))
						.with("icon", s.baseUrl() + "/Icon?coupon=" + k.id).with("upto", k.upto).with("cute", k.cute)
						.with("overtime", String.valueOf(k.created + 30L * 86400)).with("total_nums", "1")
						.with("used_nums", k.used ? "1" : "0").with("ctime", String.valueOf(k.created))
						.with("expiration", "30").with("game_name", c.p("game_name")).with("utime", "")
						.with("dstatus", k.used ? "1" : "0").with("name", "满" + k.upto + "减" + k.cute));
			}
		}
		return Reply.encrypted(new Obj().with("status", "1").with("return_msg", new Obj().with("list", list)
				.with("limit", "10").with("nums", String.valueOf(list.size())).with("page", c.p("page"))));
	}
}
