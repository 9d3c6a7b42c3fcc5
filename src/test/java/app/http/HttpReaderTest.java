/*
 * Checks HttpReader.fetch against a local HTTP server that is started before each test and stopped
 * after it. The server's handler records the raw request path in lastRawUri and sends the same
 * long body, either with a length or chunked, or an empty 404 for paths under /missing. The tests
 * check the whole body, the stored server date, percent escaping of the path and null results on
 * failure.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class HttpReaderTest {

	private HttpServer server;
	private String base;
	private String lastRawUri;

	@Before
	public void startServer() throws Exception {
		// A fresh emulator host is installed in MIDletBridge before any fetch runs.
		MIDletBridge.setMicroEmulator(new Common(null));
		// Port 0 lets the system pick a free port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastRawUri = exchange.getRequestURI().getRawPath();
			String path = exchange.getRequestURI().getPath();
			boolean missing = path.startsWith("/missing");
			byte[] body = missing ? new byte[0] : longBody().getBytes("UTF-8");
			// A length of 0 makes the server use chunked encoding, so /chunked returns no
			// Content-Length.
			exchange.sendResponseHeaders(missing ? 404 : 200, path.startsWith("/chunked") ? 0 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String longBody() {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			body.append("line ").append(i).append('\n');
		}
		return body.toString();
	}

	@Test
	public void fetchReturnsWholeBodyWithOrWithoutLengthAndKeepsServerDate() {
		HttpReader.lastServerDate = -1;
		assertEquals(longBody(), HttpReader.fetch(base + "/sized"));
		// The field starts at -1 so that only a date set by this fetch, within ten seconds of the
		// local clock, passes.
		assertTrue(Math.abs(HttpReader.lastServerDate - System.currentTimeMillis()) < 10000);
		assertEquals(longBody(), HttpReader.fetch(base + "/chunked"));
	}

	@Test
	public void fetchEscapesSpacesAndLineFeeds() {
		HttpReader.fetch(base + "/a b\nc d");
		// The raw path keeps escapes undecoded: a space must arrive as %20 and a line feed as %0A.
		assertEquals("/a%20b%0Ac%20d", lastRawUri);
	}

	@Test
	public void fetchFailuresReturnNull() {
		assertNull(HttpReader.fetch(base + "/missing"));
		// Once the server is stopped the connection fails, and fetch must still return null
		// instead of throwing.
		server.stop(0);
		assertNull(HttpReader.fetch(base + "/sized"));
	}
}
