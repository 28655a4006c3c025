/*
 * Sends one HTTP POST to the address given at construction, with a JPEG file as the body or an
 * empty body, and returns the response text. The no-argument form passes null to the file form;
 * both stream bytes through copy.
 */
package com.my.funphoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttp {
	private String url;

	public MyHttp(String url) {
		this.url = url;
	}

	// Posts to the address; the answer's body, or null when the request fails.
	public String httpPost() {
		return httpPost(null);
	}

	// Posts the picture file as the request's body.
	public String httpPost(File picture) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Required before getOutputStream, which otherwise throws.
			conn.setDoOutput(true);
			if (picture != null) {
				conn.setRequestProperty("Content-Type", "image/jpeg");
			}
			OutputStream out = conn.getOutputStream();
			if (picture != null) {
				copy(new FileInputStream(picture), out);
			}
			out.close();
			// Any status other than 200, even another 2xx, returns null like a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			// Decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
