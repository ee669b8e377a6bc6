package cn.zenrevik.tingshu.codec;

public class CodecFactory {
	private static ResponseCodec codec = new ResponseCodec();

	public static ResponseCodec getCodec() {
		return codec;
	}
}
