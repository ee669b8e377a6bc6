/*
 * Holds raw tag bytes, the parsed text fields and timing counters. The constructor sets all six
 * text fields to empty and both timestamps to the current time.
 */
package cn.zenrevik.tingshu.tag;

import cn.zenrevik.tingshu.util.CodeUtil;

import java.io.UnsupportedEncodingException;

public class CodedText {
    public String album;
	public String artist;
	public long elapsed;
	public String genre;
	public long lastTime;
	public String lyrics;

	// 检查是否解析完整
	public boolean ready;
	public String remark;
	public byte[] data;
	public long startTime;
	public long receivedBytes;
	public String title;
	public long totalBytes;
	public int offset;

	public CodedText() {
		ready = false;
		offset = 0;
		startTime = System.currentTimeMillis();
		lastTime = startTime;
		elapsed = 0;
		title = "";
		artist = "";
		album = "";
		genre = "";
		lyrics = "";
		remark = "";
	}

	/**
	 * 检查可解析状态
	 * 
	 * @return
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * 根据特定编码字符集转化
	 * 
	 * @param charsetName
	 * @return
	 */
	public String decodeWith(String charsetName) {
		// Decoding runs only once ready is true and data is set; otherwise, or when decoding
		// throws, the result is null.
		if (isReady() && data != null) {
			CodeUtil codeUtil = new CodeUtil();
			try {
				return codeUtil.decode(data, charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
		}
		return null;
	}

	public String decodeUtf8() {
		return decodeWith("UTF-8");
	}
}
