/*
 * Section of a book list that pairs a display name with a BookCategory and a position, all set by
 * the constructor.
 */
package cn.zenrevik.tingshu.bean;

/**
 * 段落显示项
 * 
 */
public class SectionItem {
	// 名称
	public String name;
	// 当前页
	public int position;
	//列表类型
	public BookCategory type;

	public SectionItem(String name, BookCategory type, int position) {
		super();
		this.type = type;
		this.name = name;
		this.position = position;
	}

}
