package com.fr.general;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.stable.ExtClasspathLoader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Conversions between values and text, class loading, and facts about this machine and build.
 */
public class GeneralUtils {

	private GeneralUtils() {
	}

	/**
	 * Text of a value: "" for null, numbers in plain decimals (3.0 gives "3"), dates as
	 * "yyyy-MM-dd HH:mm:ss", anything else by toString().
	 */
	public static String objectToString(Object obj) {
		if (obj == null) {
			return "";
		}
		// Each number goes through its own text, so 0.1f gives "0.1", not the digits of the
		// widened double.
		if (obj instanceof Double || obj instanceof Float) {
			double d = ((Number) obj).doubleValue();
			// NaN and infinities have no BigDecimal form, so they keep Java's text.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return obj.toString();
			}
			// Zero, -0.0 included, gives "0"; 1.0E10 gives "10000000000" and 2.50 gives "2.5".
			return d == 0 ? "0" : new BigDecimal(obj.toString()).stripTrailingZeros().toPlainString();
		}
		if (obj instanceof BigDecimal) {
			// No exponent: 1E+3 prints as "1000"; trailing zeros are kept.
			return ((BigDecimal) obj).toPlainString();
		}
		if (obj instanceof Date) {
			return DateUtils.getDate2LStr((Date) obj);
		}
		return obj.toString();
	}

	/**
	 * The number written in str (an Integer, Long or Double), or null when it is none.
	 */
	public static Number string2Number(String str) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		try {
			// Without '.', 'e' or 'E' the text must be a whole number: "12" gives Integer 12,
			// "3000000000" a Long, and "NaN" or "Infinity" null.
			if (str.indexOf('.') < 0 && str.indexOf('e') < 0 && str.indexOf('E') < 0) {
				long l = Long.parseLong(str);
				return l == (int) l ? (Number) Integer.valueOf((int) l) : (Number) Long.valueOf(l);
			}
			// Double.valueOf also takes a trailing d or f ("1.5f" gives 1.5), and "1e400" gives
			// Infinity.
			return Double.valueOf(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A number as itself, anything else read from its text; when that is no number, null if
	 * returnNull, else 0.
	 */
	public static Number objectToNumber(Object obj, boolean returnNull) {
		if (obj instanceof Number) {
			return (Number) obj;
		}
		Number number = obj == null ? null : string2Number(obj.toString());
		// With returnNull false, null and text that is no number both become Integer 0.
		if (number == null && !returnNull) {
			return Integer.valueOf(0);
		}
		return number;
	}

	/**
	 * Loads a class by name, from this class's loader or else the loader of the plugin folders
	 * (plugin classes).
	 */
	public static Class classForName(String className) throws ClassNotFoundException {
		try {
			// Class.forName uses this class's loader and initializes the class.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Only after that fails is the plugin loader asked; its ClassNotFoundException reaches
			// the caller.
			return ExtClasspathLoader.getClassLoader().loadClass(className);
		}
	}

	/**
	 * The entries of a JSON object as a map; {"__time__":ms} values become Dates, arrays FArrays.
	 */
	public static Map jsonString2Map(String jsonString) throws JSONException {
		JSONObject jo = new JSONObject(jsonString);
		Map map = new HashMap();
		Iterator it = jo.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			map.put(key, jsonDecode(jo.get(key)));
		}
		return map;
	}

	private static Object jsonDecode(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			FArray result = new FArray();
			for (int i = 0; i < array.length(); i++) {
				// Decoded recursively, so nested arrays become nested FArrays.
				result.add(jsonDecode(array.get(i)));
			}
			return result;
		}
		return JSONUtils.objectDecode(value);
	}

	/**
	 * The hardware addresses of this machine's network interfaces, as "0A-1B-2C-3D-4E-5F",
	 * sorted.
	 */
	public static String[] getMacAddresses() throws IOException {
		List<String> list = new ArrayList<String>();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			byte[] mac = interfaces.nextElement().getHardwareAddress();
			// Interfaces without a hardware address, such as loopback, are skipped.
			if (mac == null || mac.length == 0) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// Upper-case hex, two digits per byte, joined by dashes; a negative byte prints
				// its low 8 bits.
				sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
			}
			// Interfaces sharing an address give it only once.
			if (!list.contains(sb.toString())) {
				list.add(sb.toString());
			}
		}
		// Sorted so the order, and with it getUUID's seed, does not depend on how the interfaces
		// are listed.
		Collections.sort(list);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The first of getMacAddresses(), or "" when the machine has none.
	 */
	public static String getMacAddress() throws IOException {
		String[] addresses = getMacAddresses();
		return addresses.length == 0 ? "" : addresses[0];
	}

	/**
	 * An id of this machine, derived from its hardware addresses.
	 */
	public static String getUUID() {
		String seed;
		try {
			// All addresses in sorted order, so the id changes when an interface is added or
			// removed.
			seed = String.join(",", getMacAddresses());
		} catch (IOException e) {
			seed = "";
		}
		// The seed holds only ASCII hex, dashes and commas, so the platform charset does not
		// change the result.
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}

	/**
	 * The build number, the first line of the resource com/fr/general/build.txt (a time such as
	 * "2018-03-01 12:00:00"); a build without it gives the text of "FR-Basic_About_No_Build".
	 */
	public static String readBuildNO() {
		InputStream in = GeneralUtils.class.getResourceAsStream("build.txt");
		if (in != null) {
			try {
				String text = IOUtils.inputStream2String(in, "UTF-8").trim();
				int end = text.indexOf('\n');
				// Only the first line counts; trimming also drops a trailing carriage return.
				return end < 0 ? text : text.substring(0, end).trim();
			} catch (IOException e) {
				// inputStream2String logs its own read errors; only a charset error reaches this
				// catch.
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return Inter.getLocText("FR-Basic_About_No_Build");
	}
}
