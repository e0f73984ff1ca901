package com.weldatra.paysdk.entity;

/**
 * Target type of the activity-list reply (Gson, from return_msg). Only the entry type Data is read;
 * the list itself is never read, so it has no field here.
 */
public class HuoDongInfo {

	/**
	 * One activity: type_name, status ("0", "1" or "2") and effective (its period as text). status
	 * and effective start as "" because the reader calls equals and trim on them.
	 */
	public static class Data {
		private String type_name;
		private String status = "";
		private String effective = "";

		public String getType_name() {
			return type_name;
		}

		public String getStatus() {
			return status;
		}

		public String getEffective() {
			return effective;
		}
	}
}
