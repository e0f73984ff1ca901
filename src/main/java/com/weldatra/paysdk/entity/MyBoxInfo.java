package com.weldatra.paysdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts the player has claimed, filled by Gson from return_msg, so each field is named as its
 * JSON key. list starts as an empty list when the key is missing.
 */
public class MyBoxInfo {
	private List<Data> list = new ArrayList<Data>();

	public List<Data> getList() {
		return list;
	}

	/**
	 * One claimed gift: its name and the code (novice) handed out for it.
	 */
	public static class Data {
		private String gift_name;
		private String novice = "";

		public String getGift_name() {
			return gift_name;
		}

		public String getNovice() {
			return novice;
		}
	}
}
