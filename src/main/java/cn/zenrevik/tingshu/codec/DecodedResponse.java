package cn.zenrevik.tingshu.codec;

/**
 * 解码后的服务器应答：data 为应答的 JSONObject，code 为应答码，signature 为数据签名
 */
public class DecodedResponse {
	public Object data;
	public int code;
	public String signature;
}
