package com.welsalia.plugin.constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式POST请求参数，返回应答报文流；请求失败返回null
 */
public final class HttpUtil {
	/**
	 * Keys and values must be non-null. An unknown charset is an IOException and gives null. The
	 * caller must close the returned stream.
	 */
	public static InputStream request(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Pairs are joined in map order as key=value with &; for example, {a: "1 2", b:
				// "x"} gives a=1+2&b=x.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), charset)).append('=')
						.append(URLEncoder.encode(param.getValue(), charset));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect timeout is 15 s and the read timeout is 30 s; a timeout is an
			// IOException and gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(charset));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}
}
