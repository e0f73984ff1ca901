package com.weldatra.paysdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift list of the current game, filled by Gson from return_msg, so each field is named as its
 * JSON key. nums is the number of gifts as text. data starts as an empty list when the key is
 * missing.
 */
public class GiftsInfo {
	private String nums;
	private List<DataBean> data = new ArrayList<DataBean>();

	public String getNums() {
		return nums;
	}

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * One gift. count and get_num are whole numbers kept as text (total and claimed). novice is
	 * the player's code for this gift, "" while not claimed.
	 */
	public static class DataBean {
		private String id;
		private String icon;
		private String game_name;
		private String giftbag_name;
		private String novice = "";
		private String count;
		private String get_num;
		private String desribe;
		private String digest;
		private String start_time;
		private String end_time;

		public String getId() {
			return id;
		}

		public String getIcon() {
			return icon;
		}

		public String getGame_name() {
			return game_name;
		}

		public String getGiftbag_name() {
			return giftbag_name;
		}

		public String getNovice() {
			return novice;
		}

		public String getCount() {
			return count;
		}

		public String getGet_num() {
			return get_num;
		}

		public String getDesribe() {
			return desribe;
		}

		public String getDigest() {
			return digest;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getEnd_time() {
			return end_time;
		}
	}
}
