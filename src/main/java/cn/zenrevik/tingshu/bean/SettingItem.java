package cn.zenrevik.tingshu.bean;

/**
 * 设置项
 * 
 * 
 */
public class SettingItem {
	// name
	public String key;
	// value
	public String value;
	// 是否可用
	public boolean enabled = true;

}
