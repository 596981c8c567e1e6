package com.fr.general;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Null-safe comparisons: equality (arrays element by element), version strings and column names.
 */
public class ComparatorUtils {

	private ComparatorUtils() {
	}

	/**
	 * True when both are null, or both are arrays with equal elements (nested arrays and
	 * primitive arrays included), or a number and a text holding the same number (2 and "2.0"),
	 * or obj1.equals(obj2).
	 */
	public static boolean equals(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
			// Wrapping each in an Object[] lets deepEquals compare primitive arrays and nested
			// arrays by value.
			return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
		}
		// Only a number against text goes through BigDecimal; two numbers of different classes (2
		// and 2L) fall to equals and differ.
		if (obj1 instanceof Number && obj2 instanceof String || obj1 instanceof String && obj2 instanceof Number) {
			try {
				// compareTo ignores scale, so 2 and "2.0" match.
				return new BigDecimal(obj1.toString().trim()).compareTo(new BigDecimal(obj2.toString().trim())) == 0;
			} catch (NumberFormatException e) {
				// Text that is no number never equals a number.
				return false;
			}
		}
		return obj1.equals(obj2);
	}

	/**
	 * Compares two version strings part by part, split at dots: numeric parts as numbers, others
	 * as text, a missing part counting as 0. "8.0.1" &gt; "8.0", "10.0" &gt; "9.1", null is lowest.
	 */
	public static int compare(String version1, String version2) {
		if (version1 == null || version2 == null) {
			// Null sorts below any version; two nulls are equal.
			return version1 == null ? (version2 == null ? 0 : -1) : 1;
		}
		String[] p1 = version1.trim().split("\\.");
		String[] p2 = version2.trim().split("\\.");
		for (int i = 0, len = Math.max(p1.length, p2.length); i < len; i++) {
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int result;
			// Numeric parts compare as BigInteger, so "10" &gt; "9", long parts cannot overflow,
			// and "01" equals "1".
			if (a.matches("\\d+") && b.matches("\\d+")) {
				result = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
			} else {
				// Other parts compare by character code: in "8.0.beta" against "8.0.1", "beta"
				// &gt; "1".
				result = a.compareTo(b);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Column names match ignoring case and spaces, so "Order ID" matches "orderid".
	 */
	public static boolean tableDataColumnNameEquals(String name1, String name2) {
		if (name1 == null || name2 == null) {
			return name1 == name2;
		}
		// Only plain spaces are dropped, not tabs.
		return name1.replaceAll(" ", "").equalsIgnoreCase(name2.replaceAll(" ", ""));
	}
}
