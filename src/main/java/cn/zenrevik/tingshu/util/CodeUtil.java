package cn.zenrevik.tingshu.util;

import java.io.UnsupportedEncodingException;

public class CodeUtil {

	/**
	 * 按给定字符集把字节转成文本
	 */
	public String decode(byte[] data, String charsetName) throws UnsupportedEncodingException {
		return new String(data, charsetName);
	}
}
