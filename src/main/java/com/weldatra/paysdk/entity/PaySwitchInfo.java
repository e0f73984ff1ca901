package com.weldatra.paysdk.entity;

import java.util.List;

/**
 * The whole pay-switch reply, filled by Gson, so each field is named as its JSON key. return_msg
 * holds the pay-method switches (one character per method), user_rank the user's level and
 * coupon_list the coupons usable for this order. A key missing from the reply leaves the field
 * null.
 */
public class PaySwitchInfo {
	private List<Data> coupon_list;
	private String user_rank;
	private String return_msg;

	public List<Data> getCoupon_list() {
		return coupon_list;
	}

	public String getUser_rank() {
		return user_rank;
	}

	public String getReturn_msg() {
		return return_msg;
	}

	/**
	 * One usable coupon: coupon_id, and "满 upto 减 cute". upto and cute are amounts kept as text.
	 */
	public static class Data {
		private String coupon_id;
		private String upto;
		private String cute;

		public String getCoupon_id() {
			return coupon_id;
		}

		public String getUpto() {
			return upto;
		}

		public String getCute() {
			return cute;
		}
	}
}
