package app.http;

import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class implements the HTTP connection that reads the content of a URL.
 */
public final class HttpReader {

	public static long lastServerDate = -1;

	/**
	 * Only one request runs at a time across the class. Any exception yields null rather than
	 * partial content.
	 */
	public static synchronized String fetch(String url) {
		String str = null;
		// Only spaces and line feeds are escaped; every other character in the URL is passed
		// through unchanged.
		url = StringUtils.replace(url, " ", "%20");
		url = StringUtils.replace(url, "\n", "%0A");
		StringBuffer buffer = new StringBuffer();
		HttpConnection c = null;
		InputStream is = null;

		try {
			c = (HttpConnection) Connector.open(url);
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.GET);
			c.setRequestProperty("Content-Type", "text/plain");
			c.setRequestProperty("Connection", "close");
			// Get an InputStream from the HttpConnection
			is = c.openInputStream();

			// We get tha length and process the body
			long len = c.getLength();
			// With a known length, at most len bytes are read; an early end of stream keeps what
			// arrived. Bytes are decoded with the platform default charset.
			if (len >= 0) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				// A single read may return fewer bytes than requested
				long remaining = len;
				while (remaining > 0) {
					int want = remaining < chunk.length ? (int) remaining : chunk.length;
					int n = is.read(chunk, 0, want);
					if (n == -1) break;
					data.write(chunk, 0, n);
					remaining -= n;
				}
				str = new String(data.toByteArray());
			} else {  // Length not available...
				int ch;
				// Each byte becomes one char, so multi-byte text is not decoded in this branch.
				while ((ch = is.read()) != -1) {
					int avail = is.available();
					buffer.append((char)ch);
				}
				str = buffer.toString();
			}
			// Set only after a successful read. It is -1 until then, and HttpConnection reports 0
			// when the server sent no date.
			lastServerDate = c.getDate();
		} catch (Exception e) {
			str = null;
		} finally {
			if (is != null) {
				try { is.close();} catch (IOException ignored) { }
			}
			if (c != null) {
				try { c.close(); } catch (IOException ignored) { }
			}
		}
		return(str);
	}
}
