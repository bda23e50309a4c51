/*
 * Turns each catalogue request into one GET whose text parameters go through encode, reads the
 * answer through get as TAB-split lines, and maps those lines onto Cate_info or Content_info
 * arrays. get is the single network path: it logs, sets the timeouts and turns every failure into
 * null, which the public methods pass on as null or as an empty collection. Parsing happens after
 * get returns, so a line with a non-numeric id or too few fields throws out of the public method
 * instead of giving null.
 */
package com.velrelor.net;

import android.content.res.Resources;

import com.velrelor.entity.Cate_info;
import com.velrelor.entity.Content_info;
import com.velrelor.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the catalogue from the server at getServerAddress() with plain GETs. Every answer is
 * UTF-8 text, one record a line, fields separated by TABs, an empty field meaning none:
 * <pre>
 * category: id  parent-id  kind  price  fee  free-trial-chapters  title  description  author  speaker  link-address  cover-address
 * chapter:  id  book-id  title  author  audio-address
 * </pre>
 * GET /groups?cate=&amp;lang= gives the children of a category (category lines), /contents?cate=&amp;device=&amp;lang=
 * the chapters of a book (chapter lines), /collection?device=&amp;lang= a first line with the number of
 * paid entries and then the collection (category lines, paid ones first), /search?q=&amp;user=&amp;lang= the
 * categories whose title matches (category lines). An answer other than 200 or an unreachable server
 * gives null, which the tasks treat as a failure; an empty answer is an empty list.
 */
public class Client {

	/**
	 * The system property velrelor.server, by default http://localhost:8080.
	 */
	public static String getServerAddress() {
		return System.getProperty("velrelor.server", "http://localhost:8080");
	}

	public static Cate_info[] getGroupList(Resources res, int cateId, String lang) {
		// cateId is sent as a decimal number, so only the text parameters need encoding.
		List<String[]> lines = get("/groups?cate=" + cateId + "&lang=" + encode(lang));
		return (lines == null) ? null : toCateList(lines);
	}

	public static Content_info[] getContentList(int cateId, String deviceId, String lang) {
		List<String[]> lines = get("/contents?cate=" + cateId + "&device=" + encode(deviceId) + "&lang=" + encode(lang));
		if (lines == null)
			return null;
		Content_info[] list = new Content_info[lines.size()];
		for (int i = 0; i < list.length; i++) {
			String[] f = lines.get(i);
			// The chapter line's fields map in order: f[0] id, f[1] book id, then title, author
			// and audio address, each empty field becoming null.
			list[i] = new Content_info(Integer.parseInt(f[0]), Integer.parseInt(f[1]), field(f[2]), field(f[3]),
					field(f[4]));
		}
		return list;
	}

	/**
	 * On failure the collection's list is null and paidCount 0.
	 */
	public static Client$MyCollection getMyCollectionList(Resources res, String deviceId, String lang) {
		List<String[]> lines = get("/collection?device=" + encode(deviceId) + "&lang=" + encode(lang));
		// A 200 answer with no non-empty lines has no paid-count line, so it is handled like a
		// failure.
		if (lines == null || lines.isEmpty())
			return new Client$MyCollection(null, 0);
		// The paid count is the first field of the first line. For the lines "2", A, B, C,
		// paidCount is 2 and A and B are the paid entries.
		int paidCount = Integer.parseInt(lines.get(0)[0]);
		// subList(1, size) skips the count line. For a single-line answer it is empty, which gives
		// an empty array.
		return new Client$MyCollection(toCateList(lines.subList(1, lines.size())), paidCount);
	}

	public static Cate_info[] getMySearchResultList(Resources res, String query, String userId, String lang) {
		List<String[]> lines = get("/search?q=" + encode(query) + "&user=" + encode(userId) + "&lang=" + encode(lang));
		return (lines == null) ? null : toCateList(lines);
	}

	private static Cate_info[] toCateList(List<String[]> lines) {
		Cate_info[] list = new Cate_info[lines.size()];
		for (int i = 0; i < list.length; i++) {
			String[] f = lines.get(i);
			// The Cate_info constructor takes the fields in a different order from the line: id,
			// parent, then title and description (f[6], f[7]) before kind (f[2]). Price and fee
			// come next, then author, speaker and link (f[8] to f[10]), the free-trial count f[5]
			// and the cover f[11].
			list[i] = new Cate_info(Integer.parseInt(f[0]), Integer.parseInt(f[1]), field(f[6]), field(f[7]),
					Integer.parseInt(f[2]), null, Integer.parseInt(f[3]), Integer.parseInt(f[4]), field(f[8]),
					field(f[9]), field(f[10]), Integer.parseInt(f[5]), field(f[11]));
		}
		return list;
	}

	// an empty field is none
	private static String field(String s) {
		// The server marks a missing value with an empty field, and this maps it to null.
		return (s.length() == 0) ? null : s;
	}

	// a null parameter is sent empty
	private static String encode(String s) {
		try {
			// Every Java platform must support UTF-8, so the catch only satisfies the checked
			// exception.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The answer's non-empty lines split at TABs, or null when the server cannot be reached or
	 * does not answer 200.
	 */
	private static List<String[]> get(String pathAndQuery) {
		// The server address is joined as-is, so velrelor.server should end without a slash, or
		// the path would start with "//".
		String address = getServerAddress() + pathAndQuery;
		Common.traceLog('d', "Client", "GET " + address);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			// Connecting and each read wait at most 10 seconds before throwing an IOException,
			// which the catch below turns into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode sends the request and blocks until the status line arrives.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Common.traceLog('w', "Client", "HTTP " + code + " for " + address);
				return null;
			}
			List<String[]> lines = new ArrayList<String[]>();
			// The charset is named explicitly so decoding does not depend on the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// The limit -1 keeps trailing empty fields, so a line ending in empty cover
					// and link fields still has all 12 entries and f[11] exists. Without it
					// "1\t0\t...\t\t" would lose those columns.
					if (line.length() > 0)
						lines.add(line.split("\t", -1));
				}
			} finally {
				// The reader is closed even when a read fails part way. The IOException then
				// reaches the outer catch, and null is returned.
				reader.close();
			}
			return lines;
		} catch (IOException e) {
			Common.traceLog('w', "Client", e + " for " + address);
			return null;
		} finally {
			// The finally block runs after every return, including the null ones, so each request
			// releases its connection.
			if (conn != null)
				conn.disconnect();
		}
	}
}
