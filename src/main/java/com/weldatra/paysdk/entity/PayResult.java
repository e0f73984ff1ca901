package com.weldatra.paysdk.entity;

/**
 * Reads an Alipay result string of the form {@code resultStatus={9000};memo={...};result={...}}.
 * A key that is missing, or a null input, leaves its value null. "9000" means paid, "8000"
 * pending.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that ends that entry, i.e. the one followed by ";" or by
	 * the end of the string, so braces inside the value are kept.
	 */
	private static String valueOf(String raw, String key) {
		String start = key + "={";
		int from = raw.startsWith(start) ? 0 : raw.indexOf(";" + start);
		if (from < 0) {
			return null;
		}
		if (from > 0) {
			from++;
		}
		from += start.length();
		int end = from;
		while (true) {
			end = raw.indexOf('}', end);
			if (end < 0) {
				return raw.substring(from);
			}
			if (end == raw.length() - 1 || raw.charAt(end + 1) == ';') {
				return raw.substring(from, end);
			}
			end++;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
