package com.dalvetec.infinitestudio.utils;

public class HttpUtil {

	/**
	 * One multipart/form-data text field, opened by its boundary line.
	 */
	public static String getRequestParameter(String boundary, String name, String value) {
		// The trailing CRLF lets the next boundary line follow directly.
		return "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n";
	}
}
