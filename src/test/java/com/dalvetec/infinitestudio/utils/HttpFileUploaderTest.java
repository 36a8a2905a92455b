package com.dalvetec.infinitestudio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The uploads Gallery and the translation screens make, as a server on loopback receives them. */
public class HttpFileUploaderTest {

	private HttpServer server;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) != -1; )
				body.write(b);
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
			byte[] answer = "kept".getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void postsTranslationFormFields() {
		new HttpFileUploader(url("/translation.php"), "", "").sendPosts(
				new String[] {"app", "locale", "newTranslation"},
				new String[] {"Infinite Painter", "fr", "Pinceau & gomme"});
		assertEquals("POST /translation.php\napplication/x-www-form-urlencoded\n"
				+ "app=Infinite+Painter&locale=fr&newTranslation=Pinceau+%26+gomme", received.get(0));
	}

	@Test
	public void uploadsFileAsMultipart() throws Exception {
		String answer = new HttpFileUploader(url("/uploader.php"), "user=7", "test")
				.doStart(new ByteArrayInputStream("JPEGDATA".getBytes("UTF-8")), "-");
		assertEquals("kept", answer);
		String[] request = received.get(0).split("\n", 3);
		assertEquals("POST /uploader.php?user=7", request[0]);
		String boundary = request[1].substring(request[1].indexOf("boundary=") + 9);
		assertTrue(request[1].startsWith("multipart/form-data; boundary="));
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n-\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"test\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n"
				+ "JPEGDATA\r\n--" + boundary + "--\r\n", request[2]);
	}

	@Test
	public void unreachableServerIsOnlyLogged() {
		server.stop(0);
		new HttpFileUploader(url("/translation.php"), "", "").sendPosts(new String[] {"app"}, new String[] {"x"});
		assertTrue(received.isEmpty());
	}
}
