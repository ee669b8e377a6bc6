package cn.zenrevik.tingshu.tag;

import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET。成功（200）时结果 ready，data 为应答内容；失败时 title 为错误说明。
 */
public class HttpClient {
	private int timeout = 15 * 1000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public CodedText get(String url) {
		CodedText result = new CodedText();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				result.data = out.toByteArray();
				result.receivedBytes = result.data.length;
				result.totalBytes = result.data.length;
				result.ready = true;
			} else {
				result.title = "HTTP " + code;
			}
		} catch (IOException e) {
			result.title = AppConstants.TIP_TIMEOUT;
		} finally {
			IoUtil.closeSafely(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		result.lastTime = System.currentTimeMillis();
		result.elapsed = result.lastTime - result.startTime;
		return result;
	}

	public CodedText fetch(String url) {
		return get(url);
	}

	/**
	 * 失败时为 null
	 */
	public byte[] fetchBytes(String url) {
		CodedText result = get(url);
		return result.isReady() ? result.data : null;
	}
}
