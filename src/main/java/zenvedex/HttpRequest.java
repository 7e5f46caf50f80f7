/*
 * Blocking HTTP helpers. sendPost writes a UTF-8 form body, reads the whole reply, and turns every
 * failure into an empty string. readAll drains a stream and closes it. Android forbids network
 * access on the main thread, so sendPost must run elsewhere.
 */
package zenvedex;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	/**
	 * POSTs param as the request body and returns the response body, or "" when the request fails.
	 */
	public static String sendPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Each limit is 10 s, so an unreachable server yields "" after about that long instead
			// of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an error status such as 404, so those replies also end in
			// "", which cannot be told apart from an empty body.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e(NativeCaller.TAG, "sendPost " + url + " failed", e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Closes in even when a read fails, so callers pass a fresh stream and never close it
	 * themselves; data is copied 8 KiB at a time.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
