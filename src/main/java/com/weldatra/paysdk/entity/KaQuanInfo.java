/*
 * Holds one page of a list result: a List of nested Data records together with the limit, nums and
 * page values. Every accessor only stores or returns a reference, with no parsing, copying or
 * checks. A field stays null until its setter runs, and the list returned by getList is the same
 * object this instance holds, so changing it changes this object.
 */
package com.weldatra.paysdk.entity;

import java.util.List;

public class KaQuanInfo {
	/**
	 * Stays null until setList is called, so callers must tell an empty list apart from a missing
	 * one.
	 */
	private List<Data> list;
	/**
	 * limit, nums and page are text, so a caller doing paging arithmetic must parse them itself
	 * and handle a null or non-numeric value.
	 */
	private String limit;
	private String nums;
	private String page;

	public List<Data> getList() {
		return list;
	}

	public void setList(List<Data> list) {
		this.list = list;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * One entry of list. Every field is a String stored exactly as given, with no parsing or
	 * checks, and total_nums and used_nums stay text too. Field names are the JSON keys Gson
	 * fills them from, and the accessors keep that underscore spelling, as in getGame_name.
	 */
	public static class Data {
		/**
		 * The three ids are kept as text, so matching two records means String equals, not numeric
		 * comparison.
		 */
		private String coupon_id;
		private String activity_id;
		private String game_id;
		private String icon;
		private String upto;
		private String cute;
		private String overtime;
		private String total_nums;
		private String used_nums;
		/**
		 * ctime, utime, expiration and overtime are text too, and this class defines no time
		 * format or unit for them.
		 */
		private String ctime;
		private String expiration;
		private String game_name;
		private String utime;
		private String dstatus;
		private String name;

		public String getDstatus() {
			return dstatus;
		}

		public void setDstatus(String dstatus) {
			this.dstatus = dstatus;
		}

		public String getUtime() {
			return utime;
		}

		public void setUtime(String utime) {
			this.utime = utime;
		}

		public String getGame_name() {
			return game_name;
		}

		public void setGame_name(String game_name) {
			this.game_name = game_name;
		}

		public String getCtime() {
			return ctime;
		}

		public void setCtime(String ctime) {
			this.ctime = ctime;
		}

		public String getExpiration() {
			return expiration;
		}

		public void setExpiration(String expiration) {
			this.expiration = expiration;
		}

		public String getCoupon_id() {
			return coupon_id;
		}

		public void setCoupon_id(String coupon_id) {
			this.coupon_id = coupon_id;
		}

		public String getActivity_id() {
			return activity_id;
		}

		public void setActivity_id(String activity_id) {
			this.activity_id = activity_id;
		}

		public String getGame_id() {
			return game_id;
		}

		public void setGame_id(String game_id) {
			this.game_id = game_id;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUpto() {
			return upto;
		}

		public void setUpto(String upto) {
			this.upto = upto;
		}

		public String getCute() {
			return cute;
		}

		public void setCute(String cute) {
			this.cute = cute;
		}

		public String getOvertime() {
			return overtime;
		}

		public void setOvertime(String overtime) {
			this.overtime = overtime;
		}

		public String getTotal_nums() {
			return total_nums;
		}

		public void setTotal_nums(String total_nums) {
			this.total_nums = total_nums;
		}

		/**
		 * Nothing ties used_nums to total_nums, and no check keeps used at or below total.
		 */
		public String getUsed_nums() {
			return used_nums;
		}

		public void setUsed_nums(String used_nums) {
			this.used_nums = used_nums;
		}

	}

}
