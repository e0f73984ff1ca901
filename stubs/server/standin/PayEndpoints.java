/*
 * Stand-in of the platform's server (the SDK's back end), written for this project's tests and
 * example. This file: the pay switch, orders, their verification, platform-currency payment and
 * the H5 pay page.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer.Account;
import standin.PlatformServer.Call;
import standin.PlatformServer.Coupon;
import standin.PlatformServer.Obj;
import standin.PlatformServer.Order;
import standin.PlatformServer.Reply;

import static standin.PlatformServer.answer;
import static standin.PlatformServer.esc;
import static standin.PlatformServer.log;
import static standin.PlatformServer.money;

/**
 * Pay endpoints. Orders start unpaid and stay so until the test API markPaid; a
 * platform-currency payment deducts the balance (0 until credited) or fails. All run holding the
 * server's lock.
 */
final class PayEndpoints {
	private final PlatformServer s;

	PayEndpoints(PlatformServer s) {
		this.s = s;
	}

	void register() {
		s.on("Pay_switchurl", this::paySwitch);
		s.on("ZfbOrderInfoUrl", c -> order(c, "ZFB"));
		s.on("ZfbtwoOrderInfoUrl", c -> order(c, "ZFB2"));
		s.on("WxAppOrderInfoUrl", c -> order(c, "WXAPP"));
		s.on("WFTOrderInfoUrl", c -> order(c, "WFT"));
		s.on("YinLianPayUrl", c -> order(c, "YL"));
		s.on("JdOrderUrl", c -> order(c, "JD"));
		s.on("ErWeiMaUrl", c -> order(c, "QR"));
		s.on("WxErWeiMaUrl", c -> order(c, "WXQR"));
		s.on("CheckPayUrl", this::verifyByExNo);
		s.on("WftWebVerificationUrl", this::verifyByOrderNo);
		s.on("PTBPayUrl", this::platformCurrencyPay);
		s.on("PayPage", this::payPage);
		s.on("JdPayPage", this::payPage);
		s.on("pay_h5", this::h5PayPage);
	}

	/**
	 * share_param = the amount (yuan). status "0" with alert_tip/alert_msg when real name is
	 * required and missing; else the channel flags, the user's usable coupons (largest cut first,
	 * only those whose "满" amount the price reaches) and user_rank (3 formal, 1 guest).
	 */
	private Reply paySwitch(Call c) throws Exception {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return Reply.encrypted(contact(answer("2", "请先登录")));
		}
		if (s.realNameRequired && a.idCard.isEmpty()) {
			return Reply.encrypted(contact(answer("0", "根据国家规定，充值前请完成实名认证").with("alert_tip", "goverify")
					.with("alert_msg", "根据国家规定，充值前请完成实名认证")));
		}
		double amount = PlatformServer.parseMoney(c.p("share_param"));
		List<Coupon> usable = new ArrayList<Coupon>();
		for (Coupon k : s.coupons) {
			if (k.userId.equals(a.userId) && !k.used && !Double.isNaN(amount)
					&& PlatformServer.parseMoney(k.upto) <= amount) {
				usable.add(k);
			}
		}
		usable.sort((x, y) -> Double.compare(PlatformServer.parseMoney(y.cute), PlatformServer.parseMoney(x.cute)));
		List<Obj> list = new ArrayList<Obj>();
		for (Coupon k : usable) {
			list.add(new Obj().with("coupon_id", k.id).with("upto", k.upto).with("cute", k.cute));
		}
		return Reply.encrypted(contact(answer("1", s.paySwitch).with("coupon_list", list)
				.with("user_rank", a.isGuest() ? "1" : "3")));
	}

	/** The service contact the pay screen shows (PaySwitchRequest stores it whatever the status). */
	private Obj contact(Obj reply) {
		return reply.with("up_text", s.payPhone).with("down_number", s.payQq);
	}

	/**
	 * An order of one channel: user_id, title, price (yuan), coupon_id, ex_no, extend. Answers
	 * pay_order_number and pay_url (a stand-in page), the QR content (qrcode_url) for the QR
	 * channels, pay_token for UnionPay and pay_params for JD.
	 */
	private Reply order(Call c, String prefix) throws Exception {
		Object made = makeOrder(c, prefix, false);
		if (made instanceof String) {
			return Reply.encrypted(answer("0", (String) made));
		}
		Order o = (Order) made;
		String url = s.baseUrl() + "/PayPage?order_no=" + o.orderNo + "&channel=" + c.name + "&amount=" + money(o.amount);
		Obj reply = answer("1", "下单成功").with("pay_order_number", o.orderNo);
		if ("QR".equals(prefix) || "WXQR".equals(prefix)) {
			reply.with("qrcode_url", url);
		} else if ("JD".equals(prefix)) {
			reply.with("pay_url", s.baseUrl() + "/JdPayPage");
			reply.with("pay_params", jdParams(o, c));
		} else {
			reply.with("pay_url", url);
		}
		if ("YL".equals(prefix)) {
			reply.with("pay_token", s.hex(12));
		}
		log("order " + o.orderNo + " made by " + c.name + ": " + o.title + " " + money(o.amount) + " yuan, unpaid");
		return Reply.encrypted(reply);
	}

	/** The JD pay form's fields, each named as JDWapOrderInfoRequest reads it. */
	private Obj jdParams(Order o, Call c) throws Exception {
		String time = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
		Obj p = new Obj().with("version", "V2.0").with("merchant", "standin").with("device", c.p("imei"))
				.with("tradeNum", o.orderNo).with("tradeName", o.title).with("tradeDesc", o.title)
				.with("tradeTime", time).with("amount", String.valueOf(Math.round(o.amount * 100)))
				.with("currency", "CNY").with("note", o.extend)
				.with("callbackUrl", s.baseUrl() + "/PayPage?order_no=" + o.orderNo + "&channel=JdOrderUrl")
				.with("notifyUrl", s.baseUrl() + "/JdNotify").with("ip", c.remoteIp).with("specCardNo", "")
				.with("specId", "").with("specName", "").with("userType", "").with("userId", o.userId)
				.with("expireTime", "600").with("orderType", "1").with("industryCategoryCode", "");
		p.with("sign", AccountEndpoints.md5(o.orderNo + o.userId + p.get("amount") + time));
		return p;
	}

	/**
	 * Makes an order (unpaid) from the common order params, or returns the error text. A coupon
	 * must be the user's, unused, and reached by the price; it cuts the amount (not below 0).
	 */
	private Object makeOrder(Call c, String prefix, boolean zeroAllowed) {
		Account a = s.byId(c.p("user_id"));
		if (a == null) {
			return "请先登录";
		}
		double price = PlatformServer.parseMoney(c.p("price"));
		if (Double.isNaN(price) || price < 0 || (price == 0 && !zeroAllowed)) {
			return "金额不正确";
		}
		double amount = price;
		String couponId = c.p("coupon_id");
		if (!couponId.isEmpty()) {
			Coupon k = null;
			for (Coupon x : s.coupons) {
				if (x.id.equals(couponId) && x.userId.equals(a.userId) && !x.used) {
					k = x;
				}
			}
			if (k == null || PlatformServer.parseMoney(k.upto) > price) {
				return "卡券不可用";
			}
			amount = Math.max(0, PlatformServer.round2(price - PlatformServer.parseMoney(k.cute)));
		}
		Order o = new Order(s.newOrderNo(prefix), c.name, a.userId, c.p("title"), price, amount, c.p("ex_no"),
				couponId, c.p("extend"));
		s.orders.put(o.orderNo, o);
		return o;
	}

	/** eon_param = the game's order number (ex_no): its latest order of this user. */
	private Reply verifyByExNo(Call c) throws Exception {
		String exNo = c.p("eon_param");
		String userId = c.p("user_id");
		Order found = null;
		for (Order o : s.orders.values()) {
			if (!exNo.isEmpty() && exNo.equals(o.exNo) && (userId.isEmpty() || userId.equals(o.userId))) {
				found = o;
			}
		}
		return verified(found);
	}

	/** out_trade_no = pay_order_number. */
	private Reply verifyByOrderNo(Call c) throws Exception {
		return verified(s.orders.get(c.p("out_trade_no")));
	}

	private Reply verified(Order o) throws Exception {
		if (o == null) {
			return Reply.encrypted(answer("0", "订单不存在").with("return_code", "fail"));
		}
		if (!o.paid) {
			return Reply.encrypted(answer("0", "订单未支付").with("return_code", "fail"));
		}
		return Reply.encrypted(answer("1", "支付成功").with("return_code", "success").with("pay_order_number", o.orderNo));
	}

	/** Pays from the platform-currency balance: the amount (after the coupon) is deducted, or it fails. */
	private Reply platformCurrencyPay(Call c) throws Exception {
		Object made = makeOrder(c, "PTB", true);
		if (made instanceof String) {
			return Reply.encrypted(answer("0", (String) made));
		}
		Order o = (Order) made;
		Account a = s.byId(o.userId);
		if (a.balance + 1e-9 < o.amount) {
			s.orders.remove(o.orderNo);
			log("platform-currency pay of " + money(o.amount) + " refused: balance " + money(a.balance));
			return Reply.encrypted(answer("0", "平台币余额不足"));
		}
		a.balance = PlatformServer.round2(a.balance - o.amount);
		s.settle(o);
		log("order " + o.orderNo + " paid with platform currency " + money(o.amount) + ", balance " + money(a.balance));
		return Reply.encrypted(answer("1", "支付成功").with("pay_order_number", o.orderNo)
				.with("balance", money(a.balance)));
	}

	/**
	 * The H5 pay page (path .../pay/pay_h5, which NewPayActivity loads): user_id, title, price and
	 * ex_no in the query. Loading it makes the game order's unpaid order (once per user and ex_no);
	 * CheckPayUrl then finds it by ex_no.
	 */
	private Reply h5PayPage(Call c) throws Exception {
		Order o = null;
		for (Order x : s.orders.values()) {
			if ("pay_h5".equals(x.channel) && x.userId.equals(c.p("user_id")) && x.exNo.equals(c.p("ex_no"))) {
				o = x;
			}
		}
		if (o == null) {
			Object made = makeOrder(c, "H5", false);
			if (made instanceof String) {
				return Reply.html(PlatformServer.page("H5 Pay", c, "<p>" + esc((String) made) + "</p>"));
			}
			o = (Order) made;
			log("order " + o.orderNo + " made by the H5 pay page: " + o.title + " " + money(o.amount) + " yuan, unpaid");
		}
		return Reply.html(PlatformServer.page("H5 Pay", c, "<p>Order " + esc(o.orderNo) + ": " + money(o.amount)
				+ " yuan, " + (o.paid ? "paid" : "unpaid") + ".</p><p><a href=\"javascript:contact.showToast('支付成功')\">"
				+ "支付完成</a></p>"));
	}

	/** The pay pages: what was asked, and the order's state. */
	private Reply payPage(Call c) throws Exception {
		String no = c.p("order_no").isEmpty() ? c.p("tradeNum") : c.p("order_no");
		Order o = s.orders.get(no);
		String extra = o == null ? "<p>No such order.</p>"
				: "<p>Order " + esc(o.orderNo) + ": " + esc(o.title) + ", " + money(o.amount) + " yuan, "
						+ (o.paid ? "paid" : "unpaid") + ".</p>";
		return Reply.html(PlatformServer.page("Pay", c, extra));
	}
}
