/*
 * Storage mode of a download bean with int codes 1, 2 and 3. matches is true when every bit of a
 * StorageType's value is set in the mode's value.
 */
package cn.zenrevik.tingshu.download;

public enum DownloadMode {
	Cache(1),Download(2),CAndD(3);
	
	private int value;
	private DownloadMode(int value)
	{
		this.value = value;
	}
	public static DownloadMode fromValue(int value)
	{   
		// Any other value, such as 0, gives Download.
		return value == 1 ? Cache:(value == 2 ? Download : (value == 3 ? CAndD : Download));
	}
	public long getValue()
	{
		return this.value;
	}
	
	public boolean matches(StorageType type) {
		byte sv = type.getValue();
		return (value & sv) == sv;
	}
}
