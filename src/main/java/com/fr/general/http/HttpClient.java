package com.fr.general.http;

import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request, POST unless asGet() is called, sent when its response is first asked for.
 * The parameters go in the form body of a POST, or in the url for a GET or a POST that has its
 * own content; their values are URL-encoded in the charset unless the client was made with
 * encoded values. The map is read when the request is sent.
 */
public class HttpClient {

	private String url;
	private Map parameters;
	private boolean encoded;
	private boolean get = false;
	private String charSet = "UTF-8";
	private byte[] content;
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 0;
	/**
	 * Non-null only after a send has reached a response; it then marks the request as sent.
	 */
	private HttpURLConnection connection;
	/**
	 * Stays -1 until the response has arrived.
	 */
	private int responseCode = -1;

	public HttpClient(String url) {
		this(url, null);
	}

	public HttpClient(String url, Map parameters) {
		this(url, parameters, false);
	}

	/**
	 * @param encoded whether the parameter values are URL-encoded already
	 */
	public HttpClient(String url, Map parameters, boolean encoded) {
		this.url = url;
		this.parameters = parameters;
		this.encoded = encoded;
	}

	/**
	 * Connect and read timeout in milliseconds; 0 waits forever.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void asGet() {
		this.get = true;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	/**
	 * The body of the POST.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Request headers, as a JSON object of name to value.
	 */
	public void setHeader(String headerJSON) {
		try {
			JSONObject jo = new JSONObject(headerJSON);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String name = (String) it.next();
				// Values that are not strings become their text; a JSON null becomes an empty
				// header value.
				headers.put(name, jo.optString(name));
			}
		} catch (JSONException e) {
			// Malformed JSON text reaches the caller as an argument error.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The HTTP status of the response, or -1 when the server cannot be reached.
	 */
	public int getResponseCode() {
		try {
			// The first response call sends the request; later calls reuse its result.
			send();
		} catch (IOException e) {
			return -1;
		}
		return responseCode;
	}

	public boolean isServerAlive() {
		// Only status 200 counts; a redirect or any other status is not alive.
		return getResponseCode() == HttpURLConnection.HTTP_OK;
	}

	/**
	 * The body of the response (of an error response too), or null when there is none.
	 */
	public InputStream getResponseStream() {
		if (getResponseCode() == -1) {
			return null;
		}
		try {
			// getInputStream throws for an HTTP error status; the error body is read instead and
			// may be null.
			return connection.getInputStream();
		} catch (IOException e) {
			return connection.getErrorStream();
		}
	}

	/**
	 * The body of the response as text in the charset, or null when there is none.
	 */
	public String getResponseText() {
		InputStream in = getResponseStream();
		try {
			// The charset set for the request also decodes the response.
			return in == null ? null : IOUtils.inputStream2String(in, charSet);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The response headers, name to values; the status line is under the null name.
	 */
	public Map<String, List<String>> getAllHeader() {
		if (getResponseCode() == -1) {
			return Collections.emptyMap();
		}
		// The map comes from the connection and cannot be changed.
		return connection.getHeaderFields();
	}

	public void release() {
		// Does nothing before the request has been sent.
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void send() throws IOException {
		// Sent once. A failed send leaves connection null, so the next call tries again.
		if (connection != null) {
			return;
		}
		String query = createQuery();
		String target = url;
		// A POST with its own body has no room for the form, so the parameters go to the url. E.g.
		// url "a?x=1" and query "y=2" give "a?x=1&y=2".
		if ((get || content != null) && query.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setRequestMethod(get ? "GET" : "POST");
		// For HttpURLConnection a timeout of 0 means no timeout.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// Set before the body is written, because the connection takes no request properties once
		// connected.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		if (!get) {
			byte[] body = content;
			if (body == null) {
				// Without its own content the form query is the body. The form content type then
				// replaces any header of that name set earlier.
				body = query.getBytes(charSet);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charSet);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		responseCode = conn.getResponseCode();
		connection = conn;
	}

	private String createQuery() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (Object o : parameters.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// A null value is sent as empty, e.g. {a=null} gives "a=". Keys are always
				// encoded; values only when not already encoded, e.g. "a b" in UTF-8 becomes
				// "a+b".
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(entry.getKey()), charSet))
						.append('=').append(encoded ? value : URLEncoder.encode(value, charSet));
			}
		}
		return sb.toString();
	}
}
