package cn.zenrevik.tingshu.util;

/**
 * 请求参数的加密：逐字节与密钥循环异或。再做一次同样的运算即得原文。
 */
public class CipherUtil {

	public static byte[] encrypt(byte[] data, int len, byte[] key, int keyLen) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (data[i] ^ key[i % keyLen]);
		}
		return out;
	}
}
