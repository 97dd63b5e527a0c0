/*
 * Small HTTP helper with two jobs: a check for beta package names, and a fire-and-forget JSON POST
 * whose reply text is handed back on the main thread.
 */
package store.googleplay;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtil {

	public interface ISimpleNetCallback {
		void onSubmitFinish(String result);
	}

	public static boolean isBeta(String packageName) {
		// True for any package name ending in ".beta"; a null name throws.
		return packageName.endsWith(".beta");
	}

	// POSTs the JSON on a background thread; the body, or null on an I/O error, comes back on the main thread
	public static void post(final String url, final JSONObject json, final String charset, final ISimpleNetCallback callback) {
		// Created before the worker starts, so the reply can reach the main looper whichever
		// thread called post.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String result = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(json.toString().getBytes(charset));
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// getInputStream throws for an error status such as 500, which lands in the catch
				// and gives null, so only a successful reply carries a body.
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						body.write(buffer, 0, n);
					}
				}
				result = body.toString(charset);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The callback runs exactly once per call. It gets null when the connection, write or
			// read fails, or when the charset is unknown (UnsupportedEncodingException is an
			// IOException).
			final String response = result;
			main.post(() -> callback.onSubmitFinish(response));
		}).start();
	}
}
