package com.dalvetec.infinitestudio.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts to one address: a file as multipart/form-data (doStart) or fields as a urlencoded form
 * (sendPosts). params, when not empty, is added to the address as its query.
 */
public class HttpFileUploader {

	/**
	 * The file bytes must not contain this text, as the multipart format ends a part at its
	 * boundary line.
	 */
	private static final String BOUNDARY = "*****HttpFileUploader*****";

	private String url;
	private String fileName;

	public HttpFileUploader(String url, String params, String fileName) {
		// params must not be null and is appended as given; an empty string adds no '?'.
		this.url = params.length() == 0 ? url : url + "?" + params;
		this.fileName = fileName;
	}

	/**
	 * Uploads the stream as the file field "uploadedfile" (named fileName), with name as the
	 * text field "name", and returns the server's answer.
	 */
	public String doStart(InputStream stream, String name) throws IOException {
		HttpURLConnection conn = open("multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.write(HttpUtil.getRequestParameter(BOUNDARY, "name", name).getBytes("UTF-8"));
		dos.writeBytes("--" + BOUNDARY + "\r\n");
		dos.write(("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
		dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
		byte[] buffer = new byte[8192];
		int read;
		// The stream is read to its end but not closed; closing it is the caller's job.
		while ((read = stream.read(buffer)) != -1) {
			dos.write(buffer, 0, read);
		}
		// The leading CRLF ends the file bytes; the trailing -- marks the end of the whole body.
		dos.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
		dos.close();
		return answer(conn);
	}

	/**
	 * Posts keys[i]=values[i] for every key; a failure is only logged.
	 */
	public void sendPosts(String[] keys, String[] values) {
		try {
			StringBuilder form = new StringBuilder();
			// values needs at least as many entries as keys; extra values are ignored.
			for (int i = 0; i < keys.length; i++) {
				if (i > 0)
					form.append('&');
				form.append(URLEncoder.encode(keys[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
			}
			HttpURLConnection conn = open("application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// Reading the answer completes the request; its text is dropped.
			answer(conn);
		} catch (IOException e) {
			Debugger.print("HttpFileUploader", e.toString());
		}
	}

	private HttpURLConnection open(String type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		return conn;
	}

	private static String answer(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		StringBuilder s = new StringBuilder();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) != -1) {
			s.append(new String(buffer, 0, read, "UTF-8"));
		}
		is.close();
		conn.disconnect();
		return s.toString();
	}
}
