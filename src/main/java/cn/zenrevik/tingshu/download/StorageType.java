/*
 * Two storage kinds, cache and download, each carrying a byte code, 1 or 2.
 */
package cn.zenrevik.tingshu.download;

/**
 * 存储类型：缓存或下载
 */
enum StorageType {
	CACHE((byte) 1), DOWNLOAD((byte) 2);
	private final byte value;

	private StorageType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
