/*
 * Runs one blocking HTTP POST whose URL, content type and body come from a subclass, and returns
 * the reply body as text or null. sendRequest opens the connection and stores its output stream in
 * the shared field, then calls writeData, which sends its body through write. Once that stream is
 * closed, the whole reply is read.
 */
package com.garlevel.xiaofubao.network;

import com.garlevel.xiaofubao.common.Globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP POST请求：子类给出URL、内容类型和提交的数据
 */
public abstract class AbstractPostRequest {
	/**
	 * In milliseconds; the same value is used for both the connect timeout and the read timeout.
	 */
	private int timeout = Globals.DEFAULT_TIMEOUT;

	private OutputStream out;

	public abstract String getUrl();

	public abstract void writeData() throws IOException;

	protected abstract String getContentType();

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Only valid while writeData runs inside sendRequest, because out is set just before that
	 * call.
	 */
	protected void write(String data) throws IOException {
		out.write(data.getBytes(Globals.charset));
	}

	/**
	 * 发送请求，返回应答内容；失败时为null
	 */
	public String sendRequest() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", getContentType());
			out = conn.getOutputStream();
			writeData();
			out.close();
			// Any status other than 200, including other 2xx codes, gives null, and so does any
			// thrown error below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString(Globals.charset);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}
}
